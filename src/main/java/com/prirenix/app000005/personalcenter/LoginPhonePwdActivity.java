/*
 * The login button reads the phone and password fields when tapped and sends them to
 * /user/phone_login under a loading indicator. On success the returned UserInfo is saved through
 * AccountManager, a LoginEvent is posted on the default EventBus and the screen closes. onFinish
 * hides the indicator when the request ends.
 */
package com.prirenix.app000005.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.bean.LoginEvent;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Login with a phone number and password. The account is stored and a LoginEvent posted, as a
 * third-party login does.
 */
public class LoginPhonePwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_pwd);
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText("手机号登录");
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read inside login, so the values present at the moment of the tap
                // are the ones sent.
                login();
            }
        });
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        // Both values are sent as typed, without trimming or checks. An empty field is sent as "".
        params.put("phone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
        params.put("password", ((EditText) findViewById(R.id.et_password)).getText().toString());
        showLoading();
        new ApiRequest("/user/phone_login").send(params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The user is saved before the event is posted, so subscribers that read
                // AccountManager on LoginEvent find the new user.
                AccountManager.getInstance().saveUserInfo(userInfo);
                EventBus.getDefault().post(new LoginEvent());
                finish();
            }

            @Override
            public void onFinish() {
                // super is called first, so HttpCallback's own onFinish behaviour still runs
                // before the indicator is hidden.
                super.onFinish();
                hideLoading();
            }
        });
    }
}
