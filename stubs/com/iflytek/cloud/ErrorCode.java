/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ErrorCode): result codes of the engine.
 */
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** The engine was asked for before SpeechUtility.createUtility. */
    public static final int ERROR_ENGINE_INIT_FAIL = 20021;

    private ErrorCode() {
    }
}
