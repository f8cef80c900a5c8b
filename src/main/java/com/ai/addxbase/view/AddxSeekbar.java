/*
 * A RelativeLayout that inflates a SeekBar with a floating label and an optional left icon. It
 * forwards the bar's change events to one outside listener and moves the label along with the
 * thumb, showing the current progress number. setProgress remembers the value it sets, so reset
 * can undo a user's drag. Both constructors need an AttributeSet, so the view is built from layout
 * XML.
 */
package com.ai.addxbase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvovia.common.utils.LogUtils;
import com.ai.addxbase.R;

public class AddxSeekbar extends RelativeLayout {
    private float mMin;

    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    private TextView textView;
    private int textViewPaddingLeft = 0;
    /**
     * The value reset restores. Only setProgress changes it, so user drags never do.
     */
    private int savedProgress;


    public AddxSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
        initSeekBar();
    }

    public AddxSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(attrs);
        initSeekBar();
    }

    /**
     * Progress changes overwrite this text with the progress number through
     * setMarginLeftForTextView.
     */
    public void setText(String text) {

        textView.setText(text);

    }

    private void parseAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AddxSeekbar);
        mMin = ta.getFloat(R.styleable.AddxSeekbar_min_addx_seek_bar, 0.0f);
        ta.recycle();
    }

    public void setMarginLeftForTextView(int progress) {
        // Maps progress onto the track width between the two thumb offsets, then adds dp_10 minus
        // progress. Example: width 600, thumbOffset 20, max 100, progress 50 and dp_10 at 30px
        // give 560*50/100 = 280, then 280 + 30 - 50 = 260. Multiplying before dividing keeps small
        // progress values from truncating to 0, and a max of 0 throws ArithmeticException.
        int theX = (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax() +
                ((int) getResources().getDimension(R.dimen.dp_10) - progress) + 0;

        // The extra dp_4 shift applies only when progress is exactly 100, whatever getMax returns.
        if (progress == 100) {
            theX = theX - (int) getResources().getDimension(R.dimen.dp_4);
        }

        textView.setText(String.valueOf(progress));
        // The label's x is the bar's own x, plus theX, plus half the thumb offset.
        textView.setX(seekBar.getX() + theX + (int) seekBar.getThumbOffset() / 2);
    }

    public int getProgress() {
        // Falls back to 0 if the layout had no bar with the expected id.
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /** Shows progress and keeps it as the value reset() goes back to. */
    public void setProgress(int progress) {
        savedProgress = progress;
        if (seekBar != null) {
            // If the value changes, the SeekBar calls the inner listener with fromUser false,
            // which moves the label and notifies the outside listener.
            seekBar.setProgress(progress);
        }
    }

    /** Goes back to the last progress set by setProgress (undoes the user's drag). */
    public void reset() {
        if (seekBar != null) {
            seekBar.setProgress(savedProgress);
        }
    }

    /** The icon left of the bar (for example the volume level). */
    public void setLeftIcon(int resId) {
        // The icon is looked up on each call and made visible only here.
        ImageView icon = findViewById(R.id.seek_bar_left_icon);
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }


    /**
     * Dims both the bar and the label to 30% opacity when disabled and restores full opacity when
     * enabled.
     */
    public void setEnabled(boolean flag) {
        if (seekBar != null) {
            seekBar.setEnabled(flag);
        }
        if (flag) {
            textView.setAlpha(1f);
            seekBar.setAlpha(1f);
        } else {
            textView.setAlpha(0.3f);
            seekBar.setAlpha(0.3f);
        }
    }


    public void initSeekBar() {
        // Inflates into this view itself, so the children are then found with this view's
        // findViewById.
        inflate(getContext(), R.layout.seekbar, this);

        seekBar = (SeekBar) findViewById(R.id.seek_bar_relative_layout_seek_bar);
        textView = findViewById(R.id.seek_bar_relative_layout_text_view);
        LogUtils.d("dd","initSeekBar===="+(seekBar==null));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textViewPaddingLeft = lp.getMarginStart();

        if (null != seekBar && null != textView) {
            // The inner listener always repositions the label first, then forwards the event
            // unchanged.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setMarginLeftForTextView(progress);
                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onStartTrackingTouch(seekBar);
                    }
                    // The label appears when a drag starts; nothing in this class hides it again.
                    textView.setVisibility(VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onStopTrackingTouch(seekBar);
                    }
                }
            });
        }
    }

    /**
     * Holds a single outside listener: a new call replaces the previous one, and null stops
     * forwarding.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * On older versions the bar keeps SeekBar's default minimum of 0.
     */
    public void setMin(int min) {
        // SeekBar.setMin exists from API 26; minSdk is 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) seekBar.setMin(min);
    }
}
