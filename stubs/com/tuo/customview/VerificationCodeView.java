// Stand-in for VerificationCodeView (com.tuo.customview, not on Maven Central): a row of boxes, one per
// character of a code, filled from a hidden EditText (id "et" when the app's resources define that id).
// The listener hears inputComplete() after each character typed and deleteContent() after each one
// removed; getInputContent() is the code typed so far, getEtNumber() the number of boxes (the layout
// attribute icv_et_number when the app's resources declare it, otherwise 6).
package com.tuo.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerificationCodeView extends FrameLayout {
    private static final int DEFAULT_NUMBER = 6;

    private final int etNumber;
    private final LinearLayout boxes;
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;
    private int lastLength;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        etNumber = readNumber(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;

        boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER);
        int gap = (int) (6 * density);
        for (int i = 0; i < etNumber; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1f);
            lp.setMargins(gap, 0, gap, 0);
            boxes.addView(box, lp);
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        int id = context.getResources().getIdentifier("et", "id", context.getPackageName());
        if (id != 0) {
            editText.setId(id);
        }
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etNumber)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
                int length = s.length();
                if (inputCompleteListener != null) {
                    if (length > lastLength) {
                        inputCompleteListener.inputComplete();
                    } else if (length < lastLength) {
                        inputCompleteListener.deleteContent();
                    }
                }
                lastLength = length;
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showCode("");
    }

    /**
     * This stub reads icv_et_number and nothing else. The library's other icv_ attributes, such as
     * box width, text colour and size, and focus and normal backgrounds, have no effect here.
     * Every box is 48dp high with black 20sp text and a drawn grey frame.
     */
    private static int readNumber(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("icv_et_number", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return DEFAULT_NUMBER;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return Math.max(1, a.getInt(0, DEFAULT_NUMBER));
        } finally {
            a.recycle();
        }
    }

    private void showCode(String code) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            TextView box = (TextView) boxes.getChildAt(i);
            box.setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(6 * density);
            // The box the next character goes into is outlined darker.
            frame.setStroke((int) Math.max(1, density), i == code.length() ? 0xFF333333 : 0xFFCCCCCC);
            box.setBackground(frame);
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getInputContent() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public int getEtNumber() {
        return etNumber;
    }
}
