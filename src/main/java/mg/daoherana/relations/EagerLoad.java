/*
 * Annotation kept at run time and allowed only on types, holding a required array of strings that
 * reflection can read.
 */
package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface EagerLoad {
    String[] value();
}
