/*
 * Maps a State's name and abbreviation onto a row of a Realm table and builds such rows from JSON
 * or from another State. validateTable has to run before any accessor, because it alone fills the
 * two static column indexes they read. Every creating path first adds an empty row and then sets
 * fields through the overridden setters.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvitro.flagapp.State;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A proxy whose fields live in one row of the class_State table.
 */
public class StateRealmProxy extends State
    implements RealmObjectProxy {

    @Override
    public String getName() {
        realm.checkIfValid();
        return row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NAME, value);
    }

    @Override
    public String getAbbrev() {
        realm.checkIfValid();
        return row.getString(INDEX_ABBREV);
    }

    @Override
    public void setAbbrev(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ABBREV, value);
    }

    /**
     * Adds the name and abbrev columns only when the table is absent; otherwise the stored table
     * is returned with no change.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_State")) {
            table = transaction.getTable("class_State");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "abbrev");
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_State");
        }
        return table;
    }

    /**
     * Fails unless the table has exactly two columns and both name and abbrev exist as STRING
     * columns; both indexes are set before either is checked.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_State")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The State class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_State");
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_ABBREV = table.getColumnIndex("abbrev");
        if (INDEX_NAME == -1 || table.getColumnType(INDEX_NAME) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (INDEX_ABBREV == -1 || table.getColumnType(INDEX_ABBREV) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'abbrev'");
        }
    }

    /**
     * Each key is set only when present and not JSON null, so an object holding just a name leaves
     * abbrev as the new row holds it.
     */
    public static State createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        State obj = realm.createObject(State.class);
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("abbrev")) {
            obj.setAbbrev(json.getString("abbrev"));
        }
        return obj;
    }

    /**
     * The else-if chain lets each name be read at most once per entry. A null value, or any name
     * other than name or abbrev, falls through to skipValue so the reader stays aligned. The row
     * exists before the first read.
     */
    public static State createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        State obj = realm.createObject(State.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName(reader.nextString());
            } else if (name.equals("abbrev") && reader.peek() != JsonToken.NULL) {
                obj.setAbbrev(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object with no Realm, or one from a file at another path, is copied; one already in this
     * file is returned unchanged.
     */
    public static State copyOrUpdate(Realm realm, State object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already in a Realm with the same file path is returned as is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Null strings are stored as empty strings, so a State holding only a name gets abbrev "".
     */
    public static State copy(Realm realm, State newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        State realmObject = realm.createObject(State.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setAbbrev(newObject.getAbbrev() != null ? newObject.getAbbrev() : "");
        return realmObject;
    }

    private static long INDEX_NAME;
    private static long INDEX_ABBREV;
}
