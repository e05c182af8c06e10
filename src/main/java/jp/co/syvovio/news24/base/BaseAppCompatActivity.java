package jp.co.syvovio.news24.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.remote.errorhandler.AppNetWorkErrorEvent;
import jp.co.syvovio.news24.remote.errorhandler.AppRestErrorEvent;
import jp.co.syvovio.news24.util.AppEventBus;
import jp.co.syvovio.news24.view.guide.GuideActivity_;
import jp.co.syvovio.news24.view.webview.RefreshClickListener;

/**
 * Base of the app's screens: the shared toolbar (layout include_toolbar) and its buttons, the root
 * fragments of a container, and the progress and error events of AppEventBus, which reach every
 * screen from its creation to its end.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        AppEventBus.getInstance().unregister(this);
        hideProgress();
        super.onDestroy();
    }

    //----------------------------------
    // Toolbar
    //----------------------------------

    /**
     * The toolbar of include_toolbar; null on a screen without it.
     */
    public Toolbar getToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.toolbar);
        }
        return mToolbar;
    }

    /**
     * Makes the toolbar the action bar, for a screen whose navigation icon takes the left side (the
     * back button is hidden). Its own title view shows the title, so setTitle shows there.
     */
    public void setupToolbar() {
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        hideToolbarLeftButton();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (getSupportActionBar() != null && title != null) {
            setToolbarTitle(title.toString());
        }
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }

    /**
     * The left button goes back, as the Back key does.
     */
    public void showToolbarLeftButton() {
        View left = findViewById(R.id.toolbar_icon_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(view -> onBackPressed());
    }

    public void hideToolbarLeftButton() {
        findViewById(R.id.toolbar_icon_left).setVisibility(View.GONE);
    }

    public void showToolbarRefresh(RefreshClickListener listener) {
        View refresh = findViewById(R.id.toolbar_refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(view -> listener.onRefreshClick());
    }

    public void hideToolbarRefresh() {
        findViewById(R.id.toolbar_refresh).setVisibility(View.GONE);
    }

    /**
     * Shows the close button (id guide_close_btn); the screen binds its click.
     */
    public void showToolbarClose() {
        findViewById(R.id.guide_close_btn).setVisibility(View.VISIBLE);
    }

    /**
     * The guide button opens the tutorial (GuideActivity_) over this screen.
     */
    public void showToolbarGuideButton() {
        View guide = findViewById(R.id.toolbar_guide_btn);
        guide.setVisibility(View.VISIBLE);
        guide.setOnClickListener(view -> GuideActivity_.intent(this).start());
    }

    public void hideToolbarGuideButton() {
        findViewById(R.id.toolbar_guide_btn).setVisibility(View.GONE);
    }

    //----------------------------------
    // Fragments
    //----------------------------------

    /**
     * Adds the fragments to the container, each tagged with its class name, and hides all but the one
     * at showPosition. BaseFragment.showHideFragment switches between them later.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, Fragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(containerId, fragments[i], fragments[i].getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * The fragment of that class added by loadMultipleRootFragment (kept by the fragment manager
     * across a re-creation), or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * What Back does; screens override it (and call super to leave).
     */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    //----------------------------------
    // AppEventBus
    //----------------------------------

    @Subscribe
    public void onProgressEvent(AppEventBus.ProgressEvent event) {
        runOnUiThread(() -> {
            if (event.show) {
                showProgress();
            } else {
                hideProgress();
            }
        });
    }

    /**
     * A REST call got no answer; called on the main thread. Screens that go on anyway override it.
     */
    public void onNetWorkError(AppNetWorkErrorEvent event) {
    }

    /**
     * A REST call got an error answer; called on the main thread.
     */
    public void onRestError(AppRestErrorEvent event) {
    }

    @Subscribe
    public void onNetWorkErrorEvent(AppNetWorkErrorEvent event) {
        runOnUiThread(() -> onNetWorkError(event));
    }

    @Subscribe
    public void onRestErrorEvent(AppRestErrorEvent event) {
        runOnUiThread(() -> onRestError(event));
    }

    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.progress_loading));
            mProgressDialog.setCancelable(false);
        }
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
