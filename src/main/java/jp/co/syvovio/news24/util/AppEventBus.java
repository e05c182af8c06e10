package jp.co.syvovio.news24.util;

import com.google.common.eventbus.EventBus;

/**
 * The app-wide bus the screens listen on while they are in front (BaseAppCompatActivity registers
 * itself): the progress requests below and the network and REST errors of the error handlers.
 */
public class AppEventBus extends EventBus {

	private static EventBus INSTANCE;

	public static synchronized EventBus getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EventBus("AppEventBus");
		}
		return INSTANCE;
	}

	/** Asks the screen in front to show its progress. */
	public static void showProgress() {
		getInstance().post(new ProgressEvent(true));
	}

	public static void hideProgress() {
		getInstance().post(new ProgressEvent(false));
	}

	public static class ProgressEvent {
		public final boolean show;

		public ProgressEvent(boolean show) {
			this.show = show;
		}
	}
}
