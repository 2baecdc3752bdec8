/*
 * Subclasses call showCard in their onCreate after super.onCreate, which has set the layout and
 * both click listeners. The stored link then decides whether the main button opens a page before
 * closing.
 */
package com.prirenix.app000005.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.common.uibase.BaseActivity;

/**
 * Base of the guide queue's pages: a card with a title, a text and a button over the screen
 * below. The button opens the card's page, if it has one; the button and the close button end the
 * page with RESULT_OK, and the queue goes on.
 */
public abstract class GuideCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until showCard runs, and stays null for cards without a page.
     */
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_card);
        findViewById(R.id.guide_card_button).setOnClickListener(this);
        findViewById(R.id.guide_card_close).setOnClickListener(this);
    }

    protected void showCard(String title, String text, String link) {
        ((TextView) findViewById(R.id.guide_card_title)).setText(title);
        ((TextView) findViewById(R.id.guide_card_text)).setText(text);
        ((TextView) findViewById(R.id.guide_card_button)).setText(TextUtils.isEmpty(link) ? "知道了" : "去看看");
        // The button label depends on whether there is a link, so it matches what a tap will do.
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // The close button never opens the link. A tap on the main button with no link just
        // closes, like close.
        if (v.getId() == R.id.guide_card_button && !TextUtils.isEmpty(link)) {
            startActivity(WebshellActivity.createIntent(this, link));
        }
        // Both buttons report RESULT_OK, so the caller cannot tell opening from closing. Back
        // skips this path and leaves the default result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean shouldShowAudioController() {
        return false;
    }
}
