/*
 * Checks the screens with no backend answering: launch, the back button, input-validation toasts
 * and the network-error toast. It also supplies the polling helpers that BackendTest imports.
 * waitUntil idles the main looper between short sleeps, and tap clicks a view, then waits for the
 * latest toast text and asserts it.
 */
package com.example.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.a2.me.MeAboutActivity;
import com.example.a2.me.MeApplyActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens as the manifest starts them, with no backend answering. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Gives up after 200 rounds of 50 ms, about 10 s, without failing; callers assert afterwards.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs main-thread posts, such as OkHttpUtil's callbacks, that network threads
            // queued while this thread slept.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void tap(View view, String toast) throws InterruptedException {
        view.performClick();
        assertToast(toast);
    }

    static void assertToast(String toast) throws InterruptedException {
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Repeating the check makes a timeout fail with both the expected and the actual toast
        // text.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void assertBackFinishes(Activity a) {
        ((ViewGroup) a.findViewById(R.id.mTitleBar)).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void screensStartAndBackFinishes() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The manifest's launcher activity must be RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), register.getPackageManager()
                .getLaunchIntentForPackage("com.example.a2").getComponent().getClassName());
        assertBackFinishes(register);
        assertBackFinishes(Robolectric.buildActivity(MeAboutActivity.class).setup().get());
        // MeApplyActivity is only started, which checks that its setup doesn't throw.
        Robolectric.buildActivity(MeApplyActivity.class).setup();
    }

    @Test
    public void registerScreenChecksInputBeforeAsking() throws InterruptedException {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(a.tv_code, "请输入手机号");
        a.et_phone.setText("1380000000");
        // A ten-digit number is rejected as an invalid phone before any request is sent.
        tap(a.tv_code, "请输入正确的手机号");
        a.et_phone.setText("");
        tap(a.btn_register, "请输入手机号");
        a.et_phone.setText("13800000000");
        tap(a.btn_register, "请输入密码");
        a.et_pwd.setText("secret");
        tap(a.btn_register, "请输入姓名");
        a.et_name.setText("张三");
        tap(a.btn_register, "请输入二维码");
    }

    @Test
    public void aboutScreenWithoutAnswerSaysNetworkError() throws InterruptedException {
        Robolectric.buildActivity(MeAboutActivity.class).setup();
        assertToast("网络异常，请稍后再试");
    }
}
