/*
 * A runtime annotation holding an optional name string, empty by default.
 */
package ixrato.ORM.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeName {
    String name() default "";
}
