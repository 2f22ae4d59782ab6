/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.InitListener): hears whether an engine
 * started, with an ErrorCode.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
