/*
 * Marker for methods that has no members and is kept at runtime so reflection can read it.
 * @Inherited has no effect here because Java inherits only class annotations.
 */
package com.ralteto.core.mvp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target (ElementType.METHOD)
@Retention (RetentionPolicy.RUNTIME)
public @interface MediatorEventHandler {

}
