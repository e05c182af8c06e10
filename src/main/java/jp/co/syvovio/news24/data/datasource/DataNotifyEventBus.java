package jp.co.syvovio.news24.data.datasource;

import com.google.common.eventbus.EventBus;

public class DataNotifyEventBus extends EventBus {

	private static EventBus INSTANCE ;
	
	/**
	 * Creates one EventBus named "DataNotifyEventBus" on first use and returns that same instance
	 * afterwards, whichever threads ask first.
	 */
	public static synchronized EventBus getInstance(){
		if (INSTANCE == null) {
	        INSTANCE = new EventBus("DataNotifyEventBus");
	    }
	    return INSTANCE;
	}
	

}
