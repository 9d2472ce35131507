// Stand-in for the title bar library com.hjq.bar (not served here): 返回, the activity's title, an empty right part.
package com.hjq.bar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {
    OnTitleBarListener listener;

    /**
     * The library's TitleBar reads its title and side labels from layout attributes; this stub
     * ignores those attributes.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
        add("返回", 0).setOnClickListener(v -> listener.onLeftClick(v));
        add(((Activity) context).getTitle(), 1).setOnClickListener(v -> listener.onTitleClick(v));
        add("", 0).setOnClickListener(v -> listener.onRightClick(v));
    }

    TextView add(CharSequence text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 32, 32, 32);
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
