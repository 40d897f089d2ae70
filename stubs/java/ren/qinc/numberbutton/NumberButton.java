// Stand-in for the NumberButton quantity widget (stubs/): "-", a number field and "+", kept between 1 and the buy maximum; only the members the app calls.
package ren.qinc.numberbutton;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberButton extends LinearLayout {
    private final EditText count;
    private int buyMax = Integer.MAX_VALUE;

    public NumberButton(Context context) { this(context, null); }

    public NumberButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public NumberButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs pass only to LinearLayout, so the button width, text size and editable setting
        // stay fixed here. The library's NumberButton reads these from its own XML attributes.
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int w = (int) (32 * getResources().getDisplayMetrics().density);
        TextView sub = button("-", -1);
        count = new EditText(context);
        // The app finds the field by the id text_count (ren.qinc.numberbutton.R.id.text_count, an app resource).
        count.setId(getResources().getIdentifier("text_count", "id", context.getPackageName()));
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        count.setGravity(Gravity.CENTER);
        count.setMinWidth(w);
        count.setText("1");
        count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int c, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return; // still being typed
                int n = parse(s.toString());
                if (n > buyMax || n < 1) setCurrentNumber(n);
            }
        });
        TextView add = button("+", 1);
        addView(sub, new LayoutParams(w, LayoutParams.WRAP_CONTENT));
        addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(add, new LayoutParams(w, LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text, final int step) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(18);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { setCurrentNumber(getNumber() + step); }
        });
        return b;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The number shown; 1 when the field is empty. */
    public int getNumber() { return parse(count.getText().toString()); }

    public int getCurrentNumber() { return getNumber(); }

    /** Shows n, brought into 1..buyMax. */
    public void setCurrentNumber(int n) {
        int v = Math.max(1, Math.min(n, buyMax));
        if (!String.valueOf(v).equals(count.getText().toString())) {
            count.setText(String.valueOf(v));
            count.setSelection(count.length());
        }
    }

    public int getBuyMax() { return buyMax; }

    /** The largest number allowed; a larger current number is lowered to it. */
    public void setBuyMax(int buyMax) {
        this.buyMax = buyMax;
        if (getNumber() > buyMax) setCurrentNumber(buyMax);
    }
}
