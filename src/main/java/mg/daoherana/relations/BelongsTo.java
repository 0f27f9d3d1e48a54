package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mg.daoherana.DaoHerana;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Repeatable(BelongsTo.List.class)
public @interface BelongsTo {
    Class<? extends DaoHerana> model();

    /** Name of the getter called on the annotated class. */
    String parentKeyGetter();

    /** Name of the getter called on model. */
    String foreignKeyGetter();

    String relationName();

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    @interface List {
        BelongsTo[] value();
    }
}
