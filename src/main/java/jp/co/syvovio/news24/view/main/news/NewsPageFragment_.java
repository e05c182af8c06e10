/*
 * Subclass of NewsPageFragment that carries out what its annotations ask for. It reads the
 * categoryModel argument, saves and restores the two instance-state fields, inflates the layout,
 * binds each view field, wires the reload click and then calls initViews. In onCreate, init_ runs
 * with this fragment's notifier installed. onCreateView inflates the layout, and onViewCreated
 * fires the notifier, which leads to onViewChanged. onDestroyView clears every view reference,
 * which is why the base class null-checks them. FragmentBuilder_ creates instances with their
 * arguments set.
 */
package jp.co.syvovio.news24.view.main.news;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsPageFragment_
    extends NewsPageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The same key is used by the builder to store the argument and by injectFragmentArguments_ to
     * read it.
     */
    public final static String CATEGORY_MODEL_ARG = "categoryModel";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the static registerOnViewChangedListener call in
        // init_ targets this fragment's notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that arguments and restored fields are already in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before inflation and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_news_tab_page when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_tab_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops a destroyed view from being held. The base methods' null
        // checks rely on this.
        contentView_ = null;
        mRecyclerView = null;
        mNestedScrollView = null;
        noDataView = null;
        noDataReloadBtn = null;
        noDataTv = null;
        loadingView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Restoration runs after argument injection, so a saved categoryModel replaces the
        // argument's value.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and initializes them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound first because initViews, called last, uses them all.
        mRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.news_page_list_view);
        mNestedScrollView = (NestedScrollView) hasViews.internalFindViewById(R.id.news_page_scroll_view);
        noDataView = hasViews.internalFindViewById(R.id.news_no_data_view);
        noDataReloadBtn = hasViews.internalFindViewById(R.id.no_data_reload_btn);
        noDataTv = (TextView) hasViews.internalFindViewById(R.id.no_data_text);
        loadingView = hasViews.internalFindViewById(R.id.loading_view);
        {
            // Clicks on the reload button are routed to onReloadClick.
            View view = hasViews.internalFindViewById(R.id.no_data_reload_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewsPageFragment_ .this.onReloadClick();
                    }

                });
            }
        }
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(CATEGORY_MODEL_ARG)) {
                categoryModel = ((CategoryItemModel) args_.getSerializable(CATEGORY_MODEL_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The keys must match the ones read in restoreSavedInstanceState_.
        bundle_.putSerializable("mArticleList", mArticleList);
        bundle_.putSerializable("categoryModel", categoryModel);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mArticleList = ((ArrayList<ArticleItemModel> ) savedInstanceState.getSerializable("mArticleList"));
            categoryModel = ((CategoryItemModel) savedInstanceState.getSerializable("categoryModel"));
        }
    }

    @Override
    public void stopLoadingView() {
        // Posts the base implementation to the UI thread with an empty id and zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewsPageFragment_ .super.stopLoadingView();
            }

        }
        , 0L);
    }

    /**
     * Each setter stores its value into the shared args bundle, and build() attaches that bundle
     * to a new NewsPageFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewsPageFragment>
    {


        @Override
        public NewsPageFragment build() {
            NewsPageFragment_ fragment_ = new NewsPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ categoryModel(CategoryItemModel categoryModel) {
            args.putSerializable(CATEGORY_MODEL_ARG, categoryModel);
            return this;
        }

    }

}
