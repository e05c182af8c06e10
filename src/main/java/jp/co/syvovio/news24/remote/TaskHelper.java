package jp.co.syvovio.news24.remote;

import java.net.URI;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;
import jp.co.syvovio.news24.data.model.ErrorData;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Keeps the task whose REST call runs on the current thread (BaseRestManager binds it).
 */
public final class TaskHelper {

    private static final ThreadLocal<DataCallWrapper> CURRENT_TASK = new ThreadLocal<>();

    private TaskHelper() {
    }

    static void bind(DataCallWrapper task) {
        CURRENT_TASK.set(task);
    }

    static void unbind() {
        CURRENT_TASK.remove();
    }

    public static DataCallWrapper currentTask() {
        return CURRENT_TASK.get();
    }

    /**
     * A RestTemplate set up like the given one (converters, interceptors, error handler; the
     * request factory is set afterwards) that calls back the current task with the ErrorData of
     * a failed request before the exception goes on to the service.
     */
    public static class CallbackRestTemplate extends RestTemplate {

        public CallbackRestTemplate(RestTemplate restTemplate) {
            setMessageConverters(restTemplate.getMessageConverters());
            setInterceptors(restTemplate.getInterceptors());
            setErrorHandler(restTemplate.getErrorHandler());
        }

        @Override
        protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback,
                                  ResponseExtractor<T> responseExtractor) throws RestClientException {
            try {
                return super.doExecute(url, method, requestCallback, responseExtractor);
            } catch (RestClientException e) {
                DataCallWrapper task = currentTask();
                if (task != null) {
                    task.setErrorData(ErrorData.from(e));
                }
                throw e;
            }
        }
    }
}
