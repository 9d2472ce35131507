/*
 * Activity whose onCreate only calls the superclass, so no layout is set.
 */
package com.example.a2.me;

import android.app.Activity;
import android.os.Bundle;

/**
 * 我的 - 申请
 */
public class MeApplyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
