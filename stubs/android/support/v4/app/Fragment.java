/*
 * Stand-in for the support library's Fragment (not served as a jar), which Glide 3.7's optional
 * with(Fragment) overload names. The app uses androidx, so none is ever made.
 */
package android.support.v4.app;

/**
 * Names the type only.
 */
public class Fragment {
}
