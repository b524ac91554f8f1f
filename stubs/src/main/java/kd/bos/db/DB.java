// Stand-in of the host platform: runs SQL on an in-memory H2 database per route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;

public class DB {
    /** The platform's own table of entity designs, on the meta route from its first use. */
    private static final String META_TABLES =
        ";INIT=CREATE TABLE IF NOT EXISTS T_META_ENTITYDESIGN (fnumber varchar(50), fparentid varchar(50))";

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1"
            + ("meta".equals(route.getRouteKey()) ? META_TABLES : ""));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        try (Connection connection = connect(route); ResultSet result = connection.createStatement().executeQuery(sql)) {
            List<Row> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    values.put(result.getMetaData().getColumnLabel(i).toLowerCase(), result.getObject(i));
                }
                rows.add(field -> values.get(field.toLowerCase()));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** Host side: runs a statement with its parameters, as the platform fills its own tables. */
    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = connect(route); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
