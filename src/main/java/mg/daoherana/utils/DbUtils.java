package mg.daoherana.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class DbUtils {
    /**
     * "k1 = ? AND k2 = ?", in the list's order.
     */
    public static String makeWhereCondition(List<String> keys) {
        return String.join(" AND ", keys.stream().map(key -> key + " = ?").toList());
    }

    /**
     * Prepares the query and sets each value in order.
     */
    public static PreparedStatement getStatement(String query, List<Object> values, Connection con)
            throws SQLException {
        PreparedStatement pstmt = con.prepareStatement(query);
        for (int i = 0; i < values.size(); i++) {
            pstmt.setObject(i + 1, values.get(i));
        }
        return pstmt;
    }
}
