/*
 * Base for models that select, query and delete rows of their own table through reflection and
 * annotations, and that resolve hasMany and belongsTo relations to other models. The constructor
 * runs loadAnnotations, which builds the relation list from getRelation plus class-level HasMany
 * and BelongsTo annotations, and collects EagerLoad names. select builds the SQL and hands it to
 * query, which maps rows with fromResultSet and then runs loadEagerLoads to fill each result's
 * relation caches in bulk. hasMany and belongsTo read those caches; on a miss they load every row
 * of the target class and filter them in memory with the relation's condition.
 */
package mg.daoherana;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mg.dao.utils.Dao;
import mg.dao.utils.Doc;
import mg.dao.utils.Reflect;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.relations.HasMany;
import mg.daoherana.utils.DaoCondition;
import mg.daoherana.utils.DaoRelation;
import mg.daoherana.utils.DbUtils;

public abstract class DaoHerana extends Dao {
    /**
     * Cache of related lists keyed by relation name; once an entry exists, hasMany returns it
     * without touching the database again, and the static loaders write into other instances'
     * maps.
     */
    private HashMap<String, ArrayList<? extends DaoHerana>> hasManyValues = new HashMap<>();
    /**
     * Cache of belongsTo results keyed by relation name; a stored null means no match was found
     * and still counts as a hit, since lookup uses containsKey.
     */
    private HashMap<String, DaoHerana> belongsToValues = new HashMap<>();

    public ArrayList<String> getEagerLoads() {
        return eagerLoads;
    }
    public void setEagerLoads(ArrayList<String> eagerloads) {
        this.eagerLoads = eagerloads;
    }
    /**
     * Relation names loaded for every result of query; filled from EagerLoad annotations and never
     * cleared by loadAnnotations, so repeated calls only add missing names.
     */
    private ArrayList<String> eagerLoads = new ArrayList();
    /**
     * Name lookups take the first relation with a matching name, so getRelation entries win over
     * annotation entries of the same name.
     */
    private ArrayList<DaoRelation<? extends DaoHerana, ? extends DaoHerana>> relations = new ArrayList();

    /**
     * Hook for subclasses to add relations in code. It is called from the constructor through
     * loadAnnotations, before subclass field initializers run, so an override should not rely on
     * subclass instance fields.
     */
    protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[] getRelation() {
        return new DaoRelation[]{};
    }

    public DaoHerana() {
        loadAnnotations();
    }

    public void loadAnnotations() {
        Class<?> clazz = this.getClass();
        HasMany[] hasManyAnnotations = clazz.getAnnotationsByType(HasMany.class);
        BelongsTo[] belongsToAnnotations = clazz.getAnnotationsByType(BelongsTo.class);
        EagerLoad[] eagerLoadAnnotations = clazz.getAnnotationsByType(EagerLoad.class);

        // Clearing first lets this method run again without duplicating relations; getRelation
        // entries go in before annotation ones.
        relations.clear();
        for (DaoRelation relation : getRelation()) {
            relations.add(relation);
        }

        for (HasMany hasMany : hasManyAnnotations) {
            // The condition calls the no-argument getter named by parentKeyGetter on the owner and
            // foreignKeyGetter on the target and compares the results with equals. A missing
            // getter, or one that throws, is rethrown as RuntimeException because
            // InvocationTargetException is a ReflectiveOperationException; a null owner key makes
            // equals fail with NullPointerException, which yields false.
            relations.add(new DaoRelation(DaoRelation.RelationType.hasMany, hasMany.model(),
                    (DaoHerana owner, DaoHerana target) -> {
                        try {
                            return owner.getClass().getMethod(hasMany.parentKeyGetter()).invoke(owner)
                                    .equals(target.getClass().getMethod(hasMany.foreignKeyGetter()).invoke(target));
                        } catch (ReflectiveOperationException err) {
                            throw new RuntimeException(err.getClass() + " - " + err.getMessage());
                        } catch (Exception err) {
                            return false;
                        }
                    }, hasMany.relationName()));
        }

        for (BelongsTo belongsTo : belongsToAnnotations) {
            // Same matching as for HasMany; only the relation type differs, and that decides
            // whether loaders keep every match or only the first.
            relations.add(new DaoRelation(DaoRelation.RelationType.belongsTo, belongsTo.model(),
                    (DaoHerana owner, DaoHerana target) -> {
                        try {
                            return owner.getClass().getMethod(belongsTo.parentKeyGetter()).invoke(owner)
                                    .equals(target.getClass().getMethod(belongsTo.foreignKeyGetter()).invoke(target));
                        } catch (ReflectiveOperationException err) {
                            throw new RuntimeException(err.getClass() + " - " + err.getMessage());
                        } catch (Exception err) {
                            return false;
                        }
                    }, belongsTo.relationName()));
        }

        // Names are merged without duplicates and are not checked against the relation list;
        // unmatched names are skipped later by loadEagerLoads.
        for (EagerLoad eagerLoad : eagerLoadAnnotations) {
            for (String relationName : eagerLoad.value()) {
                if (!eagerLoads.contains(relationName)) {
                    eagerLoads.add(relationName);
                }
            }
        }
    }

