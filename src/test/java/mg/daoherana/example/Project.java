/*
 * Model whose belongsTo link to Dept comes from a predicate returned by getRelation rather than
 * from annotation getters. Its class-level @EagerLoad makes every query fill that link at load
 * time.
 */
package mg.daoherana.example;

import java.sql.Connection;

import mg.dao.annotation.Column;
import mg.daoherana.DaoHerana;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.utils.DaoRelation;

/**
 * No @Table, so the table is "Project"; no primary key; its relation is declared in code.
 */
@EagerLoad({"dept"})
public class Project extends DaoHerana {
    @Column
    private String name;
    @Column(name = "dept_id")
    private int deptId;

    public Project() {
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    @Override
    protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[] getRelation() {
        // Pairs a project with a dept when deptId equals the dept's id; the name "dept" must match
        // both @EagerLoad and getDept.
        return new DaoRelation[] {new DaoRelation<Project, Dept>(DaoRelation.RelationType.belongsTo, Dept.class,
                (project, dept) -> ((Project) project).deptId == ((Dept) dept).getId(), "dept")};
    }

    public Dept getDept(Connection con) {
        return belongsTo("dept", con);
    }

    @Override
    public String toString() {
        return "Project[" + name + ", dept " + deptId + "]";
    }
}
