/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechSynthesizer), an engine and a
 * loudspeaker that are not rebuilt: it reports its start to the InitListener, and for each
 * utterance reports begin, the whole text as spoken and completion on the main looper, without
 * sound. Stopping drops the reports still to come.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Tags the reports of utterances, so that stopping drops them alone. */
    private final Object utterance = new Object();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        final int code = SpeechUtility.isCreated() ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL;
        if (listener != null) {
            synthesizer.main.post(() -> listener.onInit(code));
        }
        return synthesizer;
    }

    /** Voice, speed, volume and pitch shape sound, and there is none. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        final int length = text == null ? 0 : text.length();
        main.postDelayed(() -> {
            listener.onSpeakBegin();
            listener.onSpeakProgress(100, 0, length);
        }, utterance, 0);
        main.postDelayed(() -> listener.onCompleted(null), utterance, 0);
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        main.removeCallbacksAndMessages(utterance);
    }
}
