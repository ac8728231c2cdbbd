/*
 * Stand-in for Realm's io.realm.internal.Table: named columns and rows, in memory. A deleted row
 * keeps its index (the other rows' indices never move) and leaves every link list that held it.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private final ImplicitTransaction _transaction;
    private final String _name;
    private final List<String> _columnNames = new ArrayList<String>();
    private final List<ColumnType> _columnTypes = new ArrayList<ColumnType>();
    private final List<Table> _linkTargets = new ArrayList<Table>();
    private final List<Row> _rows = new ArrayList<Row>();

    Table(ImplicitTransaction transaction, String name) {
        _transaction = transaction;
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    public long addColumnLink(ColumnType type, String name, Table target) {
        _columnNames.add(name);
        _columnTypes.add(type);
        _linkTargets.add(target);
        return _columnNames.size() - 1;
    }

    /** The app's tables have no primary key; the name is accepted and nothing more. */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return _columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return _columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return _columnTypes.get((int) columnIndex);
    }

    /** -1 when there is no such column. */
    public long getColumnIndex(String name) {
        return _columnNames.indexOf(name);
    }

    public Table getLinkTarget(long columnIndex) {
        return _linkTargets.get((int) columnIndex);
    }

    public Row addRow() {
        Row row = new Row(this, _rows.size());
        _rows.add(row);
        return row;
    }

    public Row getRow(long index) {
        return _rows.get((int) index);
    }

    /** The indices of the rows that are not deleted, in order. */
    public List<Long> getRowIndices() {
        List<Long> indices = new ArrayList<Long>();
        for (Row row : _rows) {
            if (row.isAttached()) {
                indices.add(row.getIndex());
            }
        }
        return indices;
    }

    public void removeRow(long index) {
        Row removed = _rows.get((int) index);
        removed.detach();
        for (Table table : _transaction.getTables()) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                if (table.getColumnType(column) == ColumnType.LINK_LIST && table.getLinkTarget(column) == this) {
                    for (Row row : table._rows) {
                        row.getLinkList(column).removeTarget(index);
                    }
                }
            }
        }
    }
}
