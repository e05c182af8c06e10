/*
 * Holds the prevention tab's three pages (earthquake, tsunami and typhoon) as fragments built once
 * in the constructor, each with a tab title and the URL of its page. The pager asks for fragments
 * and titles by position, and getFragment gives callers the same instances.
 */
package jp.co.syvovio.news24.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.main.prevention.PreventionPageFragment;
import jp.co.syvovio.news24.view.main.prevention.PreventionPageFragment_;

/**
 * 防災タブのFragmentアダプター（地震・津波・台風）
 */
public class PreventionPagerAdapter extends FragmentPagerAdapter {

  private static final String PAGES_URL = "https://mobile-news.example/app/pages/";
  private final ArrayList<PreventionPageFragment> mFragments = new ArrayList<>();

  public PreventionPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    // Insertion order is tab order: position 0 is earthquake, 1 is tsunami and 2 is typhoon.
    addPage(context.getString(R.string.earthquake), PAGES_URL + "earthquake.html");
    addPage(context.getString(R.string.tsunami), PAGES_URL + "tsunami.html");
    addPage(context.getString(R.string.typhoon), PAGES_URL + "typhoon.html");
  }

  private void addPage(String title, String url) {
    mFragments.add(PreventionPageFragment_.builder().tabTitle(title).mUrl(url).build());
  }

  @Override
  public Fragment getItem(int position) {
    // A position outside 0..2 throws IndexOutOfBoundsException from the list.
    return mFragments.get(position);
  }

  @Override
  public int getCount() {
    return mFragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Reads the title from the fragment's arguments under TAB_TITLE_ARG, the key for the title
    // given to the builder in addPage.
    return mFragments.get(position).getArguments().getString(PreventionPageFragment_.TAB_TITLE_ARG);
  }

  public PreventionPageFragment getFragment(int position) {
    return mFragments.get(position);
  }
}
