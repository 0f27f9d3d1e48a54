/*
 * Parent model for the tests: table dept maps to id, its primary key, and name, and its
 * one-to-many link to Emp is declared by annotation.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.util.ArrayList;

import mg.dao.annotation.Column;
import mg.dao.annotation.Table;
import mg.daoherana.DaoHerana;
import mg.daoherana.relations.HasMany;

@Table(name = "dept")
@HasMany(model = Emp.class, parentKeyGetter = "getId", foreignKeyGetter = "getDeptId", relationName = "emps")
public class Dept extends DaoHerana {
    @Column(isPK = true)
    private int id;
    @Column
    private String name;

    public Dept() {
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Emp> getEmps(Connection con) {
        return hasMany("emps", con);
    }

    @Override
    public String toString() {
        return "Dept[" + id + ", " + name + "]";
    }
}