    /**
     * Builds the array with the runtime class as component type, so a query on a subclass returns
     * an array of that subclass and the T[] cast holds when T is that class; an empty list gives a
     * zero-length array.
     */
    private <T extends DaoHerana> T[] castToArray(List<Object> objects) {
        ArrayList<DaoHerana> instances = new ArrayList();
        for (Object object : objects) {
            instances.add((DaoHerana) object);
        }
        return instances.toArray((T[]) Array.newInstance(this.getClass(), 0));
    }

    /**
     * Walks relations rather than names, so each matching relation is loaded once even if its name
     * appears twice, and names with no relation are ignored. Each relation costs one getAll of the
     * target class for the whole batch.
     */
    private void loadEagerLoads(ArrayList<String> eagerLoads, DaoHerana[] daoHeranas, Connection con) {
        for (DaoRelation relation : relations) {
            if (eagerLoads.contains(relation.getRelationName())) {
                if (relation.getType().equals(DaoRelation.RelationType.hasMany)) {
                    hasManyStatic(daoHeranas, relation.getDaoClass(), relation.getDaoCondition(),
                            relation.getRelationName(), con);
                } else if (relation.getType().equals(DaoRelation.RelationType.belongsTo)) {
                    belongsToStatic(daoHeranas, relation.getDaoClass(), relation.getDaoCondition(),
                            relation.getRelationName(), con);
                }
            }
        }
    }

    /**
     * Passes a null filter, so every row of the table is returned, with the default and given
     * eager loads applied.
     */
    public <T extends DaoHerana> T[] getAll(String[] eagerLoads, Connection con) {
        return select(null, eagerLoads, con);
    }

    public <T extends DaoHerana> T[] getAll(Connection con) {
        return getAll(new String[] {}, con);
    }

    /**
     * Creates a throwaway target instance only to call getAll on it, which also applies that
     * class's own eager loads, then keeps the rows for which the condition holds with this as
     * owner. The result, possibly empty, is cached under relationName.
     */
    private <A extends DaoHerana, B extends DaoHerana> ArrayList<B> hasManyInstance(Class<B> classe,
            DaoCondition<A, B> daoCondition, String relationName, Connection con) {
        ArrayList<B> okTs = new ArrayList();
        B daoTest;
        try {
            daoTest = classe.getConstructor().newInstance();
        } catch (Exception err) {
            throw new RuntimeException(err.getClass() + " - " + err.getMessage());
        }
        for (B t : daoTest.<B>getAll(con)) {
            if (daoCondition.run(this, t))
                okTs.add(t);
        }
        hasManyValues.put(relationName, okTs);
        return okTs;
    }

    /**
     * Like hasManyInstance but stops at the first matching row; null is cached when none matches,
     * so later calls do not query again.
     */
    private <A extends DaoHerana, B extends DaoHerana> B belongsToInstance(Class<B> classe,
            DaoCondition<A, B> daoCondition, String relationName, Connection con) {
        B daoTest;
        try {
            daoTest = classe.getConstructor().newInstance();
        } catch (Exception err) {
            throw new RuntimeException(err.getClass() + " - " + err.getMessage());
        }
        B okT = null;
        for (B t : daoTest.<B>getAll(con)) {
            if (daoCondition.run(this, t)) {
                okT = t;
                break;
            }
        }
        belongsToValues.put(relationName, okT);
        return okT;
    }

    /**
     * Looks the relation up by name and delegates, so the cache in hasManyValues is consulted
     * first; an unknown name throws RuntimeException.
     */
    protected <B extends DaoHerana> ArrayList<B> hasMany(String relationName, Connection con) {
        for (DaoRelation relation : relations) {
            if (relation.getRelationName().equals(relationName)) {
                return this.hasMany(relation, con);
            }
        }
        throw new RuntimeException("Relation not found");
    }

    protected <B extends DaoHerana> B belongsTo(String relationname, Connection con) {
        for (DaoRelation relation : relations) {
            if (relation.getRelationName().equals(relationname)) {
                return (B) belongsTo(relation, con);
            }
        }
        throw new RuntimeException("Relation not found");
    }

