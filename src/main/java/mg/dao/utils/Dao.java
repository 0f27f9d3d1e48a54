package mg.dao.utils;

/**
 * Superclass of DaoHerana; it holds no members.
 */
public class Dao {
}
