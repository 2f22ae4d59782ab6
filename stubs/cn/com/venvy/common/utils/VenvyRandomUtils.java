/*
 * Stand-in for the cn.com.venvy SDK's VenvyRandomUtils: a string of random digits.
 */
package cn.com.venvy.common.utils;

import java.util.Random;

public class VenvyRandomUtils {
    private static final Random RANDOM = new Random();

    public static String getRandomNumbers(int length) {
        StringBuilder digits = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