    /**
     * Returns the cached list when present, including one filled in bulk by loadEagerLoads;
     * otherwise loads and caches it.
     */
    protected <B extends DaoHerana> ArrayList<B> hasMany(DaoRelation<? extends DaoHerana, B> relation,
            Connection con) {
        if (hasManyValues.containsKey(relation.getRelationName())) {
            return (ArrayList<B>) hasManyValues.get(relation.getRelationName());
        }
        return hasManyInstance(relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(), con);
    }

    protected <B extends DaoHerana> B belongsTo(DaoRelation<? extends DaoHerana, B> relation, Connection con) {
        if (belongsToValues.containsKey(relation.getRelationName())) {
            return (B) belongsToValues.get(relation.getRelationName());
        }
        return belongsToInstance(relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(), con);
    }

    /**
     * Bulk loader for eager loading: it loads all target rows once, then builds a fresh list of
     * matches for each instance, so the condition runs instances times rows. Example: 3 owners and
     * 10 targets run the condition 30 times over one query for the target rows.
     */
    private static <B extends DaoHerana> void hasManyStatic(DaoHerana[] instances, Class<B> classe,
            DaoCondition<DaoHerana, B> daoCondition, String relationName, Connection con) {
        ArrayList okTs = null;
        DaoHerana daoTest;
        try {
            daoTest = classe.getConstructor().newInstance();
        } catch (Exception err) {
            throw new RuntimeException(err.getMessage());
        }
        DaoHerana[] datas = daoTest.getAll(con);
        for (DaoHerana instance : instances) {
            okTs = new ArrayList();
            for (DaoHerana t : datas) {
                if (daoCondition.run(instance, t))
                    okTs.add(t);
            }
            instance.hasManyValues.put(relationName, okTs);
        }
    }

    /**
     * Stores for each instance the first matching target, or null when none matches, so every
     * instance gets an entry and its later belongsTo calls never query.
     */
    private static <B extends DaoHerana> void belongsToStatic(DaoHerana[] instances, Class<B> classe,
            DaoCondition<DaoHerana, B> daoCondition, String relationName, Connection con) {
        DaoHerana okT = null;
        DaoHerana daoTest;
        try {
            daoTest = classe.getConstructor().newInstance();
        } catch (Exception err) {
            throw new RuntimeException(err.getMessage());
        }
        DaoHerana[] datas = daoTest.getAll(con);
        for (DaoHerana instance : instances) {
            okT = null;
            for (DaoHerana t : datas) {
                if (daoCondition.run(instance, t)) {
                    okT = t;
                    break;
                }
            }
            instance.belongsToValues.put(relationName, okT);
        }
    }

    /**
     * With a primary key, deletes by that single column; without one, matches on every column
     * value of this object. A null primary-key value makes Map.of throw, and that failure, like
     * any other here, is printed and rethrown as RuntimeException.
     */
    public void delete(Connection con) {
        try {
            Field pk = getPK();
            Reflect ref = new Reflect();
            if (pk != null) {
                pk.setAccessible(true);
                delete(Map.of(ref.getColonneName(pk), pk.get(this)), con);
            } else {
                Field[] cols = ref.getColonnes(this);
                HashMap<String, Object> map = new HashMap();
                for (Field col : cols) {
                    col.setAccessible(true);
                    map.put(ref.getColonneName(col), col.get(this));
                }
                delete(map, con);
            }
        } catch (Exception err) {
            err.printStackTrace();
            throw new RuntimeException(err.getMessage());
        }
    }

    /**
     * A null or empty map adds no WHERE clause, so every row of the table is deleted. The keys are
     * copied into a list once so that the condition text and the bound values follow the same
     * order.
     */
    public void delete(Map<String, Object> valuesMap, Connection con) throws SQLException {
        String query = "DELETE FROM " + new Reflect().getTableName(this);
        PreparedStatement pstmt;
        if (valuesMap != null && valuesMap.size() > 0) {
            query += " WHERE ";
            ArrayList values = new ArrayList();
            ArrayList<String> keys = new ArrayList(valuesMap.keySet());
            query += DbUtils.makeWhereCondition(keys);
            for (String key : keys) {
                values.add(valuesMap.get(key));
            }

            pstmt = DbUtils.getStatement(query, values, con);
        } else {
            pstmt = DbUtils.getStatement(query, List.of(), con);
        }
        // The existing statement is used as the resource, so it is closed after the update even
        // when the update fails.
        try (pstmt) {
            pstmt.executeUpdate();
        }
    }

