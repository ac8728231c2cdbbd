/*
 * Stand-in for Realm's io.realm.internal.ImplicitTransaction: the tables of one Realm file, held
 * in memory for as long as the process runs.
 */
package io.realm.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {
    private final String _path;
    private final Map<String, Table> _tables = new LinkedHashMap<String, Table>();

    public ImplicitTransaction(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    public boolean hasTable(String name) {
        return _tables.containsKey(name);
    }

    /** Creates the table when it is missing. */
    public Table getTable(String name) {
        Table table = _tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            _tables.put(name, table);
        }
        return table;
    }

    Collection<Table> getTables() {
        return _tables.values();
    }
}
