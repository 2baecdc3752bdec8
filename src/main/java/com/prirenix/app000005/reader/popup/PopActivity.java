/*
 * Shows one pop-up text over the reader and closes on any tap of its root. Each subclass names the
 * intent extra that holds a serialized ReadResult.Pop, and onCreate reads it under that key after
 * inflating reader_pop, so the text view exists before its text is set.
 */
package com.prirenix.app000005.reader.popup;

import android.os.Bundle;
import android.view.View;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.model.ReadResult;

import android.widget.TextView;

/**
 * A pop-up over the reader that shows the content of the ReadResult.Pop passed under its key; a
 * tap closes it.
 */
abstract class PopActivity extends BaseActivity {

    abstract String popKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_pop);
        ReadResult.Pop pop = (ReadResult.Pop) getIntent().getSerializableExtra(popKey());
        ((TextView) findViewById(R.id.reader_pop_content_text_view)).setText(pop.content);
        findViewById(R.id.reader_pop_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
