/*
 * Titles the dialog with the book and chapter names. The start button queues tasks on the shared
 * DownloadManager and starts it only if it is idle. Both buttons close the dialog. The listener
 * passed to start ignores every saved chapter.
 */
package com.prirenix.app000005.noveldownload;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.noveldownload.model.DownloadTask;

/**
 * Asks to download a book's chapters from the current one (extras novel_id, order_num,
 * current_chapter_name, novel_name) and queues the next DOWNLOAD_COUNT chapter orders.
 */
public class NovelDownLoadDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The number of consecutive chapter orders queued per tap, counting the current chapter.
     */
    private static final int DOWNLOAD_COUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novel_download_dialog);
        ((TextView) findViewById(R.id.download_title_text_view)).setText(String.format("《%s》%s",
                getIntent().getStringExtra("novel_name"), getIntent().getStringExtra("current_chapter_name")));
        findViewById(R.id.download_start_button).setOnClickListener(this);
        findViewById(R.id.download_cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_start_button) {
            DownloadManager manager = DownloadManager.Holder.getInstance();
            // order_num must be an integer string. Integer.parseInt throws NumberFormatException
            // on null or on a non-numeric value.
            int order = Integer.parseInt(getIntent().getStringExtra("order_num"));
            for (int i = 0; i < DOWNLOAD_COUNT; i++) {
                DownloadTask task = new DownloadTask();
                task.novelId = getIntent().getStringExtra("novel_id");
                // With order_num "5", orders 5 through 14 are queued.
                task.chapterOrder = order + i;
                manager.getTaskQueue().add(task);
            }
            // If a download is already running, the new tasks join its queue and the running chain
            // reaches them in turn.
            if (!manager.isRunning()) {
                manager.start(new DownloadManager.DownloadListener() {
                    @Override
                    public void onChapterDownloaded(String novelId, int order) {
                    }
                });
            }
            ToastUtils.show("开始下载");
        }
        // Runs for either button, so cancel only closes the dialog.
        finish();
    }
}
