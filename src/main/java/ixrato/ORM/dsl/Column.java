package ixrato.ORM.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; NamingHelper uses the name verbatim as the field's column name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
}
