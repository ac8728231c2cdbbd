/*
 * Stand-in for Realm's io.realm.internal.Row: one row of a Table, its values held in memory.
 */
package io.realm.internal;

import java.util.Date;

public class Row {
    private final Table _table;
    private final long _index;
    private final Object[] _values;
    private boolean _attached = true;

    Row(Table table, long index) {
        _table = table;
        _index = index;
        _values = new Object[(int) table.getColumnCount()];
        for (int i = 0; i < _values.length; i++) {
            switch (table.getColumnType(i)) {
                case INTEGER:
                    _values[i] = 0L;
                    break;
                case STRING:
                    _values[i] = "";
                    break;
                case DATE:
                    _values[i] = new Date(0);
                    break;
                case LINK_LIST:
                    _values[i] = new LinkView(table.getLinkTarget(i));
                    break;
            }
        }
    }

    public Table getTable() {
        return _table;
    }

    public long getIndex() {
        return _index;
    }

    /** False once the row has been deleted. */
    public boolean isAttached() {
        return _attached;
    }

    void detach() {
        _attached = false;
    }

    /**
     * Values stay readable and writable after detach(), and the setters accept any value without
     * checking the column's type, unlike Realm, whose row accessors throw on a deleted row or a
     * mismatched column type.
     */
    public Object getValue(long columnIndex) {
        return _values[(int) columnIndex];
    }

    public long getLong(long columnIndex) {
        return (Long) _values[(int) columnIndex];
    }

    public void setLong(long columnIndex, long value) {
        _values[(int) columnIndex] = value;
    }

    public String getString(long columnIndex) {
        return (String) _values[(int) columnIndex];
    }

    public void setString(long columnIndex, String value) {
        _values[(int) columnIndex] = value;
    }

    public Date getDate(long columnIndex) {
        return (Date) _values[(int) columnIndex];
    }

    public void setDate(long columnIndex, Date value) {
        _values[(int) columnIndex] = value;
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) _values[(int) columnIndex];
    }
}
