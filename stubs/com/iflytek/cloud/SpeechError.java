/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechError): why an utterance failed. The
 * stand-in engine never fails to speak, so it reports none.
 */
package com.iflytek.cloud;

public final class SpeechError extends Exception {
    private SpeechError() {
    }
}
