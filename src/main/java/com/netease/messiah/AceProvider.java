/*
 * Stores int, float and string values keyed by an integer id in one SQLite table and serves them
 * through a ContentProvider under the racing_data URI while the provider is enabled. onCreate
 * builds the database helper and the allowed-column list, and initialize builds the content URI
 * and registers it with the matcher; the setters, query and update rely on both having run. Each
 * setter first makes sure a row with the id exists, caching known ids, then writes one column
 * through update, sharing its checks with outside callers. NotifyAceChange tells observers of the
 * URI to re-read, and the gm methods exercise the whole path.
 */
package com.netease.messiah;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AceProvider extends ContentProvider {
    /**
     * Maps the one content URI to code 1; any other URI gives NO_MATCH and is rejected.
     */
    private static UriMatcher matcher  = new UriMatcher(UriMatcher.NO_MATCH);
    private static DBHelper dbHelper;
    /**
     * Ids known to have a row; once an id is here, later setters skip the database check. It is
     * static and shared by all instances.
     */
    private static Set db_row_ids = new HashSet();
    /**
     * Off by default. While false, query returns null, update returns 0, and the setters and
     * NotifyAceChange return without doing anything.
     */
    private static boolean provider_enable = false;
    private static AceProvider instance = null;
    /**
     * Filled by onCreate; these are the only column names accepted in projections and in update
     * values.
     */
    private static List<String> valid_column_names = new ArrayList();
    private static Uri ace_uri;
    private static String TAG = "AceProvider";

    public void initialize() {
        Log.e(TAG, "AceProvider.initialize()");
        // Only the first call builds the URI and adds it to the matcher, so repeated calls do not
        // register it twice; NativeRegisterClass still runs on every call.
        if (ace_uri == null) {
            String app_package_name = getContext().getPackageName();

            Log.e(TAG, "package_name = " + app_package_name);
            ace_uri = Uri.parse("content://" + app_package_name + ".aceprovider/racing_data");
            matcher.addURI(app_package_name + ".aceprovider", "/racing_data", 1);
        }
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();

    private static class DBHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;
        private static String DATABASE_NAME = "racing_data.sqlite";

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(AceProvider.TAG, "DBHelper.onCreate()");
            // _id is an autoincrement key, but the setters write it explicitly, so the row id
            // equals the caller's kid.
            db.execSQL("create table racing_data(_id integer primary key autoincrement, int_value int, float_value float, string_value varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public static AceProvider getInstance() {
        Log.e(TAG, "AceProvider.getInstance()");
        if (instance == null) {
            Log.e(TAG, "instance is null !!!");

        }
        return instance;
    }

    public AceProvider() {
        Log.e(TAG, "AceProvider.AceProvider() ");
        // The framework constructs the provider, so this makes it reachable through getInstance;
        // onCreate sets it again only if it is still null.
        instance = this;

    }

    private boolean tryInsertNewRow(int id) {
        // Cache hit: the row was found or inserted earlier, so no query is made.
        if (db_row_ids.contains(id)) {
            return true;
        }

        Log.e(TAG, "AceProvider.tryInsertNewRow rowid = " + id);

        SQLiteDatabase rdb = dbHelper.getReadableDatabase();

        Cursor c = rdb.query("racing_data", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);


        // An existing row is added to the cache; the cursor is closed on both paths.
        if (c != null && c.moveToNext()) {
            c.close();
            db_row_ids.add(id);
            return true;
        }
        if (c != null) {
            c.close();
        }

        ContentValues new_values = new ContentValues();
        // The new row holds only _id; the other columns stay empty until the caller's update
        // writes one.
        new_values.put("_id", id);

        long result = rdb.insert("racing_data", null, new_values);
        // insert returns -1 on failure; the id is then not cached, so the next setter for it tries
        // again.
        if (result == -1) {
            Log.e(TAG, "AceProvider.tryInsertNewRow insert new_values Failed!! rowid = " + id);
            return false;
        }

        db_row_ids.add(id);
        return true;
    }


    @Override
    public boolean onCreate() {
        Log.e(TAG, "AceProvider.onCreate()");

        dbHelper = new DBHelper(getContext());

        if (instance == null) {
            instance = this;
        }



        valid_column_names.add("_id");
        valid_column_names.add("int_value");
        valid_column_names.add("float_value");
        valid_column_names.add("string_value");

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Checks run before the database is opened: the enable flag, then the URI, selection and
        // argument shape, then the projection columns.
        if (!provider_enable) {
            Log.e(TAG, "AceProvider.query() error. provider_enable is false");
            return null;
        }

        if (!check_args_valid(uri, selection, selectionArgs)) {
            Log.e(TAG, "AceProvider.query() args error!");
            return null;
        }

        if (!check_projection_valid(projection)) {
            Log.e(TAG, "AceProvider.query() projection error!");
            return null;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();


        int match_code = matcher.match(uri);
        switch (match_code) {
            case 1: {

                Cursor cursor = db.query("racing_data", projection, selection, selectionArgs, null, null, null);

                return cursor;

            }
            default:
                Log.e(TAG, "AceProvider.query() error !");
                throw new RuntimeException("uri is not valid");
        }
    }


    @Override
    public String getType(Uri uri) {
        Log.e(TAG, "AceProvider.getType()");

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.e(TAG, "AceProvider.insert()");

        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.e(TAG, "AceProvider.delete()");

        return 0;
    }

    /**
     * Gates all reads and writes; disabling leaves stored rows in place.
     */
    public void SetAceProviderEnable(boolean enable) {
        Log.e(TAG, "AceProvider.SetAceProviderEnable " + enable);
        provider_enable = enable;
    }

    public void SetAceIntValue(int kid, int value) {
        // For example, SetAceIntValue(5, 5) on an empty table inserts a row with _id 5, caches 5,
        // then updates int_value to 5 where _id is 5; a second call skips the insert and only
        // updates.
        if (!provider_enable) return;

        ContentValues values = new ContentValues();
        values.put("int_value", value);
        String[] selectionArgs = {String.valueOf(kid)};
        // The row must exist first, because update only changes existing rows and inserts nothing.
        tryInsertNewRow(kid);
        update(ace_uri, values, "_id=?", selectionArgs);
    }

    public void SetAceFloatValue(int kid, float value) {
        if (!provider_enable) return;

        ContentValues values = new ContentValues();
        values.put("float_value", value);
        String[] selectionArgs = {String.valueOf(kid)};
        tryInsertNewRow(kid);
        update(ace_uri, values, "_id=?", selectionArgs);
    }

    public void SetAceStringValue(int kid, String value) {
        // This log runs before the enable check, so it also appears while the provider is
        // disabled.
        Log.e(TAG, "AceProvider.SetAceStringValue() kid, value, provider_enable = " + kid + value + provider_enable);

        if (!provider_enable) return;

        ContentValues values = new ContentValues();
        values.put("string_value", value);
        String[] selectionArgs = {String.valueOf(kid)};
        tryInsertNewRow(kid);
        update(ace_uri, values, "_id=?", selectionArgs);

    }

    public void NotifyAceChange()
    {
        Log.e(TAG, "AceProvider.NotifyAceChange() ");
        if (!provider_enable) return;

        try {
            // A failure is logged and swallowed, so the caller continues.
            getContext().getContentResolver().notifyChange(ace_uri, null);
            Log.e(TAG, "AceProvider.NotifyAceChange success");
        } catch (Exception e) {
        	Log.e(TAG, "AceProvider.NotifyAceChange failed");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!provider_enable) {
            Log.e(TAG, "AceProvider.update error. provider_enable is false");
            return 0;
        }

        // The setters go through the same checks as an outside caller, so they can only write the
        // three value columns for an id given as digits.
        if (!check_args_valid(uri, selection, selectionArgs)) {
            Log.e(TAG, "AceProvider.update() args error!");
            return 0;
        }

        if (!check_content_values_valid(values)) {
            Log.e(TAG, "AceProvider.update() values error!");
            return 0;
        }

        SQLiteDatabase rdb = dbHelper.getReadableDatabase();
        int rst = rdb.update("racing_data", values, selection, selectionArgs);

        return rst;
    }

    /**
     * Turns the provider on, writes and reads back ids 1, 2, 3, 5, 7 and 9, then resets those
     * values and turns it off again. Id 2 is written twice, so its read shows 2.0.
     */
    public void gmDebug() {
        Log.e(TAG, "AceProvider.gmDebug()");
        SetAceProviderEnable(true);

        SetAceIntValue(1, 1);
        gmContentProviderQuery(1);

        SetAceFloatValue(2, 2.22f);
        SetAceFloatValue(2, 2.00f);
        gmContentProviderQuery(2);

        SetAceStringValue(3, "test3");
        gmContentProviderQuery(3);

        SetAceIntValue(5, 5);
        gmContentProviderQuery(5);

        SetAceFloatValue(7, 7.77f);
        gmContentProviderQuery(7);

        SetAceStringValue(9, "test9");
        gmContentProviderQuery(9);

        ///////////////////////////////// clean all
        SetAceIntValue(1, 0);
        SetAceFloatValue(2, 0);
        SetAceStringValue(3, "");
        SetAceIntValue(5, 0);
        SetAceFloatValue(7, 0);
        SetAceStringValue(9, "");

        // Leaves the provider off, which is its default state.
        SetAceProviderEnable(false);
    }


    public void gmContentProviderQuery(int kid) {
        Log.e(TAG, "AceProvider.gmContentProviderQuery() kid = " + kid);

        String[] args = {String.valueOf(kid)};
        // Calls query directly rather than through a ContentResolver, so the framework path is not
        // exercised here.
        Cursor cursor = query(ace_uri, null, "_id=?", args, null);
        if (null == cursor) {
            Log.e(TAG, "AceProvider.gmContentProviderQuery() cursor is null error");
            return;
        }
        boolean b = cursor.moveToNext();
        Log.e(TAG, "AceProvider.gmContentProviderQuery() cursor.moveToNext() = " + b);
        // An id with no row has no columns to read.
        if (!b) {
            cursor.close();
            return;
        }

        // Indexes 0 to 3 rely on the null projection, which returns the table's columns in
        // creation order: _id, int_value, float_value, string_value.
        int id = cursor.getInt(0);
        int int_value = cursor.getInt(1);
        float float_value = cursor.getFloat(2);
        String string_value = cursor.getString(3);

        String output = "AceProvider.gmContentProviderQuery ";
        output += " id = " + id;
        output += " int_value = " + int_value;
        output += " float_value = " + float_value;
        output += " string_value = " + string_value;

        Log.e(TAG, output);
    }


    public void gmContentResolverQuery(int kid) {
        Log.e(TAG, "HomeFragment.gmContentResolverQuery()");
        String[] args = {String.valueOf(kid)};
        // Goes through the ContentResolver, so the request reaches this provider's query via the
        // framework and is subject to the same enable and argument checks.
        Cursor cursor = getContext().getContentResolver().query(ace_uri, null, "_id=?", args, null);

        String output = "AceProvider.gmContentProviderQuery ";
        int id = 0;
        int int_value = 0;
        float float_value = 0.0f;
        String string_value = "";
        // With no row or a null cursor, the logged values are the defaults set above.
        if (null != cursor && cursor.moveToNext()) {
            id = cursor.getInt(0);
            int_value = cursor.getInt(1);
            float_value = cursor.getFloat(2);
            string_value = cursor.getString(3);
        }

        output += " id = " + id;
        output += " int_value = " + int_value;
        output += " float_value = " + float_value;
        output += " string_value = " + string_value;

        Log.e(TAG, output);
    }


    /**
     * Accepts only the shape the setters use: the registered URI, the exact selection _id=?, and
     * exactly one argument made of digits. For example, args {"12"} pass, while {"1 OR 1"} and
     * {"1","2"} fail.
     */
    public boolean check_args_valid(Uri uri, String selection, String[] selectionArgs) {
        int match_code = matcher.match(uri);
        switch (match_code) {
            case 1:
                break;
            default:
                Log.e(TAG, "AceProvider.check_args_valid uri match error");
                return false;
        }

        if (selection.equals("_id=?")) {

        } else {
            Log.e(TAG, "AceProvider.check_args_valid selection error");
            return false;
        }

        if (selectionArgs.length == 1 && selectionArgs[0].matches("\\d*")) {


        } else {
            Log.e(TAG, "AceProvider.check_args_valid selectionArgs.length or value error");
            return false;
        }

        return true;
    }

    public boolean check_content_values_valid(ContentValues values) {
        // Any failing entry rejects the whole update. For example, {int_value: 5} and
        // {float_value: Integer 3} pass, while {_id: 1} fails even though _id is a listed column,
        // and an unlisted column name fails.
        Iterator<Map.Entry<String, Object>> iter = values.valueSet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String column_name = entry.getKey();

            if (!valid_column_names.contains(column_name)) {
                Log.e(TAG, "AceProvider.check_content_values_valid column_name error");
                return false;
            }

            /////////  check the value
            Object column_value = entry.getValue();
            if (column_name.equals("_id")) {
                Log.e(TAG, "AceProvider.check_content_values_valid column_name equals _id error");
                return false;
            } else if (column_name.equals("int_value")) {
                // Only whole-number boxes are accepted; a Float or String value here fails.
                if (column_value instanceof Integer) {
                } else if (column_value instanceof Short) {
                } else if (column_value instanceof Long) {
                } else {
                    Log.e(TAG, "AceProvider.check_content_values_valid int_value value error");
                    return false;
                }
            } else if (column_name.equals("float_value")) {
                if (column_value instanceof Float) {
                } else if (column_value instanceof Double) {
                } else if (column_value instanceof Integer) {
                } else if (column_value instanceof Short) {
                } else if (column_value instanceof Long) {
                } else {
                    Log.e(TAG, "AceProvider.check_content_values_valid float_value value error");
                    return false;
                }
            } else if (column_name.equals("string_value")) {
                if (column_value instanceof String) {
                } else {
                    Log.e(TAG, "AceProvider.check_content_values_valid string_value value error");
                    return false;
                }
            }
        }

        return true;
    }

    public boolean check_projection_valid(String[] projection) {

        // A null projection means all columns and is allowed.
        if (projection == null) {
            return true;
        }

        for (String column_name : projection) {
            if (!valid_column_names.contains(column_name)) {
                Log.e(TAG, "AceProvider.check_projection_valid column_name error");
                return false;
            }
        }


        return true;
    }

}
