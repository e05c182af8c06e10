/*
 * Method marker kept at runtime that names a DataNotifyEvent.ApiEventType; the value is required,
 * so every use must state an event type.
 */
package jp.co.syvovio.news24.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnApiSuccess {
    DataNotifyEvent.ApiEventType value();
}
