/*
 * Stand-in for Realm's io.realm.RealmQuery: equalTo conditions joined by "and", or() starting
 * another group, over a given set of rows of one table.
 */
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm _realm;
    private final Class<E> _clazz;
    private final Table _table;
    private final List<Long> _rows;
    /** Any group whose conditions all hold matches a row. */
    private final List<List<Object[]>> _groups = new ArrayList<List<Object[]>>();

    RealmQuery(Realm realm, Class<E> clazz, Table table, List<Long> rows) {
        _realm = realm;
        _clazz = clazz;
        _table = table;
        _rows = rows;
        _groups.add(new ArrayList<Object[]>());
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return condition(fieldName, (long) value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> or() {
        _groups.add(new ArrayList<Object[]>());
        return this;
    }

    /**
     * The list is fixed when made and later writes leave it as it is, where Realm's results update
     * themselves on a thread with a Looper.
     */
    public RealmResults<E> findAll() {
        List<Long> matches = new ArrayList<Long>();
        for (Long index : _rows) {
            if (matches(_table.getRow(index))) {
                matches.add(index);
            }
        }
        return new RealmResults<E>(_realm, _clazz, _table, matches);
    }

    /** Null when no row matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, true);
    }

    public RealmResults<E> findAllSorted(String fieldName, boolean sortAscending) {
        RealmResults<E> results = findAll();
        sort(_table, results.rowIndices(), fieldName, sortAscending);
        return results;
    }

    /**
     * The value's type is not checked against the column, so a String on an int column never
     * matches here, where Realm throws IllegalArgumentException.
     */
    private RealmQuery<E> condition(String fieldName, Object value) {
        _groups.get(_groups.size() - 1).add(new Object[]{column(_table, fieldName), value});
        return this;
    }

    private boolean matches(Row row) {
        for (List<Object[]> group : _groups) {
            boolean all = !group.isEmpty() || _groups.size() == 1;
            for (Object[] condition : group) {
                all = all && row.getValue((Long) condition[0]).equals(condition[1]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    static long column(Table table, String fieldName) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName());
        }
        return column;
    }

    /** Sorts row indices by an int, String or Date column. */
    static void sort(final Table table, List<Long> rows, String fieldName, final boolean sortAscending) {
        final long column = column(table, fieldName);
        Collections.sort(rows, new Comparator<Long>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Long lhs, Long rhs) {
                Comparable<Object> left = (Comparable<Object>) table.getRow(lhs).getValue(column);
                int result = left.compareTo(table.getRow(rhs).getValue(column));
                return sortAscending ? result : -result;
            }
        });
    }
}
