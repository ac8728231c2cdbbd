/*
 * Stand-in for Realm's io.realm.RealmResults: a read-only list of the rows a query matched.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm _realm;
    private final Class<E> _clazz;
    private final Table _table;
    private final List<Long> _rows;

    RealmResults(Realm realm, Class<E> clazz, Table table, List<Long> rows) {
        _realm = realm;
        _clazz = clazz;
        _table = table;
        _rows = rows;
    }

    List<Long> rowIndices() {
        return _rows;
    }

    @Override
    public E get(int location) {
        return _realm.get(_clazz, _rows.get(location));
    }

    @Override
    public int size() {
        return _rows.size();
    }

    public E first() {
        return get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(_realm, _clazz, _table, new ArrayList<Long>(_rows));
    }

    /** Sorts these results in place, ascending. */
    public void sort(String fieldName) {
        RealmQuery.sort(_table, _rows, fieldName, true);
    }

    /** Deletes every row of these results from the Realm. */
    @Override
    public void clear() {
        for (Long index : _rows) {
            _table.removeRow(index);
        }
        _rows.clear();
    }
}
