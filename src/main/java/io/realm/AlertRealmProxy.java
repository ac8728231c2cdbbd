/*
 * Maps the Alert model onto one row of a Realm table, so that its getters and setters read and
 * write database columns instead of Java fields. initTable creates the "class_Alert" table with
 * six scalar columns and two link-list columns, creating the State and Occurrence tables first
 * when they are absent. validateTable checks an existing table against that layout and fills the
 * static column indices, so it must run before any accessor is used. JSON import (tree or stream)
 * and copy/update each build a managed row and hand list items to StateRealmProxy and
 * OccurrenceRealmProxy, sharing a cache map during a copy. equals and hashCode identify an object
 * by Realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvitro.flagapp.Alert;
import com.fenvitro.flagapp.Occurrence;
import com.fenvitro.flagapp.State;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy subclass returned by realm.createObject(Alert.class); copy casts that result to
 * RealmObjectProxy, so every Alert the factory methods below create is one of these, bound to a
 * row through the realm and row fields.
 */
public class AlertRealmProxy extends Alert
    implements RealmObjectProxy {

    @Override
    public int getAlertId() {
        // Each scalar accessor first asks the Realm to check that it is still usable, so access
        // through a closed or unusable Realm fails before the row is read.
        realm.checkIfValid();
        // The int field lives in a 64-bit INTEGER column; the cast keeps only the low 32 bits, so
        // a stored 4294967297 would read back as 1.
        return (int) row.getLong(INDEX_ALERTID);
    }

    @Override
    public void setAlertId(int value) {
        realm.checkIfValid();
        // The int is widened to long for the INTEGER column, so every int value round-trips
        // exactly through getAlertId.
        row.setLong(INDEX_ALERTID, value);
    }

    @Override
    public String getTitle() {
        realm.checkIfValid();
        // The string comes straight from the column on every call, so a write made through another
        // proxy for the same row is seen at once.
        return row.getString(INDEX_TITLE);
    }

    @Override
    public void setTitle(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TITLE, value);
    }

    @Override
    public String getUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_URL);
    }

    @Override
    public void setUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_URL, value);
    }

    @Override
    public String getAlertDescription() {
        realm.checkIfValid();
        return row.getString(INDEX_ALERTDESCRIPTION);
    }

    @Override
    public void setAlertDescription(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ALERTDESCRIPTION, value);
    }

    @Override
    public int getStatus() {
        realm.checkIfValid();
        // Same 64-bit to int narrowing as getAlertId.
        return (int) row.getLong(INDEX_STATUS);
    }

    @Override
    public void setStatus(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_STATUS, value);
    }

    @Override
    public int getType() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_TYPE);
    }

    @Override
    public void setType(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_TYPE, value);
    }

    @Override
    public RealmList<State> getStates() {
        // Each call wraps the live link list of this row in a fresh RealmList, so adds and removes
        // through the returned list change the stored links directly rather than a detached copy.
        return new RealmList<State>(State.class, row.getLinkList(INDEX_STATES), this.realm);
    }

    @Override
    public void setStates(RealmList<State> value) {
        // Only the row index of each element is stored, so every element must already be a managed
        // State with a row in the table this column links to.
        LinkView links = row.getLinkList(INDEX_STATES);
        // A null argument leaves the existing links untouched; a non-null list, even an empty one,
        // replaces them all.
        if (value != null) {
            // Clearing first makes the stored links exactly match the given list in order, e.g.
            // setting [a, b] over [c] leaves [a, b].
            links.clear();
            for (RealmObject linkedObject : value) {
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    @Override
    public RealmList<Occurrence> getOccurrences() {
        // Same live-wrapper behaviour as getStates, over the occurrences link column.
        return new RealmList<Occurrence>(Occurrence.class, row.getLinkList(INDEX_OCCURRENCES), this.realm);
    }

    @Override
    public void setOccurrences(RealmList<Occurrence> value) {
        // Same rules as setStates: null keeps the current links, anything else replaces them in
        // order with the row indices of managed Occurrence objects.
        LinkView links = row.getLinkList(INDEX_OCCURRENCES);
        if (value != null) {
            links.clear();
            for (RealmObject linkedObject : value) {
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    /**
     * Returns the existing table unchanged when it is already there; otherwise it adds columns in
     * the fixed order alertId, title, url, alertDescription, status, type, states, occurrences,
     * which is the same order as FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_Alert")) {
            table = transaction.getTable("class_Alert");
            table.addColumn(ColumnType.INTEGER, "alertId");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "url");
            table.addColumn(ColumnType.STRING, "alertDescription");
            table.addColumn(ColumnType.INTEGER, "status");
            table.addColumn(ColumnType.INTEGER, "type");
            // A link column needs its target table to exist, so the State table is created here on
            // demand before the states column is added.
            if (!transaction.hasTable("class_State")) {
                StateRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "states", transaction.getTable("class_State"));
            // The Occurrence table is created on demand for the same reason, before the
            // occurrences link column.
            if (!transaction.hasTable("class_Occurrence")) {
                OccurrenceRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "occurrences", transaction.getTable("class_Occurrence"));
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_Alert");
        }
        return table;
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch it finds, and as a side effect
     * rebuilds columnIndices and every INDEX_ field, which the accessors depend on.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Alert")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Alert class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Alert");
        // Any count other than 8 fails, including extra columns, e.g. a table with 9 columns is
        // rejected even if all 8 expected fields are present.
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        // Names are mapped to types for positions 0 to 7, so the type checks below go by name and
        // do not depend on column order.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            // getColumnIndex gives -1 for a name that is not in the table, which is turned into a
            // migration error naming the field.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Alert");
            }
            columnIndices.put(fieldName, index);
        }

        // Indices are looked up by name, so the accessors still work if the stored columns are in
        // a different order from the one initTable creates.
        INDEX_ALERTID = table.getColumnIndex("alertId");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_URL = table.getColumnIndex("url");
        INDEX_ALERTDESCRIPTION = table.getColumnIndex("alertDescription");
        INDEX_STATUS = table.getColumnIndex("status");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_STATES = table.getColumnIndex("states");
        INDEX_OCCURRENCES = table.getColumnIndex("occurrences");

        // Each field is checked for presence and then for its column type: int fields must be
        // INTEGER, String fields STRING and list fields LINK_LIST.
        if (!columnTypes.containsKey("alertId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alertId'");
        }
        if (columnTypes.get("alertId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'alertId'");
        }
        if (!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        if (columnTypes.get("title") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'title'");
        }
        if (!columnTypes.containsKey("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url'");
        }
        if (columnTypes.get("url") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'url'");
        }
        if (!columnTypes.containsKey("alertDescription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alertDescription'");
        }
        if (columnTypes.get("alertDescription") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'alertDescription'");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status'");
        }
        if (columnTypes.get("status") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'status'");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type'");
        }
        if (columnTypes.get("type") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'type'");
        }
        if (!columnTypes.containsKey("states")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'states'");
        }
        if (columnTypes.get("states") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'State' for field 'states'");
        }
        // Besides having the LINK_LIST type, the states column must point at the State table
        // itself, so that table has to exist too.
        if (!transaction.hasTable("class_State")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_State' for field 'states'");
        }
        Table table_4 = transaction.getTable("class_State");
        // Compares the table the column links to with the State table, so a link list aimed at any
        // other table is rejected.
        if (!table.getLinkTarget(INDEX_STATES).equals(table_4)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'states': '" + table.getLinkTarget(INDEX_STATES).getName() + "' expected - was '" + table_4.getName() + "'");
        }
        if (!columnTypes.containsKey("occurrences")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'occurrences'");
        }
        if (columnTypes.get("occurrences") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Occurrence' for field 'occurrences'");
        }
        // The same existence and target checks are repeated for the occurrences column against the
        // Occurrence table.
        if (!transaction.hasTable("class_Occurrence")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Occurrence' for field 'occurrences'");
        }
        Table table_5 = transaction.getTable("class_Occurrence");
        if (!table.getLinkTarget(INDEX_OCCURRENCES).equals(table_5)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'occurrences': '" + table.getLinkTarget(INDEX_OCCURRENCES).getName() + "' expected - was '" + table_5.getName() + "'");
        }
    }

    public static String getTableName() {
        return "class_Alert";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by the latest validateTable call; it stays null until validateTable
     * has run once.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Always creates a new row and sets only the keys that are present and not JSON null, since
     * org.json isNull is true for missing keys too; other fields keep the values the new row
     * starts with. A non-numeric alertId or status makes getInt throw JSONException. The update
     * flag is only passed on to the nested State and Occurrence calls.
     */
    public static Alert createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Alert obj = realm.createObject(Alert.class);
        if (!json.isNull("alertId")) {
            obj.setAlertId(json.getInt("alertId"));
        }
        if (!json.isNull("title")) {
            obj.setTitle(json.getString("title"));
        }
        if (!json.isNull("url")) {
            obj.setUrl(json.getString("url"));
        }
        if (!json.isNull("alertDescription")) {
            obj.setAlertDescription(json.getString("alertDescription"));
        }
        if (!json.isNull("status")) {
            obj.setStatus(json.getInt("status"));
        }
        if (!json.isNull("type")) {
            obj.setType(json.getInt("type"));
        }
        if (!json.isNull("states")) {
            // Each array element becomes a State through StateRealmProxy and is appended in array
            // order, so a two-element array yields a two-item list.
            obj.getStates().clear();
            JSONArray array = json.getJSONArray("states");
            for (int i = 0; i < array.length(); i++) {
                State item = StateRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getStates().add(item);
            }
        }
        if (!json.isNull("occurrences")) {
            // Occurrences are built the same way, one OccurrenceRealmProxy call per array element,
            // appended in order.
            obj.getOccurrences().clear();
            JSONArray array = json.getJSONArray("occurrences");
            for (int i = 0; i < array.length(); i++) {
                Occurrence item = OccurrenceRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getOccurrences().add(item);
            }
        }
        return obj;
    }

    /**
     * The reader must be positioned at the start of a JSON object; the method consumes everything
     * up to and including its closing brace. Keys are handled as they arrive, so for a repeated
     * key the last scalar value wins, while a repeated list key appends more items to the list.
     */
    public static Alert createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Alert obj = realm.createObject(Alert.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The peek guard sends an explicit null to the final else branch, where skipValue
            // consumes it and the field keeps its current value.
            if (name.equals("alertId") && reader.peek() != JsonToken.NULL) {
                obj.setAlertId(reader.nextInt());
            } else if (name.equals("title") && reader.peek() != JsonToken.NULL) {
                obj.setTitle(reader.nextString());
            } else if (name.equals("url") && reader.peek() != JsonToken.NULL) {
                obj.setUrl(reader.nextString());
            } else if (name.equals("alertDescription") && reader.peek() != JsonToken.NULL) {
                obj.setAlertDescription(reader.nextString());
            } else if (name.equals("status") && reader.peek() != JsonToken.NULL) {
                obj.setStatus(reader.nextInt());
            } else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                obj.setType(reader.nextInt());
            } else if (name.equals("states") && reader.peek() != JsonToken.NULL) {
                // Each nested State parser must consume exactly one object, so hasNext stays
                // accurate until the array ends.
                reader.beginArray();
                while (reader.hasNext()) {
                    State item = StateRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getStates().add(item);
                }
                reader.endArray();
            } else if (name.equals("occurrences") && reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Occurrence item = OccurrenceRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getOccurrences().add(item);
                }
                reader.endArray();
            } else {
                // Unknown fields and null values are skipped
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a Realm with the same path is returned as it is; an object with no
     * Realm, or one from a Realm with another path, is copied into this Realm.
     */
    public static Alert copyOrUpdate(Realm realm, Alert object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always creates a new row, even when update is true; the flag is only passed on to the nested
     * copies.
     */
    public static Alert copy(Realm realm, Alert newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Alert realmObject = realm.createObject(Alert.class);
        // The source is put in the cache before the lists are walked, so a cache lookup of
        // newObject during the nested copies returns this new row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setAlertId(newObject.getAlertId());
        // A null title, url or description becomes an empty string in the copy rather than null.
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setUrl(newObject.getUrl() != null ? newObject.getUrl() : "");
        realmObject.setAlertDescription(newObject.getAlertDescription() != null ? newObject.getAlertDescription() : "");
        realmObject.setStatus(newObject.getStatus());
        realmObject.setType(newObject.getType());

        RealmList<State> statesList = newObject.getStates();
        // A null source list leaves the new row's list empty.
        if (statesList != null) {
            RealmList<State> statesRealmList = realmObject.getStates();
            for (int i = 0; i < statesList.size(); i++) {
                State statesItem = statesList.get(i);
                State cachestates = (State) cache.get(statesItem);
                // An item already in the cache is linked to the row made for it earlier in this
                // pass instead of being copied again; otherwise StateRealmProxy decides whether to
                // reuse or copy it.
                if (cachestates != null) {
                    statesRealmList.add(cachestates);
                } else {
                    statesRealmList.add(StateRealmProxy.copyOrUpdate(realm, statesList.get(i), update, cache));
                }
            }
        }

        RealmList<Occurrence> occurrencesList = newObject.getOccurrences();
        if (occurrencesList != null) {
            // Occurrences follow the same cache-then-copyOrUpdate rule as states, keeping the
            // source order.
            RealmList<Occurrence> occurrencesRealmList = realmObject.getOccurrences();
            for (int i = 0; i < occurrencesList.size(); i++) {
                Occurrence occurrencesItem = occurrencesList.get(i);
                Occurrence cacheoccurrences = (Occurrence) cache.get(occurrencesItem);
                if (cacheoccurrences != null) {
                    occurrencesRealmList.add(cacheoccurrences);
                } else {
                    occurrencesRealmList.add(OccurrenceRealmProxy.copyOrUpdate(realm, occurrencesList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every scalar column of an existing managed row with newObject's values, with null
     * strings stored as empty strings as in copy.
     */
    static Alert update(Realm realm, Alert realmObject, Alert newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setAlertId(newObject.getAlertId());
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setUrl(newObject.getUrl() != null ? newObject.getUrl() : "");
        realmObject.setAlertDescription(newObject.getAlertDescription() != null ? newObject.getAlertDescription() : "");
        realmObject.setStatus(newObject.getStatus());
        realmObject.setType(newObject.getType());
        RealmList<State> statesList = newObject.getStates();
        RealmList<State> statesRealmList = realmObject.getStates();
        // The list is cleared before it is rebuilt, so the result mirrors newObject's list in
        // order, and a null source list leaves it empty.
        statesRealmList.clear();
        if (statesList != null) {
            for (int i = 0; i < statesList.size(); i++) {
                State statesItem = statesList.get(i);
                State cachestates = (State) cache.get(statesItem);
                if (cachestates != null) {
                    statesRealmList.add(cachestates);
                } else {
                    // Unlike in copy, nested items are always handed on with update set to true.
                    statesRealmList.add(StateRealmProxy.copyOrUpdate(realm, statesList.get(i), true, cache));
                }
            }
        }
        RealmList<Occurrence> occurrencesList = newObject.getOccurrences();
        RealmList<Occurrence> occurrencesRealmList = realmObject.getOccurrences();
        occurrencesRealmList.clear();
        if (occurrencesList != null) {
            for (int i = 0; i < occurrencesList.size(); i++) {
                Occurrence occurrencesItem = occurrencesList.get(i);
                Occurrence cacheoccurrences = (Occurrence) cache.get(occurrencesItem);
                if (cacheoccurrences != null) {
                    occurrencesRealmList.add(cacheoccurrences);
                } else {
                    occurrencesRealmList.add(OccurrenceRealmProxy.copyOrUpdate(realm, occurrencesList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy whose row is no longer valid is not read at all, which avoids calling the
        // getters on it.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Alert = [");
        stringBuilder.append("{alertId:");
        stringBuilder.append(getAlertId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alertDescription:");
        stringBuilder.append(getAlertDescription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{states:");
        // Lists are shown only by size, e.g. "{states:RealmList<State>[2]}" for two linked states,
        // so their items are never loaded here.
        stringBuilder.append("RealmList<State>[").append(getStates().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{occurrences:");
        stringBuilder.append("RealmList<Occurrence>[").append(getOccurrences().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the same three values that equals compares, so two proxies for the same row
     * always share a hash code.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded by XOR of its high and low halves; for row 5 the term is
        // simply 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a plain Alert never equals a proxy, even one with the
        // same field values.
        if (o == null || getClass() != o.getClass()) return false;

        AlertRealmProxy aAlert = (AlertRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAlert.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAlert.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same Realm path, same table name and same row index means both proxies point at the same
        // stored row, whatever their field values.
        if (row.getIndex() != aAlert.row.getIndex()) return false;

        return true;
    }

    /**
     * Column positions are shared by every instance of this class; they hold 0 until validateTable
     * sets them, and each later call overwrites them.
     */
    private static long INDEX_ALERTID;
    private static long INDEX_TITLE;
    private static long INDEX_URL;
    private static long INDEX_ALERTDESCRIPTION;
    private static long INDEX_STATUS;
    private static long INDEX_TYPE;
    private static long INDEX_STATES;
    private static long INDEX_OCCURRENCES;
    /**
     * The fixed, unmodifiable field order used by getFieldNames, matching the column order that
     * initTable creates.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("alertId");
        fieldNames.add("title");
        fieldNames.add("url");
        fieldNames.add("alertDescription");
        fieldNames.add("status");
        fieldNames.add("type");
        fieldNames.add("states");
        fieldNames.add("occurrences");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index, rebuilt by each validateTable call and null before the first
     * one.
     */
    private static Map<String, Long> columnIndices;
}
