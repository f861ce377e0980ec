package unnamed;

import android.database.DatabaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a selection such as "sdkname='x' AND status='y'" from column names and values; the
 * values are quoted and escaped.
 */
public class WhereClause {

  public static String build(HashMap<String, String> columns) {
    StringBuilder where = new StringBuilder();
    for (Map.Entry<String, String> column : columns.entrySet()) {
      if (where.length() > 0) {
        where.append(" AND ");
      }
      where.append(column.getKey()).append('=');
      DatabaseUtils.appendEscapedSQLString(where, column.getValue());
    }
    return where.toString();
  }
}
