/*
 * Stand-in for Realm's io.realm.internal.LinkView: one row's list of links, held as the indices
 * of the target table's rows.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class LinkView {
    private final Table _targetTable;
    private final List<Long> _targetRows = new ArrayList<Long>();

    LinkView(Table targetTable) {
        _targetTable = targetTable;
    }

    public Table getTargetTable() {
        return _targetTable;
    }

    public long size() {
        return _targetRows.size();
    }

    public long getTargetRowIndex(long pos) {
        return _targetRows.get((int) pos);
    }

    public void add(long rowIndex) {
        _targetRows.add(rowIndex);
    }

    public void insert(long pos, long rowIndex) {
        _targetRows.add((int) pos, rowIndex);
    }

    public void set(long pos, long rowIndex) {
        _targetRows.set((int) pos, rowIndex);
    }

    public void clear() {
        _targetRows.clear();
    }

    /** Drops every link to a deleted row of the target table. */
    void removeTarget(long rowIndex) {
        while (_targetRows.remove(Long.valueOf(rowIndex))) {
        }
    }
}
