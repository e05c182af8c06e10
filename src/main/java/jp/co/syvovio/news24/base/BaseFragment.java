package jp.co.syvovio.news24.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: the hosting screen as mActivity, and switching between sibling
 * fragments of one container.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected BaseAppCompatActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseAppCompatActivity) context;
    }

    /**
     * Shows showFragment and hides hideFragment, both added to the same fragment manager as this
     * one (see BaseAppCompatActivity.loadMultipleRootFragment). Nothing changes when they are the same.
     */
    public void showHideFragment(Fragment showFragment, Fragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        getFragmentManager().beginTransaction()
                .show(showFragment)
                .hide(hideFragment)
                .commit();
    }
}
