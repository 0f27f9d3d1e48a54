/*
 * Creates and seeds the in-memory schema the tests share, then in main walks one database through
 * every read, relation and delete call and prints each result. The tables are created before any
 * insert, because insert prepares statements against them. Insert spreads a flat value list over
 * repeated runs of one prepared statement.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

/**
 * Runs each job of DaoHerana once on an in-memory H2 database and prints what comes back.
 */
public class Example {
    public static Connection open(String name) throws Exception {
        // The name keeps callers' databases apart, and H2 discards the data once the last
        // connection to it closes.
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name);
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE dept (id INT PRIMARY KEY, name VARCHAR(50))");
            st.execute("CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(50), dept_id INT)");
            st.execute("CREATE TABLE Project (name VARCHAR(50), dept_id INT)");
        }
        insert(con, "INSERT INTO dept VALUES (?, ?)", 1, "Sales", 2, "Research", 3, "Empty");
        // Emp 4 points at dept 9, which is never inserted, so belongsTo meets a missing parent.
        insert(con, "INSERT INTO emp VALUES (?, ?, ?)", 1, "Rado", 1, 2, "Fara", 1, 3, "Hery", 2, 4, "Lova", 9);
        insert(con, "INSERT INTO Project VALUES (?, ?)", "Atlas", 1, "Beacon", 2, "Orphan", 7);
        return con;
    }

    private static void insert(Connection con, String sql, Object... values) throws Exception {
        try (PreparedStatement pstmt = con.prepareStatement(sql)) {
            // Row width comes from the statement's parameter count, and values must hold a whole
            // number of rows: the dept insert has width 2, so its six values run as three rows.
            int width = pstmt.getParameterMetaData().getParameterCount();
            for (int i = 0; i < values.length; i += width) {
                for (int j = 0; j < width; j++) {
                    pstmt.setObject(j + 1, values[i + j]);
                }
                pstmt.executeUpdate();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        try (Connection con = open("example")) {
            Dept[] depts = new Dept().getAll(con);
            System.out.println("getAll: " + Arrays.toString(depts));
            Emp[] sales = new Emp().select(Map.of("dept_id", 1), new String[] {}, con);
            System.out.println("select dept_id = 1: " + Arrays.toString(sales));
            Emp emp = new Emp().find(3, new String[] {}, con);
            System.out.println("find 3: " + emp + ", find 99: " + new Emp().find(99, new String[] {}, con));
            // Matches emps 3 and 4, so queried[1] is Lova, whose dept 9 is absent and prints as
            // null.
            Emp[] queried = new Emp().query("SELECT * FROM emp WHERE id > ?", new Object[] {2}, new String[] {}, con);
            System.out.println("query id > 2: " + Arrays.toString(queried));
            System.out.println("hasMany emps of " + depts[0] + ": " + depts[0].getEmps(con));
            System.out.println("belongsTo dept of " + emp + ": " + emp.getDept(con)
                    + ", of " + queried[1] + ": " + queried[1].getDept(con));
            Dept[] eager = new Dept().getAll(new String[] {"emps"}, con);
            for (Dept dept : eager) {
                System.out.println("eager emps of " + dept + ": " + dept.getEmps(con));
            }
            for (Project project : new Project().<Project>getAll(con)) {
                System.out.println("eager (@EagerLoad) dept of " + project + ": " + project.getDept(con));
            }
            // Emp 3 is deleted by its key.
            emp.delete(con);
            // Atlas, the first project, has no key, so it is deleted by matching all of its
            // columns.
            new Project().<Project>getAll(con)[0].delete(con);
            System.out.println("delete emp 3 and project Atlas: " + Arrays.toString(new Emp().getAll(con)) + " "
                    + Arrays.toString(new Project().getAll(con)));
            new Emp().delete(Map.of("dept_id", 1), con);
            System.out.println("delete dept_id = 1: " + Arrays.toString(new Emp().getAll(con)));
            // A null map deletes every emp.
            new Emp().delete(null, con);
            System.out.println("delete all: " + Arrays.toString(new Emp().getAll(con)));
        }
    }
}
