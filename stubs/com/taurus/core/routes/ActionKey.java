// Stand-in for the com.taurus framework, which no registry serves: names a controller's
// action; validate=1 asks for a session.
package com.taurus.core.routes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionKey {

	String value();

	int validate() default 0;
}
