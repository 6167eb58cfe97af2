/*
 * Stand-in for activityrouter's route annotation (com.github.mzule.activityrouter.annotation.Router),
 * not served. Only the annotation: the route names an activity answers to. Routes are opened by the
 * app's ActionDirector through the manifest's intent filters.
 */
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    String[] value();
}
