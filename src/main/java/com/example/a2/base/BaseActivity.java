/*
 * Gives activities shared toast and modal loading-dialog helpers; failure toasts stay up longer
 * than success toasts, and hideLoading dismisses whichever dialog showLoading stored last.
 */
package com.example.a2.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class BaseActivity extends Activity {
    ProgressDialog loading;

    public void showToastSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastFailure(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showLoading(String msg) {
        loading = ProgressDialog.show(this, null, msg);
    }

    public void hideLoading() {
        // The dialog is null until showLoading first runs.
        if (loading != null) {
            loading.dismiss();
        }
    }
}
