/*
 * Subclasses PreventionPageFragment to inject its fragment arguments, save and restore its two
 * first-show flags, bind its views and click handler, and build instances. onCreate reads tabTitle
 * and mUrl from the arguments and restores the flags from any saved bundle, so all of these are
 * ready before views exist. onViewCreated triggers onViewChanged, which looks up the five views,
 * attaches the reload button's click listener and then calls initViews, which loads the page.
 * onDestroyView nulls the view fields, which turns the parent's load and reload calls into no-ops
 * until the view is rebuilt.
 */
package jp.co.syvovio.news24.view.main.prevention;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NestWebView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreventionPageFragment_
    extends PreventionPageFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle keys shared by the builder, which writes the arguments, and injectFragmentArguments_,
     * which reads them.
     */
    public final static String TAB_TITLE_ARG = "tabTitle";
    public final static String M_URL_ARG = "mUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_, so the listener registered there attaches to this
        // instance's notifier; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prevention_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mWebView = null;
        loadingView = null;
        noDataView = null;
        mNoDataText = null;
        mReloadLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((NestWebView) hasViews.internalFindViewById(R.id.prevention_page_web_view));
        loadingView = hasViews.internalFindViewById(R.id.loading_view);
        noDataView = hasViews.internalFindViewById(R.id.include_no_data);
        mNoDataText = ((TextView) hasViews.internalFindViewById(R.id.no_data_text));
        mReloadLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_data_reload_btn));
        // The reload button is looked up again as a plain view to attach the click handler; if the
        // layout lacks it, no listener is set.
        View view_no_data_reload_btn = hasViews.internalFindViewById(R.id.no_data_reload_btn);
        if (view_no_data_reload_btn!= null) {
            view_no_data_reload_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PreventionPageFragment_.this.reloadData();
                }

            }
            );
        }
        // initViews runs last so that every view field, the web view included, is bound before the
        // first load.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or a missing key, the field keeps its current value, which is null on
        // a new instance.
        if (args_!= null) {
            if (args_.containsKey(TAB_TITLE_ARG)) {
                tabTitle = args_.getString(TAB_TITLE_ARG);
            }
            if (args_.containsKey(M_URL_ARG)) {
                mUrl = args_.getString(M_URL_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Keys match those read in restoreSavedInstanceState_, so a tab already shown once keeps
        // reporting its screen after the fragment is recreated.
        bundle_.putBoolean("isTsunamiFirstShow", isTsunamiFirstShow);
        bundle_.putBoolean("isTyphoonFirstShow", isTyphoonFirstShow);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // getBoolean returns false for a missing key, so an absent flag behaves like a first
            // show.
            isTsunamiFirstShow = savedInstanceState.getBoolean("isTsunamiFirstShow");
            isTyphoonFirstShow = savedInstanceState.getBoolean("isTyphoonFirstShow");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PreventionPageFragment>
    {


        @Override
        public PreventionPageFragment build() {
            // Builds the concrete subclass so that injection and binding take effect, attaching
            // the arguments set by tabTitle and mUrl before returning.
            PreventionPageFragment_ fragment_ = new PreventionPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value under the shared key and returns the builder for chaining,
         * as in builder().tabTitle(t).mUrl(u).build().
         */
        public FragmentBuilder_ tabTitle(String tabTitle) {
            args.putString(TAB_TITLE_ARG, tabTitle);
            return this;
        }

        public FragmentBuilder_ mUrl(String mUrl) {
            args.putString(M_URL_ARG, mUrl);
            return this;
        }

    }

}
