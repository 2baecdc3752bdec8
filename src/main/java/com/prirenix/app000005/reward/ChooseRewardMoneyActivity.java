/*
 * Lets the user pick a reward amount for a book and sends it to /reward/send. On open it asks
 * /user/info for the current balance. Both that reply and the reward reply go through showBalance,
 * which stores the UserInfo with AccountManager and shows the new balance. A successful reward
 * also posts DetailRefreshEvent for any subscriber, shows a toast and closes the screen.
 */
package com.prirenix.app000005.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.model.DetailRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Rewards a book (extras novelId, novelName, novelAuthor) with a chosen number of beans from the
 * account's balance; the server refuses more than the balance.
 */
public class ChooseRewardMoneyActivity extends BaseActivity {
    /**
     * Set in onCreate before either request goes out, so both callbacks can write to it.
     */
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_reward_money_activity);
        // Final so that the click listener can read it when the button is tapped.
        final String novelId = getIntent().getStringExtra("novelId");
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText("打赏");
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_reward_book_name)).setText(
                "《" + getIntent().getStringExtra("novelName") + "》 " + getIntent().getStringExtra("novelAuthor"));
        balanceText = (TextView) findViewById(R.id.tv_reward_balance);
        new ApiRequest("/user/info").send(null, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                showBalance(userInfo);
            }
        });

        final RadioGroup amounts = (RadioGroup) findViewById(R.id.rg_reward_amount);
        findViewById(R.id.btn_reward).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("novel_id", novelId);
                // The amount is the tag string of the checked radio button, read when the button
                // is tapped, so the layout's tags decide the values sent; a button tagged "100",
                // for example, sends amount 100.
                params.put("amount", (String) findViewById(amounts.getCheckedRadioButtonId()).getTag());
                new ApiRequest("/reward/send").send(params, new HttpCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // The reward reply is a fresh UserInfo, so the stored balance is updated
                        // before the screen closes.
                        showBalance(userInfo);
                        ToastUtils.show("打赏成功");
                        EventBus.getDefault().post(new DetailRefreshEvent());
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Shows the balance the server answered and keeps it with the stored account.
     */
    private void showBalance(UserInfo userInfo) {
        // Saving before showing keeps AccountManager's copy in step with what the label displays.
        AccountManager.getInstance().saveUserInfo(userInfo);
        balanceText.setText("余额：" + userInfo.balance + "书豆");
    }
}
