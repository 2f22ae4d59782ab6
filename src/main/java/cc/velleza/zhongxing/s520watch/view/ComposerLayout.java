package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A radial menu: a round control button and, around it, buttons that fly out on an arc of the
 * given radius when it is tapped and fly back when it is tapped again or a button is chosen.
 * Each button's id is the drawable id it shows, so one click listener can tell them apart.
 * The art is a placeholder, so each button and the control button write on themselves the
 * string named like their drawable (see WordImageButton).
 */
public class ComposerLayout extends RelativeLayout {
    /** The control button sits at the bottom centre and the buttons open upwards on a half circle. */
    public static final int CENTERBOTTOM = 8;

    public interface ClickEventCallBack {
        /** The control button was tapped. */
        void function();
    }

    private final List<View> buttons = new ArrayList<View>();
    private RelativeLayout controlButton;
    private ImageView controlImage;
    private int bgOn;
    private int bgOff;
    private int radius;
    private long duration;
    private boolean isShow;
    private OnClickListener buttonsOnClickListener;
    private ClickEventCallBack callback;

    public ComposerLayout(Context context) {
        super(context);
    }

    public ComposerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * (Re)builds the menu: one button per drawable in imgResIds, the control button showing
     * showhideBgOn while open and showhideBgOff while closed. The buttons spread over a half
     * circle of radius px above the control button and take durationMillis to move.
     */
    public void init(int[] imgResIds, int showhideBgOn, int showhideBgOff, int position, int radius, int durationMillis) {
        this.bgOn = showhideBgOn;
        this.bgOff = showhideBgOff;
        this.radius = radius;
        this.duration = durationMillis;
        this.isShow = false;
        removeAllViews();
        buttons.clear();
        Context context = getContext();
        // Room for the open arc, however the layout sizes this view.
        int iconWidth = 0;
        int iconHeight = 0;
        for (int resId : imgResIds) {
            iconWidth = Math.max(iconWidth, context.getResources().getDrawable(resId).getIntrinsicWidth());
            iconHeight = Math.max(iconHeight, context.getResources().getDrawable(resId).getIntrinsicHeight());
        }
        setMinimumWidth(2 * radius + 2 * iconWidth);
        setMinimumHeight(radius + 2 * iconHeight);
        setClipChildren(false);
        for (int resId : imgResIds) {
            ImageButton button = new WordImageButton(context, null);
            button.setId(resId);
            setArt(button, resId);
            button.setBackgroundColor(0);
            button.setPadding(0, 0, 0, 0);
            button.setVisibility(INVISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                    if (buttonsOnClickListener != null) {
                        buttonsOnClickListener.onClick(v);
                    }
                }
            });
            addView(button, bottomCentre());
            buttons.add(button);
        }
        controlButton = new RelativeLayout(context);
        controlImage = new WordImageButton(context, null);
        controlImage.setClickable(false);
        controlImage.setBackgroundColor(0);
        controlImage.setPadding(0, 0, 0, 0);
        setArt(controlImage, showhideBgOff);
        controlButton.addView(controlImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        controlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    collapse();
                } else {
                    expand();
                }
                if (callback != null) {
                    callback.function();
                }
            }
        });
        addView(controlButton, bottomCentre());
    }

    /** Shows the drawable and, as the word written on it, the string of the same name. */
    private void setArt(ImageView view, int resId) {
        view.setImageResource(resId);
        Resources res = getResources();
        int word = res.getIdentifier(res.getResourceEntryName(resId), "string", res.getResourcePackageName(resId));
        view.setContentDescription(word == 0 ? null : res.getString(word));
    }

    private static LayoutParams bottomCentre() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        return params;
    }

    public RelativeLayout getControlButton() {
        return controlButton;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setButtonsOnClickListener(OnClickListener listener) {
        this.buttonsOnClickListener = listener;
    }

    public void setCallback(ClickEventCallBack callback) {
        this.callback = callback;
    }

    /** Opens the menu: the buttons move out to the arc. */
    public void expand() {
        isShow = true;
        setArt(controlImage, bgOn);
        int count = buttons.size();
        for (int i = 0; i < count; i++) {
            // Left to right over the upper half circle; a single button goes straight up.
            double angle = count == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (count - 1);
            final View button = buttons.get(i);
            button.animate().cancel();
            button.setVisibility(VISIBLE);
            button.setClickable(true);
            button.animate()
                    .translationX((float) (radius * Math.cos(angle)))
                    .translationY((float) (-radius * Math.sin(angle)))
                    .rotation(360f)
                    .alpha(1f)
                    .setDuration(duration)
                    .start();
        }
    }

    /** Closes the menu: the buttons move back behind the control button and hide. */
    public void collapse() {
        if (controlImage == null) {
            return;
        }
        isShow = false;
        setArt(controlImage, bgOff);
        for (final View button : buttons) {
            button.animate().cancel();
            button.setClickable(false);
            button.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .rotation(0f)
                    .alpha(0f)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShow) {
                                button.setVisibility(INVISIBLE);
                            }
                        }
                    })
                    .start();
        }
    }
}
