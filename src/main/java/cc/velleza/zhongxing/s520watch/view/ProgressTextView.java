package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A status line: it shows a message, while work goes on with dots that count up after it
 * ("Locating", "Locating.", "Locating..", "Locating..."), and fades out when told to hide.
 * Messages are CharSequences or string resource ids.
 */
public class ProgressTextView extends TextView {
    /** ms between dot steps. */
    private static final long DOT_STEP = 400;
    /** ms a message stays before a requested hide. */
    private static final long SHOW_TIME = 1500;
    /** ms a show or hide fades. */
    private static final long FADE_TIME = 300;

    /** The text without dots; set by setText, which TextView already calls while constructing. */
    private CharSequence baseText;
    private int dots;
    private boolean animating;
    /** A stop still waiting for its delay. */
    private Runnable pendingStop;

    private final Runnable dotStep = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            dots = (dots + 1) % 4;
            StringBuilder sb = new StringBuilder(baseText == null ? "" : baseText);
            for (int i = 0; i < dots; i++) {
                sb.append('.');
            }
            ProgressTextView.super.setText(sb, BufferType.NORMAL);
            postDelayed(this, DOT_STEP);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate().cancel();
            animate().alpha(0f).setDuration(FADE_TIME).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            }).start();
        }
    };

    public ProgressTextView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCF241F1F);
        background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setVisibility(GONE);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCF241F1F);
            background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
            setBackgroundDrawable(background);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        baseText = text == null ? "" : text;
        dots = 0;
        super.setText(text, type);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the current text; withDots starts the dots after it.
     */
    public void startWordAinmation(boolean withDots) {
        stopPending();
        showNow();
        if (withDots) {
            animating = true;
            dots = 0;
            postDelayed(dotStep, DOT_STEP);
        }
    }

    /**
     * Shows the current text fading in over fadeIn ms (dots after it when withDots), keeps it
     * showTime ms, then ends as {@link #stopWordAinmation(Object, long, Runnable, boolean)} with
     * the last four arguments.
     */
    public void startWordAinmation(boolean withDots, long fadeIn, long showTime, final Object msg, final long delay,
                                   final Runnable callback, final boolean hide) {
        startWordAinmation(withDots);
        setAlpha(0f);
        animate().alpha(1f).setDuration(fadeIn).start();
        pendingStop = new Runnable() {
            @Override
            public void run() {
                stopWordAinmation(msg, delay, callback, hide);
            }
        };
        postDelayed(pendingStop, fadeIn + showTime);
    }

    /**
     * After delay ms: stops the dots, shows msg when it is not null (a CharSequence or a string
     * id), runs callback, and with hide fades the view out (at once when there is no message,
     * after a moment to read it otherwise).
     */
    public void stopWordAinmation(final Object msg, long delay, final Runnable callback, final boolean hide) {
        Runnable stop = new Runnable() {
            @Override
            public void run() {
                animating = false;
                removeCallbacks(dotStep);
                if (msg != null) {
                    setText(toText(msg));
                    showNow();
                } else {
                    setText(baseText == null ? "" : baseText);
                }
                if (callback != null) {
                    callback.run();
                }
                if (hide) {
                    postDelayed(hideRunnable, msg == null ? 0 : SHOW_TIME);
                }
            }
        };
        removeCallbacks(hideRunnable);
        if (delay > 0) {
            removeCallbacks(pendingStop);
            pendingStop = stop;
            postDelayed(stop, delay);
        } else {
            stop.run();
        }
    }

    /**
     * Shows msg (a CharSequence or a string id) at once with no dots; with hide it fades out
     * after a moment.
     */
    public void simpleShowText(Object msg, boolean hide) {
        stopPending();
        setText(toText(msg));
        showNow();
        if (hide) {
            postDelayed(hideRunnable, SHOW_TIME);
        }
    }

    private CharSequence toText(Object msg) {
        if (msg instanceof Integer) {
            return getResources().getString((Integer) msg);
        }
        return msg == null ? "" : msg instanceof CharSequence ? (CharSequence) msg : String.valueOf(msg);
    }

    private void stopPending() {
        animating = false;
        removeCallbacks(dotStep);
        removeCallbacks(hideRunnable);
        removeCallbacks(pendingStop);
        pendingStop = null;
    }

    private void showNow() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }
}
