/*
 * A runtime annotation holding a table name. NamingHelper falls back to the class name when the
 * name is empty.
 */
package ixrato.ORM.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
