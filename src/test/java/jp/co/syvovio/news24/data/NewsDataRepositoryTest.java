/*
 * Checks that the repository's fetch methods reach presenter handlers through DataNotifyEventBus,
 * and that results also fill the repository's static caches. Receiver subclasses
 * BasePresenterClass and marks methods with @OnApiSuccess or @OnApiFailed; dispatch picks a method
 * by event type and passes the model alone, or the call's parameters and then the model, as each
 * signature asks. receiving starts a presenter and subscribes it, and the @After method
 * unsubscribes all of them so no handler outlives its test. Screen listens on AppEventBus for REST
 * errors and progress. Duplicated and Mismatched hold handler sets that dispatch must refuse.
 */
package jp.co.syvovio.news24.data;

import static jp.co.syvovio.news24.testing.Stub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.base.BasePresenterClass;
import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent.ApiEventType;
import jp.co.syvovio.news24.data.datasource.DataNotifyEventBus;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.ErrorData;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.exception.DuplicatedApiDataHandleMethodException;
import jp.co.syvovio.news24.exception.ParameterCountMismatchException;
import jp.co.syvovio.news24.remote.errorhandler.AppRestErrorEvent;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.AppEventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.common.eventbus.Subscribe;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news API reached through NewsDataRepository, AppRestManager_ and the stub server, and the
 * presenters' dispatch of the results.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDataRepositoryTest {

    /** Records what its handlers get, by event type. */
    public static class Receiver extends BasePresenterClass {
        /**
         * Keyed by event type, so a later event of the same type overwrites an earlier one. The
         * failure handler files under API_NONE to keep failures apart from successes of the same
         * type.
         */
        final Map<ApiEventType, Object> got = new HashMap<>();
        /**
         * The parameters the dispatch passed with each event, for handlers that ask for them.
         */
        final Map<ApiEventType, Object[]> params = new HashMap<>();

        @OnApiSuccess(ApiEventType.API_GET_CATEGORY_LIST)
        public void categories(CategoryListModel data) {
            got.put(ApiEventType.API_GET_CATEGORY_LIST, data);
        }

        @OnApiSuccess(ApiEventType.API_GET_ARTICLE_LIST)
        public void articles(Object[] apiParams, ArticleListModel data) {
            got.put(ApiEventType.API_GET_ARTICLE_LIST, data);
            params.put(ApiEventType.API_GET_ARTICLE_LIST, apiParams);
        }

        @OnApiSuccess(ApiEventType.API_GET_ARTICLE_DETAIL)
        public void detail(ArticleDetailModel data) {
            got.put(ApiEventType.API_GET_ARTICLE_DETAIL, data);
        }

        @OnApiSuccess(ApiEventType.API_GET_RELATED_ARTICLE_LIST)
        public void related(ArticleListModel data) {
            got.put(ApiEventType.API_GET_RELATED_ARTICLE_LIST, data);
        }

        @OnApiSuccess(ApiEventType.API_GET_TICKER)
        public void ticker(TickerModel data) {
            got.put(ApiEventType.API_GET_TICKER, data);
        }

        @OnApiSuccess(ApiEventType.API_GET_VERSION_NAME)
        public void config(VersionNameModel data) {
            got.put(ApiEventType.API_GET_VERSION_NAME, data);
        }

        @OnApiFailed(ApiEventType.API_GET_ARTICLE_DETAIL)
        public void detailFailed(Object[] apiParams, ErrorData error) {
            // Stored under API_NONE so that a success and a failure of the detail call can both be
            // kept.
            got.put(ApiEventType.API_NONE, error);
        }
    }

    /**
     * Two handlers for one success type. Dispatch must refuse them with
     * DuplicatedApiDataHandleMethodException naming API_GET_TICKER.
     */
    public static class Duplicated extends BasePresenterClass {
        @OnApiSuccess(ApiEventType.API_GET_TICKER)
        public void one(TickerModel data) {
        }

        @OnApiSuccess(ApiEventType.API_GET_TICKER)
        public void two(TickerModel data) {
        }
    }

    /**
     * A handler with an extra parameter besides the model. Dispatch must refuse it with
     * ParameterCountMismatchException naming the method.
     */
    public static class Mismatched extends BasePresenterClass {
        @OnApiSuccess(ApiEventType.API_GET_TICKER)
        public void ticker(TickerModel data, String extra) {
        }
    }

    private final List<BasePresenterClass> receivers = new ArrayList<>();

    @BeforeClass
    public static void startStub() {
        Stub.start();
    }

    @After
    public void stopReceiving() {
        for (BasePresenterClass receiver : receivers) {
            receiver.stopReceiveDataEvent();
        }
    }

    private <T extends BasePresenterClass> T receiving(T receiver) {
        // start runs before startReceiveDataEvent, which makes the presenter a subscriber of data
        // events.
        receiver.start();
        receiver.startReceiveDataEvent();
        receivers.add(receiver);
        return receiver;
    }

    private static NewsDataRepository repository() {
        // Obtained through getInstance, so the static caches the tests read belong to this shared
        // repository.
        return NewsDataRepository.getInstance(RuntimeEnvironment.getApplication());
    }


    @Test
    public void fetchesReachOnApiSuccessWithTheParsedModel() {
        Receiver receiver = receiving(new Receiver());
        NewsDataRepository repository = repository();
        // Six calls of six different types go out together. waitFor counts distinct keys, so it
        // returns once each call has answered.
        repository.getCategoryList(receiver);
        repository.getArticleList(receiver, "00");
        repository.getArticleDetail(receiver, "100001");
        repository.getRelatedArticleList(receiver, "100001");
        repository.getTicker(receiver);
        repository.getVersionName(receiver);
        waitFor(() -> receiver.got.size() == 6);

        CategoryListModel categories = (CategoryListModel) receiver.got.get(ApiEventType.API_GET_CATEGORY_LIST);
        assertEquals("社会", categories.getItems().get(1).getCategoryName());
        // The category list call also fills the static sCategoryNameMap, keyed by category id.
        assertEquals("スポーツ", NewsDataRepository.sCategoryNameMap.get("03"));

        ArticleListModel list = (ArticleListModel) receiver.got.get(ApiEventType.API_GET_ARTICLE_LIST);
        assertEquals("00", receiver.params.get(ApiEventType.API_GET_ARTICLE_LIST)[0]);
        assertEquals("000000", list.getItems().get(1).getArticleId());
        assertEquals("https://ads.example/banner/article.html", list.getItems().get(1).getAdBanner().getUrl());
        // The article list is also kept per category id, and getCategoryArticle returns that kept
        // list.
        assertEquals(list.getItems(), repository.getCategoryArticle("00"));

        ArticleDetailModel detail = (ArticleDetailModel) receiver.got.get(ApiEventType.API_GET_ARTICLE_DETAIL);
        assertEquals("大型連休初日、各地の高速道路で渋滞", detail.getTitle());
        assertEquals("1001", detail.getVideoId());

        ArticleListModel related = (ArticleListModel) receiver.got.get(ApiEventType.API_GET_RELATED_ARTICLE_LIST);
        assertEquals("100004", related.getItems().get(0).getArticleId());

        TickerModel ticker = (TickerModel) receiver.got.get(ApiEventType.API_GET_TICKER);
        assertEquals(2, ticker.getProcDiv());
        assertTrue(ticker.isIfShow());

        VersionNameModel config = (VersionNameModel) receiver.got.get(ApiEventType.API_GET_VERSION_NAME);
        assertEquals(0, config.getCloseStatus());
        assertEquals("1.0.0", config.getAndroid().getTargetOsVersion());
        assertEquals("market://details?id=jp.co.syvovio.news24", config.getMarketUrl().getAndroid());
        // Besides its model, the version call fills the static ad URL, article banner and hash
        // tag.
        assertEquals("https://ads.example/vod/vmap.xml", NewsDataRepository.sAdUrl);
        assertEquals("150", NewsDataRepository.adBannerArticle.getHeight());
        assertEquals("#news24", NewsDataRepository.sHashTag);
    }

    /** What the screens hear on AppEventBus. */
    public static class Screen {
        /**
         * Events may be posted from other threads while the test reads, so a copy-on-write list
         * lets reads and writes overlap.
         */
        final List<Object> heard = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onRestError(AppRestErrorEvent event) {
            heard.add("rest error " + event.getStatusCode());
        }

        @Subscribe
        public void onProgress(AppEventBus.ProgressEvent event) {
            heard.add("progress " + event.show);
        }
    }

    @Test
    public void aFailureReachesOnlyItsCallerWithTheStatusAndTheScreensHearOfIt() {
        Screen screen = new Screen();
        AppEventBus.getInstance().register(screen);
        Receiver caller = receiving(new Receiver());
        Receiver other = receiving(new Receiver());
        // Id 999999 is answered by the stub with 404 and 100002 succeeds. The failure goes only to
        // the caller's @OnApiFailed handler, so the other receiver must have no API_NONE entry.
        repository().getArticleDetail(caller, "999999");
        repository().getArticleDetail(other, "100002");
        // caller also waits for a detail success, because the 100002 answer is delivered to it as
        // well.
        waitFor(() -> caller.got.containsKey(ApiEventType.API_NONE)
                && caller.got.containsKey(ApiEventType.API_GET_ARTICLE_DETAIL)
                && other.got.containsKey(ApiEventType.API_GET_ARTICLE_DETAIL));

        assertEquals(404, ((ErrorData) caller.got.get(ApiEventType.API_NONE)).getStatusCode());
        assertNull(other.got.get(ApiEventType.API_NONE));
        // a success reaches every receiver
        assertEquals("100002", ((ArticleDetailModel) caller.got.get(ApiEventType.API_GET_ARTICLE_DETAIL)).getArticleId());
        // Unregistered before counting, so no later event changes what is counted.
        AppEventBus.getInstance().unregister(screen);
        // Exactly one REST error, for the single failed call.
        assertEquals(1, screen.heard.stream().filter("rest error 404"::equals).count());
        // a detail call needs progress: shown and hidden once each per call
        assertEquals(2, screen.heard.stream().filter("progress true"::equals).count());
        assertEquals(2, screen.heard.stream().filter("progress false"::equals).count());
    }

    @Test
    public void theDispatchRefusesDuplicatedHandlersAndParameterCountMismatches() {
        TickerModel ticker = new TickerModel();
        // Each bad presenter is tested alone and unsubscribed at the end of its round, so the
        // Mismatched round is not tripped by Duplicated's handlers.
        for (BasePresenterClass receiver : new BasePresenterClass[]{new Duplicated(), new Mismatched()}) {
            receiving(receiver);
            // Posting only queues delivery. idle runs the main looper, where dispatch throws, and
            // the exception surfaces from idle.
            DataNotifyEventBus.getInstance().post(new DataNotifyEvent(ApiEventType.API_GET_TICKER, ticker));
            try {
                shadowOf(Looper.getMainLooper()).idle();
                fail("dispatched to " + receiver.getClass().getSimpleName());
            } catch (DuplicatedApiDataHandleMethodException | ParameterCountMismatchException expected) {
                // The message names the event type for duplicates and the method name for a
                // parameter mismatch.
                assertTrue(expected.getMessage().contains(receiver instanceof Duplicated ? "API_GET_TICKER" : "ticker"));
            }
            receiver.stopReceiveDataEvent();
        }
    }
}
