package jp.co.syvovio.news24.view.splash;

import android.os.Bundle;

import jp.co.syvovio.news24.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that sets the splash layout after SplashActivity's own onCreate. The launcher
 * entry of the manifest names this class; it binds no views.
 */
public final class SplashActivity_
    extends SplashActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, as for every @EActivity layout.
        setContentView(R.layout.activity_splash);
    }

}
