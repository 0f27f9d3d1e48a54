/*
 * Child model for the tests: table emp, keyed by id, with column dept_id mapped to deptId and
 * linked back to its Dept by annotation.
 */
package mg.daoherana.example;

import java.sql.Connection;

import mg.dao.annotation.Column;
import mg.dao.annotation.Table;
import mg.daoherana.DaoHerana;
import mg.daoherana.relations.BelongsTo;

@Table(name = "emp")
@BelongsTo(model = Dept.class, parentKeyGetter = "getDeptId", foreignKeyGetter = "getId", relationName = "dept")
public class Emp extends DaoHerana {
    @Column(isPK = true)
    private int id;
    @Column
    private String name;
    @Column(name = "dept_id")
    private int deptId;

    public Emp() {
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getDeptId() {
        return deptId;
    }
    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    /**
     * Loads the Dept whose getId equals this emp's getDeptId, giving null when no such dept
     * exists, as with emp 4 and dept 9.
     */
    public Dept getDept(Connection con) {
        return belongsTo("dept", con);
    }

    @Override
    public String toString() {
        return "Emp[" + id + ", " + name + ", dept " + deptId + "]";
    }
}
