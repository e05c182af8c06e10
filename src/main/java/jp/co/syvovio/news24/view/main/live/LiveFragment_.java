/*
 * Wraps LiveFragment so that its view comes from fragment_live unless the parent already builds
 * one, and so that initViews runs once the view exists. onCreate installs this fragment's own
 * notifier while init_ registers the fragment with it, then puts the previous notifier back.
 * onCreateView stores the root in contentView_, which internalFindViewById searches. onViewCreated
 * fires the notifier, and onDestroyView clears the root so lookups return null between view
 * lifecycles. FragmentBuilder_ creates the instance and hands it the collected arguments.
 */
package jp.co.syvovio.news24.view.main.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.syvovio.news24.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_live and runs initViews once the view exists. Create it through
 * builder() rather than creating LiveFragment.
 */
public final class LiveFragment_
    extends LiveFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * and internalFindViewById returns null in those spans.
     */
    private View contentView_;
    /**
     * Per-instance notifier. It has this fragment as its only listener, so firing it reaches
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only for init_ and the parent's onCreate, so
        // registerOnViewChangedListener in init_ attaches this fragment to its own notifier. The
        // previously current notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Guards the lookup so that a call outside the view lifecycle yields null instead of a
        // NullPointerException.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to build the view. Only when it returns null is
        // fragment_live inflated, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_live, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown so the destroyed hierarchy is no longer held and
        // later lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which runs initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating this fragment. The builder collects arguments before build.
     */
    public static LiveFragment_.FragmentBuilder_ builder() {
        return new LiveFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No fields are bound for this layout, so initViews is the only work done when the view
        // appears.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LiveFragment_.FragmentBuilder_, LiveFragment>
    {

        @Override
        public LiveFragment build() {
            LiveFragment_ fragment_ = new LiveFragment_();
            // args is the Bundle the builder filled. Fragment arguments set before attachment
            // survive the fragment being recreated by the system.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
