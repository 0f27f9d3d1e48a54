/*
 * Runtime annotation carrying a table name, empty by default, with no target restriction.
 */
package mg.dao.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name() default "";
}