    /**
     * Requires a primary-key column, else throws; selects by that column and returns the first
     * result, or null when there is none. eagerLoads must not be null, since query passes it to
     * Arrays.asList.
     */
    public <T extends DaoHerana> T find(Object value, String[] eagerLoads, Connection connection)
            throws SQLException {
        Reflect reflect = new Reflect();

        Field pk = this.getPK();
        if (pk == null)
            throw new RuntimeException("No primary-key, cannot search by id");

        DaoHerana[] instances = this.select(Map.of(reflect.getColonneName(pk), value), eagerLoads, connection);
        if (instances.length <= 0)
            return null;
        return (T) instances[0];
    }

    /**
     * Setters are found with getDeclaredMethod on the runtime class, so they must be declared
     * there and take exactly the field's type. ResultSet getters are named "get" plus the
     * formatted simple type name and take the column label. A column that fails is printed and
     * rethrown.
     */
    private <T extends DaoHerana> T[] fromResultSet(ResultSet res) throws SQLException {
        List<Object> instances = new ArrayList();

        Doc doc = new Doc();
        Reflect reflect = new Reflect();
        Field[] cols = reflect.getColonnes(this);

        // Each row gets a new instance from the no-argument constructor; zero rows give an empty
        // array.
        while (res.next()) {
            // construct instance
            Object instance = null;
            try {
                instance = this.getClass().getConstructor().newInstance();
            } catch (Exception err) {
                err.printStackTrace();
                throw new RuntimeException(err.getClass() + " - " + err.getMessage());
            }

            // Columns are filled in getColonnes order; the first failing column aborts the whole
            // read.
            for (Field col : cols) {
                Method setter = null;
                Method getter = null;
                try {
                    setter = this.getClass().getDeclaredMethod("set" + doc.majFormat(col.getName()),
                            col.getType());
                    getter = res.getClass().getDeclaredMethod("get" + doc.majFormat(col.getType().getSimpleName()),
                            String.class);
                    setter.invoke(instance, getter.invoke(res, reflect.getColonneName(col)));
                } catch (Exception err) {
                    err.printStackTrace();
                    throw new RuntimeException(err.getClass() + " - " + err.getMessage());
                }
            }
            instances.add(instance);
        }

        return castToArray(instances);

    }

    public <T extends DaoHerana> T[] query(String query, Object[] values, String[] eagerLoads, Connection con) {
        // The statement and result set are closed when the try ends, after rows are mapped and
        // eager loads have run. values must not be null. Only SQLException is caught here;
        // reflection failures from fromResultSet pass through as RuntimeException.
        try (PreparedStatement pstmt = DbUtils.getStatement(query, Arrays.asList(values), con);
                ResultSet res = pstmt.executeQuery()) {
            DaoHerana[] instances = fromResultSet(res);
            // Instance defaults come first and per-call names are appended; duplicates are
            // harmless because loadEagerLoads iterates relations.
            ArrayList<String> allEagerLoads = new ArrayList(this.eagerLoads);
            allEagerLoads.addAll(Arrays.asList(eagerLoads));
            loadEagerLoads(allEagerLoads, instances, con);
            return (T[]) instances;
        } catch (SQLException err) {
            err.printStackTrace();
            throw new RuntimeException(err.getMessage());
        }
    }

    /**
     * Adds a WHERE clause built by DbUtils from the map's keys and binds the values in that same
     * key order; a null or empty map selects all rows. A filtered query's text is printed to
     * standard output.
     */
    public <T extends DaoHerana> T[] select(Map<String, Object> valuesMap, String[] eagerLoads, Connection con) {
        String query = "SELECT * FROM " + new Reflect().getTableName(this);
        if (valuesMap != null && valuesMap.entrySet().size() != 0) {
            query += " WHERE ";
            ArrayList<String> keys = new ArrayList(valuesMap.keySet());
            query += DbUtils.makeWhereCondition(keys);
            System.out.println(query);
            ArrayList values = new ArrayList();
            for (String string : keys) {
                values.add(valuesMap.get(string));
            }
            return query(query, values.toArray(), eagerLoads, con);
        } else {
            return query(query, new Object[] {}, eagerLoads, con);
        }
    }

    /**
     * Returns the first column that Reflect reports as primary key, or null; find rejects null,
     * and delete then matches on all columns.
     */
    protected Field getPK() {
        Reflect ref = new Reflect();
        for (Field col : ref.getColonnes(this)) {
            if (ref.isPK(col)) {
                return col;
            }
        }
        return null;
    }
}
