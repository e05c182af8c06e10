/*
 * Adds a left-side navigation drawer to the shared activity base, opened from the toolbar's
 * navigation icon rather than by swiping. Subclasses call setupDrawer after their layout is in
 * place. It finds the drawer views, wires the toggle and fills the header with links to push
 * settings, an authorization screen and three web pages. Lock modes hold the drawer in whichever
 * state it is in, so it closes only through a tap to the right of the panel or the back key.
 */
package jp.co.syvovio.news24.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.view.authorization.AuthorizationActivity_;
import jp.co.syvovio.news24.view.push.PushActivity_;
import jp.co.syvovio.news24.view.webview.PushWebviewActivity_;

public class BaseDrawerActivity extends BaseAppCompatActivity {

    /**
     * Both fields stay null until setupDrawer runs, so setupDrawer must run before the touch and
     * back handlers below, which use them directly.
     */
    public DrawerLayout mDrawerLayout;
    public NavigationView mNavigationView;

    protected void setupDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_frame);
        mNavigationView = findViewById(R.id.nav_view);

        // disable swipe right as well
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //omitted null pointer check
        initDrawerToggle(mDrawerLayout, getToolbar());

        if (mNavigationView != null) {
            setupDrawerContent(mNavigationView);
        }
    }

    /**
     * The toolbar must be non-null and must carry a navigation icon once syncState has run, since
     * that icon is tinted directly.
     */
    protected void initDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.menu_open, R.string.menu_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Locking open stops a swipe from closing the panel, which leaves closing to the
                // outside tap and the back key.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);//keep drawer open
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Relocking closed restores the state set in setupDrawer, so the next open again
                // needs the icon.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//disable drawer move
            }
        };

        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerToggle.setDrawerIndicatorEnabled(true);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // This replaces the toggle's own click handling, so the icon only opens the drawer and
        // never toggles it. openDrawer still works while the drawer is locked closed, because lock
        // modes limit only user gestures.
        toolbar.setNavigationOnClickListener(view -> mDrawerLayout.openDrawer(Gravity.LEFT));
        toolbar.getNavigationIcon()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.navigation_bar_color),
                        PorterDuff.Mode.SRC_IN
                );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger lift right of the panel's right edge, the drawers close. For example, with the
        // panel at x 0 and width 300, a lift at x 450 closes it, while a lift at 200 does not. The
        // event is dispatched either way.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mNavigationView.getX() + mNavigationView.getWidth() < ev.getX()) {
                mDrawerLayout.closeDrawers();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // shut.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressedSupport();
        }
    }

    protected void setupDrawerContent(@NonNull NavigationView navigationView) {
        // setup drawer's content

        View header = navigationView.getHeaderView(0);

        // If the package lookup fails, the trace is printed and version stays null, and that null
        // is then passed to the version label.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        header.findViewById(R.id.setting_item_push_setting)
                .setOnClickListener(view -> PushActivity_.intent(BaseDrawerActivity.this).start());

        header.findViewById(R.id.setting_item_information)
                .setOnClickListener(view -> AuthorizationActivity_.intent(BaseDrawerActivity.this).start());

        header.findViewById(R.id.setting_item_policy)
                .setOnClickListener(view -> moveToPushWebViewActivity(getString(R.string.use_statute_drawer_title), "https://mobile-news.example/app/pages/terms.html"));

        header.findViewById(R.id.setting_item_privacy)
                .setOnClickListener(view -> moveToPushWebViewActivity(getString(R.string.privacy_protection_drawer_title), "https://mobile-news.example/app/pages/privacy.html"));

        header.findViewById(R.id.setting_item_common_problem)
                .setOnClickListener(view -> moveToPushWebViewActivity(getString(R.string.common_problem_drawer_title), "https://mobile-news.example/app/pages/faq.html"));

        TextView versionText = header.findViewById(R.id.setting_item_version_name);
        versionText.setText(version);
    }

    /**
     * Passes the page title and address to the web view screen as extras under these two keys.
     */
    private void moveToPushWebViewActivity(String title, String url) {
        Intent intent = new Intent(BaseDrawerActivity.this, PushWebviewActivity_.class);
        intent.putExtra("push_web_key_title", title);
        intent.putExtra("push_web_key_url", url);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.outputLog("111111111111");

        return super.onOptionsItemSelected(item);
    }
}
