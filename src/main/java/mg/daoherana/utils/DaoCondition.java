/*
 * Single-method interface, usable as a lambda, returning a boolean test over two DaoHerana
 * objects.
 */
package mg.daoherana.utils;

import mg.daoherana.DaoHerana;

@FunctionalInterface
public interface DaoCondition<T extends DaoHerana, U extends DaoHerana> {
    boolean run(DaoHerana t, DaoHerana u);
}
