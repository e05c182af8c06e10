/*
 * Method marker kept at runtime and readable by reflection; its Stage.Type value defaults to BG
 * when a use gives none.
 */
package jp.co.syvovio.news24.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Succeed {
    Stage.Type value() default Stage.Type.BG;
}
