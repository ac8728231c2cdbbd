/*
 * Maps an Occurrence's single date field onto a row of a Realm table and builds such rows from
 * JSON or from another Occurrence. validateTable must run before any accessor, because it alone
 * fills the static column index that every getter and setter reads. The JSON readers and copy all
 * create an empty row first and then fill it through the overridden setter.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvitro.flagapp.Occurrence;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A proxy whose date lives in one row of the class_Occurrence table. Dates in JSON are
 * milliseconds since the epoch.
 */
public class OccurrenceRealmProxy extends Occurrence
    implements RealmObjectProxy {

    /**
     * Each accessor first asks the Realm whether it can still be used, then reads or writes the
     * column at INDEX_DATE of this proxy's row.
     */
    @Override
    public Date getDate() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(INDEX_DATE);
    }

    @Override
    public void setDate(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_DATE, value);
    }

    /**
     * Adds the date column only when the table is new; an existing table comes back unchanged, and
     * any mismatch in it is left for validateTable to report.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_Occurrence")) {
            table = transaction.getTable("class_Occurrence");
            table.addColumn(ColumnType.DATE, "date");
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_Occurrence");
        }
        return table;
    }

    /**
     * Fails unless the table exists, has exactly one column, and that column is named date and is
     * of DATE type; getColumnIndex gives -1 for a missing name.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Occurrence")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Occurrence class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Occurrence");
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        INDEX_DATE = table.getColumnIndex("date");
        if (INDEX_DATE == -1 || table.getColumnType(INDEX_DATE) != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'date'");
        }
    }

    /**
     * A key that is absent or JSON null leaves the new row's date as created; a present value is
     * taken as milliseconds, so 1000 is one second past the epoch.
     */
    public static Occurrence createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Occurrence obj = realm.createObject(Occurrence.class);
        if (!json.isNull("date")) {
            obj.setDate(new Date(json.getLong("date")));
        }
        return obj;
    }

    /**
     * Every name other than date, and a null date, is consumed with skipValue so the reader stays
     * on the next name. The row exists before reading starts, so an IOException part way leaves it
     * in the Realm.
     */
    public static Occurrence createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Occurrence obj = realm.createObject(Occurrence.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("date") && reader.peek() != JsonToken.NULL) {
                obj.setDate(new Date(reader.nextLong()));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static Occurrence copyOrUpdate(Realm realm, Occurrence object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already in a Realm with the same file path is returned as is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Records the source object against its new proxy in cache before copying the field.
     */
    public static Occurrence copy(Realm realm, Occurrence newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Occurrence realmObject = realm.createObject(Occurrence.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A null date is stored as the epoch, as a new row holds.
        realmObject.setDate(newObject.getDate() != null ? newObject.getDate() : new Date(0));
        return realmObject;
    }

    private static long INDEX_DATE;
}
