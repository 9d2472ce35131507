// Stand-in for the title bar library's listener (com.hjq.bar, not served by any registry reached here).
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {

    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
