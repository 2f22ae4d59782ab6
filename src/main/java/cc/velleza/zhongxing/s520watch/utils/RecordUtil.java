package cc.velleza.zhongxing.s520watch.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AMR-NB file and reports the input level while recording.
 */
public class RecordUtil {
    private final String path;
    private MediaRecorder recorder;
    private boolean isRecording;

    public RecordUtil(String path) {
        this.path = path;
    }

    /**
     * Starts recording into the file given to the constructor, making its folder if needed.
     */
    public void start() throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
        isRecording = true;
    }

    /**
     * Stops and releases the recorder; the file is complete afterwards.
     */
    public void stop() throws IOException {
        if (recorder == null) {
            return;
        }
        try {
            if (isRecording) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            // stop() right after start() has no data and throws; the file is then unusable.
            throw new IOException("recording stopped before any audio was written", e);
        } finally {
            isRecording = false;
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The highest input amplitude since the last call (0..32767), or 0 when not recording.
     */
    public double getAmplitude() {
        if (recorder == null || !isRecording) {
            return 0;
        }
        return recorder.getMaxAmplitude();
    }
}
