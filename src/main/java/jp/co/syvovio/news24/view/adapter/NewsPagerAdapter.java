/*
 * Supplies one page fragment per news category to a ViewPager through FragmentStatePagerAdapter.
 * Pages are cached in mPageFragMap by category id and built on demand by getItem, getFragment or
 * getCategoryFrag, with the TOP page ("00") put in the cache at construction. setCategory swaps in
 * and sorts a new category list, drops cached pages whose place changed, records those places and
 * notifies the pager. The pager then asks getItemPosition, which reports any page no longer cached
 * as removed, and instantiateItem clears saved state for pages rebuilt at recorded places.
 * setCategory must run before any method that indexes mCategoryList other than getCount and
 * getFragment.
 */
package jp.co.syvovio.news24.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.view.common.NotoSansBold;
import jp.co.syvovio.news24.view.main.news.NewsFragment;
import jp.co.syvovio.news24.view.main.news.NewsPageFragment;
import jp.co.syvovio.news24.view.main.news.NewsPageFragment_;

/**
 * ニュースカテゴリーのFragmentアダプター
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
  
  /**
   * Id of the TOP category, whose page is built in the constructor with the name "TOP" and reused
   * by getItem when a category with this id is in the list.
   */
  private final String TOP_CATEGORY_ID = "00";
  private ArrayList<CategoryItemModel> mCategoryList;
  /**
   * Page cache keyed by category id; getItemPosition treats any fragment that is not a value here
   * as removed.
   */
  private HashMap<String, NewsPageFragment> mPageFragMap;
  /**
   * Places whose category changed in setCategory. The page built there next must not take the
   * state the pager saved, by place, from the page of the category that was there.
   */
  private HashSet<Integer> mChangedPositions = new HashSet<>();
  
  private NewsFragment mRootFragment;
  
  /**
   * ニュースカテゴリーFragmentのアダプター
   *
   * @param fm 親アクティビティのFragmentManager
   */
  public NewsPagerAdapter(FragmentManager fm, NewsFragment rootFragment) {
    
    super(fm);
    mRootFragment = rootFragment;
    mPageFragMap = new HashMap<>();
    CategoryItemModel topCategoryModel = new CategoryItemModel();
    topCategoryModel.setCategoryId(TOP_CATEGORY_ID);
    topCategoryModel.setCategoryName("TOP");
    mPageFragMap.put(TOP_CATEGORY_ID, NewsPageFragment_.builder().categoryModel(topCategoryModel).build());
  }
  
  @Override
  public int getCount() {
    if (mCategoryList == null) {
      return 0;
    } else {
      return mCategoryList.size();
    }
  }
  
  private String getCategoryId(int pos) {
    return mCategoryList.get(pos).getCategoryId();
  }
  
  /**
   * Pages are cached by category id, so the same id returns the same fragment while its category
   * keeps its place. mCategoryList must be set before this is reached; getCount() returns 0 until
   * then.
   */
  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    // Positions past the end of the list give null instead of throwing.
    if (position < mCategoryList.size()) {
      String categoryId = getCategoryId(position);
      if (!mPageFragMap.containsKey(categoryId)) {
        addNewFragment(position);
      }
      fragment = mPageFragMap.get(getCategoryId(position));
    }
    return fragment;
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    // remove returns true only once per recorded place, so saved state is cleared only for the
    // first build there after setCategory; setInitialSavedState is allowed only before the
    // fragment is added, hence the isAdded check.
    if (mChangedPositions.remove(position) && !fragment.isAdded()) {
      fragment.setInitialSavedState(null);
    }
    return fragment;
  }
  
  @Override
  public int getItemPosition(Object object) {
    // While the cache is empty every page reports POSITION_UNCHANGED.
    if (mPageFragMap != null && !mPageFragMap.isEmpty()
            && !mPageFragMap.containsValue(object)) {
      return POSITION_NONE;
    } else {
      return POSITION_UNCHANGED;
    }
  }
  
  public View getTabView(int position) {
    // The tab view is inflated without a parent; the caller attaches it to its tab.
    View view = LayoutInflater.from(mRootFragment.getContext()).inflate(R.layout.item_news_category_tabs, null);
    NotoSansBold tv = (NotoSansBold) view.findViewById(R.id.news_category_tv);
    String categoryName = mCategoryList.get(position).getCategoryName();
    tv.setText(categoryName);
    return view;
  }
  
  public void setCategory(ArrayList<CategoryItemModel> categoryList) {
    ArrayList<CategoryItemModel> oldList = mCategoryList;
    mCategoryList = categoryList;

    // The list passed in is sorted in place by CategoryItemModel's own ordering, so the caller's
    // list is reordered too.
    Collections.sort(mCategoryList);
    // A page whose category is gone or has moved leaves the cache, so the pager removes it and
    // builds that place anew for the category now there.
    for (int i = 0; oldList != null && i < Math.max(oldList.size(), mCategoryList.size()); i++) {
      // Example: old [A, B, C] and new sorted [A, C]: place 0 is unchanged; at place 1 B differs
      // from C, so B is dropped and 1 recorded; place 2 is past the new end, so C is dropped and 2
      // recorded, and C is built fresh at place 1. On the first call oldList is null and the loop
      // does not run.
      String oldId = i < oldList.size() ? oldList.get(i).getCategoryId() : null;
      if (i >= mCategoryList.size() || !mCategoryList.get(i).getCategoryId().equals(oldId)) {
        mPageFragMap.remove(oldId);
        mChangedPositions.add(i);
      }
    }
    notifyDataSetChanged();
  }
  
  /**
   * Unlike getItem this can be called before setCategory, returning null until the list is set or
   * when the position is past its end.
   */
  public NewsPageFragment getFragment(int position) {
    NewsPageFragment fragment = null;
    if (mCategoryList != null && position < mCategoryList.size()) {
      if (!mPageFragMap.containsKey(getCategoryId(position))) {
        addNewFragment(position);
      }
      fragment = mPageFragMap.get(getCategoryId(position));
    }
    return fragment;
  }
  
  /**
   * Callers check the cache first, so this never replaces a cached page.
   */
  private void addNewFragment(int position) {
    NewsPageFragment pageFragment = NewsPageFragment_
            .builder().categoryModel(mCategoryList.get(position))
            .build();
    mPageFragMap.put(getCategoryId(position), pageFragment);
  }
  
  /**
   * Linear search by id; returns -1 when the id is not in the list.
   */
  public int getCategoryPosition(String categoryId) {
    for (int i = 0; i < mCategoryList.size(); i++) {
      CategoryItemModel model = mCategoryList.get(i);
      if (model.getCategoryId().equals(categoryId)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The id must be in mCategoryList when its page is not yet cached, or getCategoryPosition
   * returns -1 and the lookup throws.
   */
  public NewsPageFragment getCategoryFrag(String categoryId) {
    if (!mPageFragMap.containsKey(categoryId)) {
      NewsPageFragment pageFragment = NewsPageFragment_
              .builder().categoryModel(mCategoryList.get(getCategoryPosition(categoryId)))
              .build();
      mPageFragMap.put(categoryId, pageFragment);
    }
    return mPageFragMap.get(categoryId);
  }
}
