package cc.velleza.zhongxing.s520watch.utils;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Records a voice message from the given audio source into an AMR-NB file (8 kHz, the format the
 * watch plays). When the recorder can't be prepared or started, typically because the record
 * permission is missing, message {@link #MSG_ERROR} is sent to the handler.
 */
public class AmrAudioRecorder {
    /** what of the message sent to the handler when recording fails. */
    public static final int MSG_ERROR = 4;

    private final int audioSource;
    private final int channelConfig;
    private final int audioFormat;
    private final String path;
    private final Handler handler;
    private MediaRecorder recorder;
    private boolean prepared;
    private boolean recording;

    public AmrAudioRecorder(int audioSource, int channelConfig, int audioFormat, String path, Handler handler) {
        this.audioSource = audioSource;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.path = path;
        this.handler = handler;
    }

    public void prepare() {
        try {
            File dir = new File(path).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioChannels(channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
            // AMR-NB codes 16-bit samples; an 8-bit request gets the lower bit rate.
            recorder.setAudioEncodingBitRate(audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 4750 : 12200);
            recorder.setOutputFile(path);
            recorder.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void start() {
        if (!prepared) {
            return;
        }
        try {
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            if (recording) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            // Stopping with no audio written yet leaves no usable file.
            new File(path).delete();
        } finally {
            recording = false;
            prepared = false;
            recorder.release();
            recorder = null;
        }
    }

    private void fail() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        prepared = false;
        recording = false;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
