/*
 * Checks DaoHerana's reads, deletes and relation loading against the rows Example.open seeds:
 * three depts, four emps and three projects, with emp 4 and project Orphan pointing at depts that
 * do not exist. Each test opens its own connection to the H2 in-memory database "test", which H2
 * drops when its last connection closes, so every test starts from the same rows.
 */
package mg.daoherana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mg.daoherana.example.Dept;
import mg.daoherana.example.Emp;
import mg.daoherana.example.Example;
import mg.daoherana.example.Project;

class DaoHeranaTest {
    /**
     * Empty eager-load list, so find, select and query load no relations.
     */
    private static final String[] NONE = {};
    private Connection con;

    @BeforeEach
    void open() throws Exception {
        con = Example.open("test");
    }

    @AfterEach
    void close() throws SQLException {
        con.close();
    }

    private void clear(String table) throws SQLException {
        con.createStatement().executeUpdate("DELETE FROM " + table);
    }

    @Test
    void getAllMapsEveryRowThroughTableColumnAndClassNames() throws SQLException {
        List<Statement> statements = new ArrayList<>();
        // Forwards every call to the real connection and records each Statement it returns, so the
        // test can count and inspect them.
        Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement statement)
                        statements.add(statement);
                    return result;
                });
        assertEquals(3, new Dept().getAll(watched).length);
        // One getAll must open exactly one statement and close it before returning.
        assertEquals(1, statements.size());
        assertTrue(statements.get(0).isClosed());
        assertEquals("[Dept[1, Sales], Dept[2, Research], Dept[3, Empty]]", Arrays.toString(new Dept().getAll(con)));
        // Project has no @Table, so its rows come from table Project, and its dept_id column
        // reaches field deptId through @Column(name).
        assertEquals("[Project[Atlas, dept 1], Project[Beacon, dept 2], Project[Orphan, dept 7]]",
                Arrays.toString(new Project().getAll(con)));
    }

    @Test
    void selectKeepsRowsMatchingEveryValue() {
        // Both entries must match: dept_id 1 alone gives Rado and Fara, and name Fara narrows that
        // to emp 2.
        Emp[] emps = new Emp().select(Map.of("dept_id", 1, "name", "Fara"), NONE, con);
        assertEquals("[Emp[2, Fara, dept 1]]", Arrays.toString(emps));
    }

    @Test
    void findByPrimaryKey() throws SQLException {
        assertEquals("Emp[3, Hery, dept 2]", new Emp().find(3, NONE, con).toString());
        assertNull(new Emp().find(99, NONE, con));
        // Project declares no primary key, so find by key is expected to fail.
        assertThrows(RuntimeException.class, () -> new Project().find("Atlas", NONE, con));
    }

    @Test
    void queryRunsGivenSqlWithParameters() {
        Emp[] emps = new Emp().query("SELECT * FROM emp WHERE id > ? AND dept_id < ?", new Object[] {1, 5}, NONE, con);
        assertEquals("[Emp[2, Fara, dept 1], Emp[3, Hery, dept 2]]", Arrays.toString(emps));
        // Rows 2 and 3 pass both conditions, while emp 4 fails dept_id < 5; a result without the
        // dept_id column is expected to throw.
        assertThrows(RuntimeException.class, () -> new Emp().query("SELECT id, name FROM emp", new Object[] {}, NONE, con));
    }

    @Test
    void deleteThisRowByPrimaryKeyOrByAllColumns() {
        Emp emp = new Emp();
        emp.setId(2);
        // Only the key is set (name null, deptId 0), so the delete must match on id alone.
        emp.delete(con);
        assertEquals("[Emp[1, Rado, dept 1], Emp[3, Hery, dept 2], Emp[4, Lova, dept 9]]",
                Arrays.toString(new Emp().getAll(con)));
        Project project = new Project();
        project.setName("Beacon");
        project.setDeptId(1);
        // With no primary key the delete matches every column, so Beacon with dept 1 matches no
        // row; nothing is removed until deptId is 2.
        project.delete(con);
        assertEquals(3, new Project().getAll(con).length);
        project.setDeptId(2);
        project.delete(con);
        assertEquals("[Project[Atlas, dept 1], Project[Orphan, dept 7]]", Arrays.toString(new Project().getAll(con)));
    }

    @Test
    void deleteByMapAndNullOrEmptyMapDeletesAll() throws SQLException {
        new Emp().delete(Map.of("dept_id", 1), con);
        assertEquals("[Emp[3, Hery, dept 2], Emp[4, Lova, dept 9]]", Arrays.toString(new Emp().getAll(con)));
        // An empty map and null both mean no condition and remove every row.
        new Emp().delete(Map.of(), con);
        assertEquals(0, new Emp().getAll(con).length);
        new Dept().delete(null, con);
        assertEquals(0, new Dept().getAll(con).length);
    }

    @Test
    void hasManyIsKeptPerInstanceAndUnknownNameThrows() throws SQLException {
        Dept dept = new Dept().find(1, NONE, con);
        assertEquals("[Emp[1, Rado, dept 1], Emp[2, Fara, dept 1]]", dept.getEmps(con).toString());
        clear("emp");
        // The same instance still returns two emps after the table is emptied, so the list is kept
        // per instance; a newly found dept queries again and gets none.
        assertEquals(2, dept.getEmps(con).size());
        assertEquals(0, new Dept().<Dept>find(1, NONE, con).getEmps(con).size());
        assertThrows(RuntimeException.class, () -> dept.hasMany("nope", con));
        assertThrows(RuntimeException.class, () -> dept.belongsTo("nope", con));
    }

    @Test
    void belongsToGivesTheParentOrKeepsNull() throws SQLException {
        assertEquals("Dept[2, Research]", new Emp().<Emp>find(3, NONE, con).getDept(con).toString());
        Emp orphan = new Emp().find(4, NONE, con);
        // Emp 4 points at dept 9, which is absent, so the result is null; after dept 9 is inserted
        // the same instance still gives null, so the null is kept too.
        assertNull(orphan.getDept(con));
        con.createStatement().executeUpdate("INSERT INTO dept VALUES (9, 'Late')");
        assertNull(orphan.getDept(con));
    }

    @Test
    void eagerLoadsAreKeptForEveryInstanceAndUnknownNamesIgnored() throws SQLException {
        // The unknown eager-load name is ignored rather than thrown.
        Dept[] depts = new Dept().getAll(new String[] {"emps", "unknown"}, con);
        Project[] projects = new Project().getAll(con);
        Dept withSetter = new Dept();
        // Eager loads set on the instance that calls find carry over to the instance it returns.
        withSetter.setEagerLoads(new ArrayList<>(List.of("emps")));
        Dept research = withSetter.find(2, NONE, con);
        clear("emp");
        clear("dept");
        // Both tables were emptied, so these lists must have been loaded during getAll and find;
        // dept 3 has no emps.
        assertEquals("[[Emp[1, Rado, dept 1], Emp[2, Fara, dept 1]], [Emp[3, Hery, dept 2]], []]",
                Arrays.toString(Arrays.stream(depts).map(dept -> dept.getEmps(con)).toArray()));
        assertEquals("[Emp[3, Hery, dept 2]]", research.getEmps(con).toString());
        assertEquals("Dept[1, Sales]", projects[0].getDept(con).toString());
        // Project's @EagerLoad loads dept without being asked, and Orphan's dept 7 does not exist,
        // so it stays null.
        assertNull(projects[2].getDept(con));
    }
}
