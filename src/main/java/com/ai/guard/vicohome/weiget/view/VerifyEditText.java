/*
 * A single numeric EditText, capped at CODE_LENGTH characters and spread out with letter spacing,
 * holds the whole code. Its TextWatcher passes every edit to the listener and reports completion
 * whenever the text ends up exactly CODE_LENGTH long.
 */
package com.ai.guard.vicohome.weiget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input of a verification code of a fixed number of digits (6). Tells its listener of every
 * change and when all digits are in.
 */
public class VerifyEditText extends LinearLayout {
    public static final int CODE_LENGTH = 6;
    private final EditText editText;
    private inputListener listener;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter trims typed and pasted text to fit: pasting 12345678 into an empty field
        // keeps 123456.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Spacing is in ems, so 0.6 widens each digit's slot in proportion to the 24sp text size.
        editText.setLetterSpacing(0.6f);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no listener is set are not replayed later, so a code that is
                // already complete at that point is never reported.
                if (listener == null) {
                    return;
                }
                listener.onTextChanged(VerifyEditText.this, s.toString());
                // Completion can fire more than once: deleting the last digit and typing another
                // gives a second inputComplete with the new code.
                if (isInputComplete()) {
                    listener.inputComplete(VerifyEditText.this, s.toString());
                }
            }
        });
    }

    public String getContent() {
        return editText.getText().toString();
    }

    public boolean isInputComplete() {
        return getContent().length() == CODE_LENGTH;
    }

    public void setInputListener(inputListener listener) {
        this.listener = listener;
    }

    public interface inputListener {
        void onTextChanged(VerifyEditText verifyEditText, String s);

        void inputComplete(VerifyEditText verifyEditText, String s);
    }
}
