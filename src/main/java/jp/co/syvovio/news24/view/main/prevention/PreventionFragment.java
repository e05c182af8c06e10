/*
 * Hosts a tab strip bound to a pager of page fragments from PreventionPagerAdapter, and tells the
 * selected page to load when the pager selects it or when this tab becomes visible again. The
 * presenter is injected through setPresenter and is started and stopped with resume and pause, so
 * it must be set before the fragment first resumes. A refresh broadcast carrying this tab's index
 * reloads only the currently selected page, and only when the network check passes.
 */
package jp.co.syvovio.news24.view.main.prevention;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseMainTabFrag;
import jp.co.syvovio.news24.base.recyclerview.OnPageSelectedListener;
import jp.co.syvovio.news24.util.Constants;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.view.adapter.PreventionPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prevention)
public class PreventionFragment extends BaseMainTabFrag implements PreventionContract.View {


    PreventionContract.Presenter mPresenter;
    @ViewById(R.id.prevention_tab_layout)
    TabLayout mTabLayout;
    @ViewById(R.id.prevention_viewpager)
    ViewPager mViewPager;
    private PreventionPagerAdapter mPagerAdapter;
    /**
     * Makes the first visible notification do nothing; every later one loads the selected page
     * again.
     */
    private boolean isFirstPrevention = true;

    /**
     * Index last reported by the pager listener; it starts at 0, which is the pager's initial
     * page, because selecting that page does not fire the listener.
     */
    int selectedPosition;
    List<Integer> mPositionList = new ArrayList<>();

    @AfterViews
    void initViews() {


        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mPagerAdapter = new PreventionPagerAdapter(getChildFragmentManager(), getContext());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps up to five pages on each side of the current one alive, so neighbouring page
        // fragments and their web views survive swiping.
        mViewPager.setOffscreenPageLimit(5);
        setPagerListener();

    }

    @Override
    public void setPresenter(PreventionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void setPagerListener() {
        mViewPager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelect(int position) {

                selectedPosition = position;
                showSelectedPageData();


            }
        });
    }

    private void showSelectedPageData() {
        mPagerAdapter.getFragment(selectedPosition).loadPageFragmentWebView();
    }


    @Override
    public void ifShowing(boolean isShowing) {
        if (isShowing) {

            if (!isFirstPrevention) {
                showSelectedPageData();
            } else {
                isFirstPrevention = false;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPositionList.clear();
    }


    @Receiver(actions = "jp.co.syvovio.news.view.main.Action_REFRESH")
    void onActionRefresh(Intent intent) {
        // The index defaults to 0 when the extra is absent. A reload needs three things: the index
        // must equal this tab's constant, the adapter must exist (views were built), and the
        // network check must pass, which may show a toast.
        int tabIndex = intent.getIntExtra("refresh_key", 0);
        if (tabIndex == Constants.PREVENTION_PAGE_INDEX && mPagerAdapter != null &&
                NetWorkUtil.isNetworkConnectedToast(mActivity)) {
            reloadSelectedPageData();
        }
    }

    private void reloadSelectedPageData() {
        mPagerAdapter.getFragment(selectedPosition).reloadPageFragmentWebView();
    }



}
