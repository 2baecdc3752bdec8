/*
 * Base for the app's activities. onCreate sets up the status bar, display cutout and swipe-back
 * edge, registers the activity in ActivityStack, and stops speech playback when a non-reading
 * screen opens; onNewIntent and onDestroy keep the stack order current. onResume shows or hides a
 * floating audiobook controller depending on AudioBookPlayer and shouldShowAudioController.
 * Subclasses steer this through hooks such as isSingle, isOrientationLocked, isLightStatusBar and
 * supportsDisplayCutout, which onCreate reads, so their answers cannot depend on anything a
 * subclass sets after super.onCreate. isAlive limits the loading dialog to the span between
 * onCreate and onDestroy.
 */
package com.prirenix.app000005.common.uibase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.kochava.base.Tracker;
import com.prirenix.app000005.R;
import com.prirenix.app000005.SplashActivity;
import com.prirenix.app000005.audiobook.AudioBookActivity;
import com.prirenix.app000005.audiobook.AudioBookPlayer;
import com.prirenix.app000005.common.ActivityStack;
import com.prirenix.app000005.common.pay.PayManager;
import com.prirenix.app000005.common.guide.InnerGuideActivity;
import com.prirenix.app000005.common.guide.InnerGuideLandscapeActivity;
import com.prirenix.app000005.common.share.ShareHelper;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.loadingdialog.view.LoadingDialog;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.audio.PlaybackManager;
import com.prirenix.app000005.reader.ReaderActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class BaseActivity extends SwipeBackFragmentActivity {

    /**
     * True from onCreate until onDestroy; showLoading and hideLoading do nothing outside that
     * span.
     */
    private boolean isAlive = false;
    public TextView placeholderView;
    public final static String EXTRA_NOVEL_ID = "NOVEL_ID";
    public final static String EXTRA_ORDER_NUM = "ORDER_NUM";
    public final static String EXTRA_NOVEL_TYPE = "NOVEL_TYPE";

    /**
     * Only one LoadingDialog is kept; showLoading dismisses the previous one before replacing it.
     */
    private LoadingDialog dialog;

    /**
     * Inflated on the first showAudioController call and afterwards only shown or hidden.
     */
    private View audioControllerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The fixed orientation is cleared only on API 26, and only for translucent or floating
        // windows. This has to happen before super.onCreate, where Android 8.0 rejects a fixed
        // orientation on such windows.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O  && isTranslucentOrFloating()) {
            clearFixedOrientation();
        }

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // From API 23 the content is laid out under a transparent status bar, and the light flag
        // gives dark icons; API 19 to 22 only get a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);

            int uiOptions = isLightStatusBar()
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiOptions);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Short-edges mode exists only from API 28, but the fullscreen flag is set on every
        // version once a subclass opts in.
        if (supportsDisplayCutout()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The lookup runs before add(this), so it can only find an older instance of the same
        // class, which is then finished.
        isAlive = true;
        if (isSingle()) {
            Activity previous = ActivityStack.findActivity(getClass());
            if (previous != null) {
                previous.finish();
            }
        }
        ActivityStack.add(this);
        ShareHelper.getInstance().reset();

        getSwipeBackLayout().setEdgeSize(DensityUtils.getSwipeEdgeSize(this));
        getSwipeBackLayout().setSensitivity(this, 0.5f);
        getSwipeBackLayout().setSlope(0.4f);

        if (isOrientationLocked()) {
            ActivityStack.lockOrientation(this);
        }

        // Unless the top of ActivityStack is a reader, splash or guide screen, speech playback is
        // stopped and the reader's autoReader is halted.
        if (!(ActivityStack.getTopActivity() instanceof ReaderActivity)
                && !(ActivityStack.getTopActivity() instanceof SplashActivity)
                && !(ActivityStack.getTopActivity() instanceof InnerGuideActivity)
                && !(ActivityStack.getTopActivity() instanceof InnerGuideLandscapeActivity)) {
            // The toast appears only when something was actually playing.
            if (!PlaybackManager.getInstance().isIdle()) {
                PlaybackManager.getInstance().stop();
                ToastUtils.show("已退出语音朗读");
            }

            // The reader is looked up by class, so an open ReaderActivity anywhere in the stack
            // has its autoReader stopped, not only the top one.
            Activity readerActivity = ActivityStack.findActivity(ReaderActivity.class);
            if (readerActivity != null) {
                ReaderActivity reader = (ReaderActivity)readerActivity;
                if (reader.autoReader.isRunning()) {
                    reader.autoReader.stop();
                }
            }
        }
        initPlaceholderView();

        PayManager.getInstance().refresh();
    }

    // Resets the fixed orientation held in the private ActivityInfo via reflection
    private boolean clearFixedOrientation() {
        // Reflection failures are logged and reported as false; on success this activity's
        // orientation request becomes unspecified.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Asks the hidden ActivityInfo.isTranslucentOrFloating about this window's style
    private boolean isTranslucentOrFloating() {
        // Stays false when any reflective step fails, so onCreate then leaves the orientation
        // alone.
        boolean result = false;
        try {
            // The internal Window styleable array selects the window attributes of this activity's
            // theme for the hidden static method to inspect; invoke gets null as its receiver
            // because the method is static.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            TypedArray ta = obtainStyledAttributes(windowStyleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the placeholder TextView without attaching it to any layout.
     */
    void initPlaceholderView() {
        FrameLayout layoutContainer = getWindow().getDecorView().findViewById(android.R.id.content);
        placeholderView = new TextView(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // created the activity.
        setIntent(intent);
        // Back on top: moved to the newest end of the stack.
        ActivityStack.remove(this);
        ActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so loading calls made during teardown are ignored.
        isAlive = false;
        super.onDestroy();

        ActivityStack.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subclasses that return false from shouldShowAudioController, such as ShareActivity, keep
        // the controller hidden even while a book is ready.
        if (AudioBookPlayer.getInstance().isReady() && shouldShowAudioController()) {
            showAudioController();
        } else {
            hideAudioController();
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Read only in onCreate; returning true hands the activity to ActivityStack.lockOrientation.
     */
    protected boolean isOrientationLocked() {
        return false;
    }

    /**
     * Subclasses return true to keep one instance: a new one finishes the one before it.
     */
    public boolean isSingle() {
        return false;
    }

    protected void showAudioController() {
        // Does nothing unless the player is ready, even when called from somewhere other than
        // onResume.
        final AudioBookPlayer player = AudioBookPlayer.getInstance();
        if (!player.isReady()) {
            return;
        }

        if (audioControllerView == null) {
            // Inflated once per activity and laid over the whole content with MATCH_PARENT, so
            // later calls only change its visibility.
            audioControllerView = getLayoutInflater().inflate(R.layout.audio_book_controller, null);
            ImageView primaryButton = audioControllerView.findViewById(R.id.audio_book_controller_primary_button);
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens AudioBookActivity for the current book, marked as coming from the
                    // controller; with no book the tap is ignored.
                    if (player.getBook() != null) {
                        Intent intent = new Intent(BaseActivity.this, AudioBookActivity.class);
                        intent.putExtra("NOVEL_ID", player.getBook().novelId);
                        intent.putExtra("FROM_CONTROLLER", true);
                        startActivity(intent);
                    }
                }
            });

            audioControllerView.findViewById(R.id.audio_book_controller_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops playback and hides the view without removing it, so a later
                    // showAudioController call reuses it.
                    player.stop();
                    audioControllerView.setVisibility(View.INVISIBLE);
                }
            });

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().addContentView(audioControllerView, params);
            // The rotation starts once, when the view is first built.
            primaryButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        }

        audioControllerView.setVisibility(View.VISIBLE);
    }

    protected void hideAudioController() {
        if (audioControllerView != null) {
            audioControllerView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean shouldShowAudioController() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showLoading() {
        if (!isAlive) {
            return;
        }

        // Dismisses any dialog already showing, so repeated calls leave only one on screen.
        hideLoading();

        dialog = new LoadingDialog(this);
        // The back key cannot close it, so callers must call hideLoading.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideLoading() {
        if (!isAlive) {
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The decor view's token covers whichever view in this window holds the keyboard.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void enableFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void disableFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension status_bar_height and returns it in pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Static, so one count is shared by every activity and carries over between screens within the
     * process.
     */
    private static int pageTurnCount = 0;

    public void trackPageTurn() {
        pageTurnCount++;
        // Every eighth call sends the event: calls 1 to 7 send nothing, call 8 sends, then calls
        // 16, 24 and so on.
        if (pageTurnCount % 8 == 0) {
            Tracker.sendEvent(new Tracker.Event(5));
        }
    }

    public boolean isLightStatusBar() {
        // The default true adds the light status bar flag from API 23, which gives dark icons.
        return true;
    }

    public boolean supportsDisplayCutout() {
        // Opting in lays content into the cutout area on API 28 and up and makes the window
        // fullscreen on every version.
        return false;
    }
}
