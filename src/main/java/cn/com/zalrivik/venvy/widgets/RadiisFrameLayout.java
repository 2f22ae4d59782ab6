/*
 * Clips its children to rounded corners. dispatchDraw draws the children into an offscreen layer,
 * then fills a rounded-rectangle path with a DST_IN paint so only pixels inside the path remain.
 * The path comes from the radius array, which setRadii replaces and drawRadii reads on every draw.
 * setGradient hands the array held at call time to a new gradient child, so a later setRadii is
 * not passed on to that child.
 */
package cn.com.zalrivik.venvy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;

import cn.com.venvy.common.utils.VenvyColorUtil;
import cn.com.zalrivik.venvy.constuct.Attribute;
import cn.com.zalrivik.venvy.constuct.Gradient;
import cn.com.zalrivik.venvy.constuct.Point;

/**
 * 绘制圆角的Layout
 */
public class RadiisFrameLayout extends FrameLayout {

    /**
     * Pairs of x and y radii, one pair per corner in the order given. All are zero by default, so
     * drawRadii traces the full rectangle and nothing is cut away.
     */
    private float[] radius = new float[8];//左上，右上，右下，左下
    private Paint roundPaint;
    private Paint imagePaint;


    public RadiisFrameLayout(Context context) {
        super(context);
        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps pixels already in the layer only where this fill covers them. The opaque
        // white fill leaves them unchanged inside the path and clears everything outside it.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    /**
     * Stores the caller's array itself and triggers no redraw, so new radii show on the next draw.
     * drawRadii pairs length/2 corners with its four direction rows, so a longer array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRadii(float[] radii) {
        this.radius = radii;
    }

    public void setGradient(Context context, Attribute attribute) {
        // Returns without adding anything when context, attribute, gradient or color list is
        // missing, or when fewer than two colors are given. Only the first two colors are used,
        // and each successful call stacks another gradient child.
        if (context == null || attribute == null) {
            return;
        }
        Gradient gradient = attribute.getGradient();
        if (gradient == null) {
            return;
        }
        Point startPoint = gradient.getStartPoint();
        Point endPoint = gradient.getEndPoint();
        String[] backgroundColors = gradient.getBackgroundColors();
        if (backgroundColors == null) {
            return;
        }
        if (backgroundColors.length < 2) {
            return;
        }
        LinearGradientView linearGradientView = new LinearGradientView(context);
        linearGradientView.setBorderRadii(radius);
        linearGradientView.setStartPosition(new float[]{(float) startPoint.getX(), (float) startPoint.getY()});
        linearGradientView.setEndPosition(new float[]{(float) endPoint.getX(), (float) endPoint.getY()});
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, even after
        // VenvyColorUtil.parseColor.
        linearGradientView.setColors(new int[]{Color.parseColor(VenvyColorUtil.parseColor(backgroundColors[0])),
                Color.parseColor(VenvyColorUtil.parseColor(backgroundColors[1]))});
        addView(linearGradientView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer covers the whole canvas so the mask erases only what this layout's children
        // drew, not what the parent drew beneath.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        // Children must be drawn before the mask, because DST_IN acts on pixels already in the
        // layer.
        super.dispatchDraw(canvas);
        //分别是左上，右上，右下，左下
        drawRadii(canvas);
        canvas.restore();
    }


    private void drawTopLeft(Canvas canvas) {
        if (radius[0] > 0 || radius[1] > 0) {
            Path mPath = new Path();
            mPath.moveTo(0, radius[1]);
            mPath.lineTo(0, 0);
            mPath.lineTo(radius[0], 0);
            mPath.arcTo(new RectF(0, 0, radius[0] * 2, radius[1] * 2), -90, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }

    private void drawTopRight(Canvas canvas) {
        if (radius[2] > 0 || radius[3] > 0) {
            int width = getWidth();
            Path mPath = new Path();
            mPath.moveTo(width - radius[2], 0);
            mPath.lineTo(width, 0);
            mPath.lineTo(width, radius[3]);
            mPath.arcTo(new RectF(width - radius[2] * 2, 0, width, radius[3] * 2), 0, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas) {
        if (radius[6] > 0 || radius[7] > 0) {
            int height = getHeight();
            Path mPath = new Path();
            mPath.moveTo(0, height - radius[7]);
            mPath.lineTo(0, height);
            mPath.lineTo(radius[6], height);
            mPath.arcTo(new RectF(0, height - radius[7] * 2, radius[6] * 2, height), 90, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }

    private void drawBottomRight(Canvas canvas) {
        if (radius[4] > 0 || radius[5] > 0) {
            int height = getHeight();
            int width = getWidth();
            Path mPath = new Path();
            mPath.moveTo(width - radius[4], height);
            mPath.lineTo(width, height);
            mPath.lineTo(width, height - radius[5]);
            mPath.arcTo(new RectF(width - radius[4] * 2, height - radius[5] * 2, width, height), 0, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }

    private void drawRadii(Canvas canvas) {
        Path path = new Path();
        float mBorderW = 0;
        float mBorderH = 0;
        float w = getWidth();
        float h = getHeight();
        // Per corner i, entries 0 and 1 place the corner at 0 or 1 times w and h. Entries 2 and 3
        // are unit steps from the corner along an edge to where the curve starts.
        int d[][] = {{0, 0, 0, 1}, {1, 0, -1, 0}, {1, 1, 0, -1}, {0, 1, 1, 0}};
        // 用三次贝塞尔曲线近似四分之一圆弧的控制点系数
        float l = 0.5522848f;

        // Starts halfway down the left edge, so the path runs clockwise through the four corners.
        path.moveTo(mBorderW, h / 2 + mBorderH);

        for (int i = 0; i < radius.length / 2; i++) {
            float rx = radius[2 * i];
            float ry = radius[2 * i + 1];

            float lx = l * rx;
            float ly = l * ry;
            int[] direction = d[i];
            // k is 1 for top-left and bottom-right and -1 for the other two, flipping signs so p1
            // and c1 land on the following edge.
            int k = (int) (Math.pow(-1, i));

            float[] p0 = new float[]{mBorderW + direction[0] * w + direction[2] * rx,
                    mBorderH + direction[1] * h + direction[3] * ry,};

            float[] p1 = new float[]{mBorderW + direction[0] * w + direction[3] * rx * k,
                    mBorderH + direction[1] * h + direction[2] * ry * k,};


            // With rx = ry = 10 at top-left: p0 = (0, 10), c0 = (0, 4.48), c1 = (4.48, 0), p1 =
            // (10, 0). Radii are used as given, not limited to half of w or h.
            float[] c0 = new float[]{p0[0] + direction[2] * -1 * lx, p0[1] + direction[3] * -1 * ly,};

            float[] c1 = new float[]{p1[0] + direction[3] * -1 * lx, p1[1] + direction[2] * k * -1 * ly,};

            path.lineTo(p0[0], p0[1]);

            path.cubicTo(c0[0], c0[1], c1[0], c1[1], p1[0], p1[1]);

        }
        path.close();
        canvas.drawPath(path, roundPaint);

    }

}
