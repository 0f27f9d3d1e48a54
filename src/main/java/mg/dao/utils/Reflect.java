package mg.dao.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import mg.dao.annotation.Column;
import mg.dao.annotation.Table;

public class Reflect {
    /**
     * The @Table name of the object's class, or its simple name when there is none.
     */
    public String getTableName(Object object) {
        Table table = object.getClass().getAnnotation(Table.class);
        if (table == null || table.name().isEmpty())
            return object.getClass().getSimpleName();
        return table.name();
    }

    /**
     * Fields declared in the object's class that carry @Column, in their order.
     */
    public Field[] getColonnes(Object object) {
        ArrayList<Field> cols = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class))
                cols.add(field);
        }
        return cols.toArray(new Field[0]);
    }

    public String getColonneName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    public boolean isPK(Field field) {
        return field.getAnnotation(Column.class).isPK();
    }
}
