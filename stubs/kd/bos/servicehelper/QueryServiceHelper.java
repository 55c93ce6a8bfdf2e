/*
 * Stand-in for the platform's query service: selects the given field paths from the view named
 * after the entity. Only the "in" filter is served, as = ANY over an array parameter.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String> aliases = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            columns.add('"' + words[0] + '"');
            aliases.add(words[words.length - 1].toLowerCase());
        }
        List<String> conditions = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters) {
            // Every filter becomes = ANY over its value as a collection, whatever its op; the
            // platform's QueryServiceHelper applies each filter's own operator.
            conditions.add('"' + filter.property + "\" = ANY(?)");
            params.add(((Collection<?>) filter.value).toArray());
        }
        String sql = "select " + String.join(", ", columns) + " from " + entity
                + (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions))
                + (orderBy == null ? "" : " order by " + orderBy);
        return DB.query(DBRoute.permission, sql, params.toArray(), r -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            while (r.next()) {
                DynamicObject row = new DynamicObject();
                for (int i = 0; i < aliases.size(); i++) {
                    row.put(aliases.get(i), r.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        });
    }
}
