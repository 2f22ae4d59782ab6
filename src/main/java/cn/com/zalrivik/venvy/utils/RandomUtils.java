/*
 * Builds random strings from one shared Random, each character drawn independently with equal odds
 * from the 62 digits and ASCII letters.
 */
package cn.com.zalrivik.venvy.utils;

import java.util.Random;

public class RandomUtils {
    private static final String NUMBERS_AND_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * length random digits and ASCII letters.
     */
    public static String getRandomNumbersAndLetters(int length) {
        // A length of zero gives an empty string.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(NUMBERS_AND_LETTERS.charAt(RANDOM.nextInt(NUMBERS_AND_LETTERS.length())));
        }
        return sb.toString();
    }
}
