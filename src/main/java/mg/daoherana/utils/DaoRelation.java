/*
 * Describes a link from one DaoHerana type to another: its kind, the target class, a two-object
 * condition and a name. The constructor sets all four once, and the getters return them unchanged.
 */
package mg.daoherana.utils;

import mg.daoherana.DaoHerana;

public class DaoRelation<A extends DaoHerana, B extends DaoHerana> {   
    /**
     * The two relation kinds; their constant names appear as written in toString output.
     */
    public enum RelationType {
        hasMany, 
        belongsTo
    }

    private final RelationType type;
    private final Class<B> daoClass;
    private final DaoCondition<A, B> daoCondition;
    private final String relationName;

    /**
     * Function that defines relation between two classes
     * @param daoClass : Related class
     */
    public DaoRelation(RelationType type, Class<B> daoClass, DaoCondition<A, B> daoCondition, String relationName) {
        this.type = type;
        this.daoClass = daoClass;
        this.daoCondition = daoCondition;
        this.relationName = relationName;
    }

    @Override
    public String toString() {
        // Calls daoClass.getName(), so a null daoClass makes this throw NullPointerException.
        return "DaoRelation [type=" + type + ", daoClass=" + daoClass.getName() + ", daoCondition=" + daoCondition + ", relationName="
                + relationName + "]";
    }

    public RelationType getType() {
        return type;
    }
    public Class<B> getDaoClass() {
        return daoClass;
    }
    public DaoCondition<A, B> getDaoCondition() {
        return daoCondition;
    }
    public String getRelationName() {
        return relationName;
    }
}
