package com.prirenix.app000005.common.uibase;

import androidx.fragment.app.Fragment;

/**
 * Base for the app's fragments.
 */
public class BaseFragment extends Fragment {
}
