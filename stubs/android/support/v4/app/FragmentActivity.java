/*
 * Stand-in for the support library's FragmentActivity (not served as a jar), which Glide 3.7's
 * optional with(FragmentActivity) overload names. The app uses androidx, so none is ever made.
 */
package android.support.v4.app;

/**
 * Names the type only.
 */
public class FragmentActivity extends android.app.Activity {
}
