package jp.co.syvovio.news24.base;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.Subscribe;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.datasource.DataNotifyEventBus;
import jp.co.syvovio.news24.exception.DuplicatedApiDataHandleMethodException;
import jp.co.syvovio.news24.exception.ParameterCountMismatchException;

/**
 * Base of the presenters. Between startReceiveDataEvent and stopReceiveDataEvent it receives the
 * DataNotifyEvents and, on the main thread, hands each to its method annotated
 * {@code @OnApiSuccess(type)} (successes of every caller) or {@code @OnApiFailed(type)} (only
 * the failures of its own calls). A method whose first parameter is an Object[] gets the api
 * params there, then the event's data (a success) or its ErrorData (a failure).
 */
public abstract class BasePresenterClass implements BasePresenter {

    private boolean mReceiving = false;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void startReceiveDataEvent() {
        if (!mReceiving) {
            DataNotifyEventBus.getInstance().register(this);
            mReceiving = true;
        }
    }

    @Override
    public void stopReceiveDataEvent() {
        if (mReceiving) {
            DataNotifyEventBus.getInstance().unregister(this);
            mReceiving = false;
        }
    }

    @Subscribe
    public void onDataNotifyEvent(final DataNotifyEvent event) {
        if (!event.isSucceed() && !event.isSameCaller(this)) {
            return;
        }
        // handlers touch views; and the bus would swallow a handler's exception, the main looper doesn't
        new Handler(Looper.getMainLooper()).post(() -> dispatch(event));
    }

    private void dispatch(DataNotifyEvent event) {
        if (!mReceiving) {
            return;
        }
        Method method = findHandler(event.isSucceed() ? OnApiSuccess.class : OnApiFailed.class,
                event.getType());
        if (method == null) {
            return;
        }
        Object[] params = event.getApiParams() != null ? event.getApiParams() : new Object[0];
        Object[] datas = event.isSucceed() ? event.getData() : new Object[]{event.getErrorData()};
        Class<?>[] types = method.getParameterTypes();
        boolean withParams = types.length > 0 && types[0] == Object[].class;
        Object[] args;
        if (event.isSucceed()) {
            if (types.length != datas.length + (withParams ? 1 : 0)) {
                throw new ParameterCountMismatchException(method.getName(), types.length, datas.length);
            }
            args = new Object[types.length];
            if (withParams) {
                args[0] = params;
            }
            System.arraycopy(datas, 0, args, withParams ? 1 : 0, datas.length);
        } else {
            // a failure handler takes (), (ErrorData) or (Object[] params, ErrorData)
            args = types.length == 0 ? new Object[0]
                    : withParams ? new Object[]{params, event.getErrorData()}
                    : new Object[]{event.getErrorData()};
        }
        try {
            method.invoke(this, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    private Method findHandler(Class<? extends Annotation> annotationType, DataNotifyEvent.ApiEventType type) {
        Method found = null;
        for (Method method : getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(annotationType);
            if (annotation == null) {
                continue;
            }
            DataNotifyEvent.ApiEventType handled = annotation instanceof OnApiSuccess
                    ? ((OnApiSuccess) annotation).value() : ((OnApiFailed) annotation).value();
            if (handled == type) {
                if (found != null) {
                    throw new DuplicatedApiDataHandleMethodException(type, getClass().getName());
                }
                found = method;
            }
        }
        return found;
    }
}
