/*
 * Builds a plain message dialog in code: a text and one borderless button in a vertical layout.
 * Callers set the text and the button before showing it.
 */
package com.prirenix.app000005.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one confirm button, laid out in code. The button runs its listener and closes
 * the dialog.
 */
public class StandardDialog extends Dialog {

    private final TextView contentView;
    private final Button confirmButton;

    public StandardDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp on three sides and 10 dp at the bottom, under the button.
        layout.setPadding(padding, padding, padding, padding / 2);
        contentView = new TextView(context);
        contentView.setTextSize(16);
        confirmButton = new Button(context);
        // Colour 0 is fully transparent, so the button shows only its text.
        confirmButton.setBackgroundColor(0);
        layout.addView(contentView);
        layout.addView(confirmButton);
        setContentView(layout);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * @param html the button text, as HTML (e.g. a font color)
     */
    public void setConfirmButton(String html, final View.OnClickListener listener) {
        confirmButton.setText(Html.fromHtml(html));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means every tap closes the dialog, whatever the listener does.
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
