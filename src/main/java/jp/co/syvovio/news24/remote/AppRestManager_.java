/*
 * Subclass of AppRestManager that wires its collaborators once and moves each REST method off the
 * caller's thread. getInstance_ builds the instance, and init_ fills restAAService, the error
 * handler and sslRequestFactory before init() runs. Each overridden method wraps the inherited one
 * in a BackgroundExecutor task and returns at once, so the result reaches the caller only through
 * the DataCallWrapper it passed.
 */
package jp.co.syvovio.news24.remote;

import android.content.Context;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.errorhandler.AppRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The one AppRestManager of the process (singleton bean): its service, error handler and
 * request factory injected, init() run, and each call run on its serial background queue.
 */
public final class AppRestManager_
    extends AppRestManager
{

    private Context context_;
    /**
     * Shared by every getInstance_ call; set on the first call and never cleared here.
     */
    private static AppRestManager_ instance_;

    private AppRestManager_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds the instance with the application context; later calls return it.
     */
    public static AppRestManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and restores it
            // afterwards, so nothing built here attaches to a notifier that a view under
            // construction has set.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, since the instance outlives
            // any one screen.
            instance_ = new AppRestManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.restAAService = new RestAAService_(context_);
        this.errorHandlerForUserService = AppRestErrorHandler_.getInstance_(context_);
        this.sslRequestFactory = SSLRequestFactory_.getInstance_(context_);
        // Runs last, so init() sees the service, error handler and request factory already set.
        init();
    }

    @Override
    public void getCategoryList(final DataCallWrapper<CategoryListModel> task) {
        // A task with no delay whose serial name is the method name: calls of getCategoryList run
        // one after another, while tasks of other methods can run alongside them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getCategoryList") {

            @Override
            public void execute() {
                try {
                    // Calls the inherited implementation, not this override, so the work runs on
                    // the executor thread without being queued again.
                    AppRestManager_.super.getCategoryList(task);
                } catch (final Throwable e) {
                    // Any throwable, errors included, goes to the default uncaught exception
                    // handler with the worker thread, instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getVersionName(final DataCallWrapper<VersionNameModel> task) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getVersionName") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getVersionName(task);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getArticleList(final DataCallWrapper<ArticleListModel> task, final String categoryId) {
        // getArticleList and getArticleListBg use different serial names, so one request of each
        // kind can be in flight at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getArticleList") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getArticleList(task, categoryId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getArticleListBg(final DataCallWrapper<ArticleListModel> task, final String categoryId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getArticleListBg") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getArticleListBg(task, categoryId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getArticleDetail(final DataCallWrapper<ArticleDetailModel> task, final String newsId) {
        // newsId is captured when the call is made, and the task uses that value whenever it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getArticleDetail") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getArticleDetail(task, newsId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getRelatedArticleList(final DataCallWrapper<ArticleListModel> task, final String articleId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getRelatedArticleList") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getRelatedArticleList(task, articleId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getTicker(final DataCallWrapper<TickerModel> task) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getTicker") {

            @Override
            public void execute() {
                try {
                    AppRestManager_.super.getTicker(task);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
