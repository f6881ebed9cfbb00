package com.norralix.aiww2017.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge holding a count: it shows the number, or nothing when the count is 0. Counts never go
 * below 0.
 */
public class CountTextView extends TextView {

    private int count;

    public CountTextView(Context context) {
        super(context);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Negative input clamps to 0. For example, setCount(getCount() - 1) at 0 stays 0 and shows
        // nothing.
        this.count = Math.max(count, 0);
        setText(this.count > 0 ? String.valueOf(this.count) : "");
    }
}
