/*
 * Runs a registration screen that checks the phone, password, name and SMS code fields, requests
 * an SMS code, and submits the registration as a GET request with URL-encoded query values. Taps
 * on the code label and the register button both go through onClick to sendCode or register. Each
 * request's parse callback stores the JSON "success" and "errMsg" strings in fields. The matching
 * onResponse callback then reads those fields to choose between a success toast and an error
 * toast. A 60-second CountDownTimer shares the seconds counter with sendCode, which only sends
 * while the counter is at 60, so no new code can be requested during the countdown.
 */
package com.example.a2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a2.base.BaseActivity;
import com.example.a2.request.CallBackUtil;
import com.example.a2.request.OkHttpUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_code;
    Button btn_register;
    EditText et_phone,et_pwd,et_name,et_pid,et_code;
    /**
     * Decremented on each timer tick; 60 means no countdown is running and is the value sendCode
     * checks before sending.
     */
    int seconds=60;
    /**
     * Written by the SMS request parser and read by its onResponse; only "true" counts as a sent
     * code.
     */
    String flag="";
    String msg="";
    /**
     * Plays the same role as flag, but for the register request.
     */
    String regFlag="";
    String regMsg="";
    /**
     * Used only to delay finish after a successful registration.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
        //初始化事件监听
        final TitleBar mTitleBar = this.findViewById(R.id.mTitleBar);
        // The left button closes the screen; title and right clicks do nothing.
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
                // 标题被点击了
            }

            @Override
            public void onRightClick(View v) {
                // 右标题被点击了
            }
        });

    }

    public void initView(){
        et_phone=findViewById(R.id.et_phone);
        et_pwd=findViewById(R.id.et_pwd);
        et_name=findViewById(R.id.et_name);
        et_pid=findViewById(R.id.et_pid);
        et_code=findViewById(R.id.et_code);
        tv_code=findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);
        btn_register=findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
    }

    /**
     * Runs ticks one second apart for 60 seconds and is started only after the server confirms the
     * SMS was sent.
     */
    CountDownTimer timer=new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the current value and then decrements it, so the label reads 60秒, 59秒 and so
            // on while seconds stays below 60 and blocks resends.
            tv_code.setText(seconds-- + "秒");

        }

        @Override
        public void onFinish() {
            // Restores the label and resets the counter so the next tap can send again.
            tv_code.setClickable(true);
            tv_code.setText("获取验证码");
            seconds=60;
        }
    };

    // URL-encodes a query parameter value so user input cannot add or alter parameters
    private static String encode(CharSequence value) {
        try {
            // Replaces reserved characters, e.g. "a&b=c" becomes "a%26b%3Dc" and a space becomes
            // "+". Every Java platform must support UTF-8, so the catch branch is not expected to
            // run.
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.toString();
        }
    }

    /**
     * Checks the required fields in order and reports only the first one that is empty; pid is not
     * checked and is sent empty if left blank.
     */
    private void register() {
        if (TextUtils.isEmpty(et_phone.getText())){
            showToastFailure("请输入手机号");
        }else if (TextUtils.isEmpty(et_pwd.getText())){
            showToastFailure("请输入密码");
        }else if (TextUtils.isEmpty(et_name.getText())){
            showToastFailure("请输入姓名");
        }else if (TextUtils.isEmpty(et_code.getText())){
            showToastFailure("请输入二维码");
        }else {
            showLoading("正在注册...");
            // Each value is encoded on its own, so only the literal & and = separate the
            // parameters.
            String query = "account=" + encode(et_phone.getText()) + "&pwd=" + encode(et_pwd.getText()) +
                    "&sms=" + encode(et_code.getText()) + "&name=" + encode(et_name.getText()) + "&pid=" + encode(et_pid.getText());
            String url = "https://api.backend.example/api/api/register?" + query + "&channel=1";
            OkHttpUtil.okHttpGet(url, new CallBackUtil<String>() {

                @Override
                public String onParseResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();
                        Log.d("kkx", body);
                        JSONObject jsonObject = new JSONObject(body);
                        // getString throws if either key is missing, which sends control to the
                        // catch below.
                        regFlag = jsonObject.getString("success");
                        regMsg = jsonObject.getString("errMsg");
                    } catch (Exception e) {
                        regMsg = "注册失败";
                    }
                    return regMsg;
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    hideLoading();
                    Toast.makeText(RegisterActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    Log.d("kkx", "response:" + response);
                    hideLoading();
                    // Decides on regFlag from the parser, because the response string holds only
                    // the message.
                    if (regFlag.equals("true")) {
                        showToastSuccess("注册成功");
                        et_code.setText("");
                        et_phone.setText("");
                        et_name.setText("");
                        et_pid.setText("");
                        et_pwd.setText("");
                        // Waits two seconds so the success toast is visible before the screen
                        // closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    } else {
                        Toast.makeText(RegisterActivity.this, response, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
    /**
     * Needs an 11-character phone number and an idle countdown before it sends anything.
     */
    public void sendCode(){
        if (TextUtils.isEmpty(et_phone.getText())){
            showToastFailure("请输入手机号");
        }else if (et_phone.getText().length()!=11){
            showToastFailure("请输入正确的手机号");
        }else if (seconds==60) {

            String phone = encode(et_phone.getText());
            String url = "https://api.backend.example/api/api/common/sendSmsForRegister?phone=";
            OkHttpUtil.okHttpGet(url + phone, new CallBackUtil<String>() {

                @Override
                public String onParseResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();
                        Log.d("kkx", body);
                        JSONObject jsonObject = new JSONObject(body);
                        flag = jsonObject.getString("success");
                        // On success msg keeps its earlier value, and onResponse does not use it
                        // in that case.
                        if (!flag.equals("true")) {
                            msg = jsonObject.getString("errMsg");
                        }
                    } catch (Exception e) {
                        // Clearing flag makes onResponse take the failure branch when the reply
                        // cannot be parsed.
                        flag = "";
                        msg = "发送失败";
                    }
                    return msg;
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    // Restores clickability and the idle counter so the user can retry.
                    tv_code.setClickable(true);
                    seconds = 60;
                    Toast.makeText(RegisterActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onResponse(String response) {
                    tv_code.setClickable(true);
                    if (flag.equals("true")) {
                        // Starting the timer and disabling the label together stop taps from
                        // resending until onFinish.
                        timer.start();
                        tv_code.setClickable(false);
                        seconds = 60;
                        showToastSuccess("发送成功");
                    } else {
                        Log.d("kkx", "else:" + msg);
                        showToastFailure(response);

                    }
                }

            });
        }
    }
    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer update the label after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        // Only the two views registered in initView send clicks here; any other id matches no
        // case.
        switch (view.getId()){
            case R.id.tv_code:
                sendCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }
}
