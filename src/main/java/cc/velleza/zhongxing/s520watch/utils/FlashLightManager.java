/*
 * On API 23 and up, init picks the first camera that reports a flash, and setTorch switches it
 * through CameraManager's torch mode. On older versions, setTorch opens the legacy Camera and
 * keeps a preview running in torch flash mode while the light is on. isOn is set both by setTorch
 * and, on newer versions, by the torch callback, so isTurnOnFlash also reflects switches made
 * elsewhere. On API 23 and up, turnOn and turnOff do nothing until init has found a camera.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Turns the camera's flash on and off as a torch. Call {@link #init()} before use (on resume) and
 * {@link #release()} when done (on pause); release also turns the torch off.
 */
public class FlashLightManager {
    private final Context context;
    private CameraManager cameraManager;
    private String cameraId;
    private Camera camera;
    private boolean isOn;

    private CameraManager.TorchCallback torchCallback;

    public FlashLightManager(Context context) {
        this.context = context;
    }

    public boolean isSupportFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void init() {
        if (!isSupportFlash()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Stops at the first id whose FLASH_INFO_AVAILABLE is true; when none has one,
                // cameraId stays null and setTorch returns early.
                for (String id : cameraManager.getCameraIdList()) {
                    Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(flash)) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The null check on torchCallback stops a second callback from being registered when
            // init runs again without release.
            if (cameraId != null && torchCallback == null) {
                // Follows the torch when another app switches it too.
                torchCallback = new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(String id, boolean enabled) {
                        if (id.equals(cameraId)) {
                            isOn = enabled;
                        }
                    }
                };
                cameraManager.registerTorchCallback(torchCallback, null);
            }
        }
    }

    public boolean isTurnOnFlash() {
        return isOn;
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (cameraManager == null || cameraId == null) {
                return;
            }
            try {
                cameraManager.setTorchMode(cameraId, on);
                // isOn changes only after setTorchMode returns normally, so a failed call leaves
                // the old state.
                isOn = on;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (on) {
                // The Camera is opened once and kept for as long as the torch is on; turnOff is
                // what releases it.
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // The preview is started here and stopped again when the torch is switched off.
                camera.startPreview();
                isOn = true;
            } else if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                camera = null;
                isOn = false;
            }
        } catch (RuntimeException e) {
            // A RuntimeException, for instance from Camera.open when the camera is in use, leaves
            // isOn at its old value.
            e.printStackTrace();
        }
    }

    public void release() {
        // Turning off first lets the legacy path stop the preview and release the camera before
        // the check below.
        if (isOn) {
            turnOff();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (cameraManager != null && torchCallback != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
            torchCallback = null;
        }
        // Clearing cameraId makes setTorch a no-op on API 23 and up until init runs again.
        cameraId = null;
    }
}
