/*
 * Shows one picture as a shortcut. initView adds an image view with default sizing. fillData
 * reports a warning when the bean has no picture URL and otherwise loads the image. On success,
 * the callback resizes the view to the shortcut's height with the picture's aspect ratio and
 * centres it.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.dalsano.zalrivik.venvy.drawable.LiveImageDownloadResultImpl;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.venvy.common.image.VenvyBitmapInfo;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.report.Report;

public class PicShotcut extends BaseShotcut {
    private VenvyImageView imgView;
    private FrameLayout.LayoutParams imgParams;

    public PicShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        initImageView();
    }

    private void initImageView() {
        imgView = new VenvyImageView(context);
        // Reads sLivePlatform during bindData, so it must be set by then.
        imgView.setReport(LiveOsManager.sLivePlatform.getReport());
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imgView);
    }

    @Override
    protected void fillData() {
        // A null bean does nothing and leaves the image view empty.
        if (resultBean == null) return;
        String url = resultBean.getPic();
        if (TextUtils.isEmpty(url)) {
            failureError();
        } else {
            showImage(url);
        }
    }

    private void showImage(String url) {
        LiveImageDownloadResultImpl liveImageDownloadResult = new LiveImageDownloadResultImpl() {
            @Override
            public void loadSuccess(@Nullable VenvyImageView venvyImageView, String s, @Nullable VenvyBitmapInfo venvyBitmapInfo) {
                // The parent handling runs first; resizing is skipped when no bitmap info arrives.
                super.loadSuccess(venvyImageView, s, venvyBitmapInfo);
                if (venvyBitmapInfo == null) return;
                float imageHeight = venvyBitmapInfo.getBitmapHeight();
                float imageWidth = venvyBitmapInfo.getBitmapWidth();
                // scale the image to the shortcut height, keeping its aspect ratio
                int finalHeight = (int) (imageHeight * (PicShotcut.this.height / imageHeight));
                int finalWidth = (int) (imageWidth / imageHeight * finalHeight);
                imgParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
                imgParams.gravity = Gravity.CENTER;
                imgView.setLayoutParams(imgParams);
            }
        };
        VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                .setUrl(url)
                .build();
        // The callback fires after loading, so until then the view keeps the default layout it was
        // added with.
        imgView.loadImageWithGif(venvyImageInfo, liveImageDownloadResult);
    }

    private void failureError() {
        // Logs at warning level, tagged with the runtime class name; no image is loaded.
        LiveOsManager.sLivePlatform.getReport()
                .report(Report.ReportLevel.w, getClass().getName(), "load image error,because resultBean.getPic() url is null");
    }

}
