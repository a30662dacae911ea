/*
 * A marker annotation with no members, retained so it can be read at runtime.
 */
package ixrato.ORM.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
}
