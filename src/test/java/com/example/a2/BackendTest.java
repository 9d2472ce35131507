/*
 * Runs the register and about screens under Robolectric against a local HTTPS backend process,
 * started once for the class and stopped after it. The backend's output goes to LOG, where
 * sendCode finds each SMS code. The tap and waitUntil helpers from ScreensTest poll the main
 * looper until a toast or condition appears. Backend accounts persist across tests, so the tests
 * use distinct phone numbers.
 */
package com.example.a2;

import static com.example.a2.ScreensTest.tap;
import static com.example.a2.ScreensTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.example.a2.me.MeAboutActivity;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens against the backend stand-in, started as its own process. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    static final File LOG = new File("target/backend.log");
    static Process backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Starts the backend source file with the running JDK's java launcher; stdout and stderr
        // both go to LOG.
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Backend.java")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        // Polls the port every 100 ms for at most 300 tries, about 30 s; if it never opens, the
        // loop just ends and the tests still run.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopBackend() throws InterruptedException {
        backend.destroy();
        backend.waitFor();
    }

    /** Taps tv_code and returns the code from the SMS that the backend printed. */
    static String sendCode(RegisterActivity a, String phone) throws Exception {
        a.et_phone.setText(phone);
        tap(a.tv_code, "发送成功");
        // Takes the last matching line, so a newer code for the same phone wins; get throws if no
        // SMS was logged.
        String sms = Files.readAllLines(LOG.toPath()).stream()
                .filter(line -> line.startsWith("SMS to " + phone)).reduce((first, last) -> last).get();
        // The code is the line's last six characters, since the backend formats it with %06d.
        return sms.substring(sms.length() - 6);
    }

    @Test
    public void sendCodeCountsDown() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(a, "13900000001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒", a.tv_code.getText().toString());
        assertFalse(a.tv_code.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", a.tv_code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", a.tv_code.getText().toString());
        assertTrue(a.tv_code.isClickable());
    }

    @Test
    public void registerChecksCodeAndStoresAccount() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = sendCode(a, "13900000002");
        a.et_pwd.setText("secret");
        a.et_name.setText("张三");
        a.et_pid.setText("7");
        // Appending a digit gives a seven-character code, which can never equal the stored
        // six-digit one.
        a.et_code.setText(code + "0");
        tap(a.btn_register, "验证码错误");
        a.et_code.setText(code);
        tap(a.btn_register, "注册成功");
        // The latest dialog is the loading dialog of the successful request, and it is already
        // dismissed when the success toast shows.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在注册...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
        assertEquals("", "" + a.et_phone.getText() + a.et_pwd.getText() + a.et_name.getText() + a.et_pid.getText() + a.et_code.getText());
        assertFalse(a.isFinishing());
        // The screen closes through a delayed task: it is not finishing right after success, but
        // it is finished after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());

        // A new code for the same phone passes the code check, so the failure comes from the
        // duplicate-account check.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        again.et_pwd.setText("other");
        again.et_name.setText("李四");
        again.et_code.setText(sendCode(again, "13900000002"));
        tap(again.btn_register, "该账号已注册");
    }

    @Test
    public void aboutScreenShowsCompanyConfig() throws Exception {
        var screen = Robolectric.buildActivity(MeAboutActivity.class).setup();
        MeAboutActivity a = screen.get();
        TextView name = a.findViewById(R.id.tv_cp_name);
        // The config arrives asynchronously, so the test polls until the company name is filled.
        waitUntil(() -> name.length() > 0);
        assertEquals("示例科技有限公司", name.getText());
        assertEquals("010-12345678", ((TextView) a.findViewById(R.id.tv_cp_phone)).getText());
        assertEquals("北京市东城区示例路1号", ((TextView) a.findViewById(R.id.tv_cp_address)).getText());
        // After destroy, MapView's private aMap field is read by reflection and is expected to be
        // null.
        screen.destroy();
        var map = MapView.class.getDeclaredField("aMap");
        map.setAccessible(true);
        assertEquals(null, map.get(a.findViewById(R.id.map)));
    }
}
