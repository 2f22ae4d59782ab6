package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: shows the camera's preview and reads every preview picture for a QR code. The first
 * code read goes back to the caller as the extra "Code" (RESULT_OK); back cancels.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    /** The size of the preview pictures, read once the camera is opened. */
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initViews();
        registerListeners();
    }

    @Override
    protected void initViews() {
        mHolder = ((SurfaceView) findViewById(R.id.surface_capture)).getHolder();
    }

    @Override
    protected void registerListeners() {
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            // No camera, or another app holds it.
            ToastUtil.show(context, R.string.tips_scan_barcode_fail);
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    /** A preview picture, in the camera's default NV21 format: its first plane is the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = mPreviewSize;
        try {
            String code = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            camera.setPreviewCallback(null);
            onCodeRead(code);
        } catch (ReaderException e) {
            // No code in this picture: the next one is read.
        }
    }

    /** Hands the code back to the caller. */
    protected void onCodeRead(String code) {
        setResult(RESULT_OK, new Intent().putExtra("Code", code));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
