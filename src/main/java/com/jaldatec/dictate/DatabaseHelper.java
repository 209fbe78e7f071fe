/*
 * Stores dictated texts in one SQLite table and edits them through SQLiteOpenHelper, which creates
 * the table the first time the database opens. Rows are added with a text, a starting index and a
 * date string. Updates and deletes find a row by ID, while rename first finds the ID by matching
 * the exact full text through getID. getData reads every row into UserDataModel objects. rename,
 * getID and getData check the column count and add the NAME column on demand before they go on.
 */
package com.jaldatec.dictate;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * One table holds dictated texts with columns ID, FULL_TEXT, IND (starting index), DATE, NAME; the
 * cursor reads below use indexes 0 to 4 in this order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Storage.db";
    public static final String TABLE_NAME = "STORAGE_TABLE";
    public static final String COL_FULL_TEXT = "FULL_TEXT";
    public static final String COL_IND = "IND";
    public static final String COL_DATE = "DATE";
    public static final String COL_NAME = "NAME";

    public DatabaseHelper(@Nullable Context context) {
        // Schema version stays 1 and onUpgrade is empty, so the NAME column is added by the ALTER
        // TABLE calls below rather than by an upgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @SuppressLint("SQLiteString")
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the IDs of deleted rows. NAME starts out null
        // because insertData never sets it.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_FULL_TEXT + " TEXT, " + COL_IND + " INTEGER, " + COL_DATE + " TEXT, " + COL_NAME + " TEXT" + ")");
    }

    @SuppressLint("SQLiteString")
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns true only when the insert succeeded, since SQLiteDatabase.insert returns -1 on
     * failure. The new row's ID is not returned.
     */
    public boolean insertData(String full_text, int starting_index, String date_and_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FULL_TEXT, full_text);
        contentValues.put(COL_IND, starting_index);
        contentValues.put(COL_DATE, date_and_time);
        long result = db.insert(TABLE_NAME, null, contentValues);
        return result != -1;
    }

    /**
     * Changes only the starting index and date and leaves the text and name as they are.
     */
    public boolean updateData(int id, int new_starting_index, String new_date_and_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_IND, new_starting_index);
        contentValues.put(COL_DATE, new_date_and_time);
        long result = db.update(TABLE_NAME, contentValues, "ID=?", new String[]{String.valueOf(id)});
        // update returns the number of rows changed, 0 when no row has this id.
        return result > 0;
    }

    /**
     * Changes the text and date and keeps the starting index. Callers that look rows up by text
     * through getID must then use the new text.
     */
    public boolean updateText(int id, String new_full_text, String new_date_and_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FULL_TEXT, new_full_text);
        contentValues.put(COL_DATE, new_date_and_time);
        long result = db.update(TABLE_NAME, contentValues, "ID=?", new String[]{String.valueOf(id)});
        return result > 0;
    }

    /**
     * If no row has this exact text, getID returns -1 and no row is updated, so the result is
     * false. If several rows share the text, only the first in cursor order is renamed.
     */
    public boolean rename(String full_text, String new_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM STORAGE_TABLE", null);
        // The count is read from a query over all columns; a count of 4 means the table still
        // lacks NAME.
        int count = c.getColumnCount();
        c.close();
        // Older tables were created without the NAME column
        if (count == 4)
            db.execSQL("ALTER TABLE STORAGE_TABLE ADD COLUMN NAME;");
        int id = getID(full_text);
        Log.w("TAG", String.valueOf(id));
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NAME, new_name);
        long result = db.update(TABLE_NAME, contentValues, "ID=?", new String[]{String.valueOf(id)});
        return result > 0;
    }

    /**
     * Returns how many rows were deleted: 0 when no row has this id, at most 1 since ID is the
     * primary key.
     */
    public Integer deleteData(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, "ID=?", new String[]{String.valueOf(id)});
    }

    /**
     * Scans every row in turn and compares column 1 (FULL_TEXT) with equals. It returns the first
     * matching ID, or -1 when nothing matches or the table is empty.
     */
    public int getID(String full_text) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM STORAGE_TABLE", null);
        int count = cursor.getColumnCount();
        if (count == 4)
            db.execSQL("ALTER TABLE STORAGE_TABLE ADD COLUMN NAME;");
        // moveToFirst is false on an empty table, so the loop is skipped and -1 is returned.
        if (cursor.moveToFirst()) {
            do {
                String full_text_temp = cursor.getString(1);
                int id = cursor.getInt(0);
                if (full_text_temp.equals(full_text)) {
                    cursor.close();
                    return id;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return -1;
    }

    /**
     * Builds one UserDataModel per row in cursor order. An empty table gives an empty list, not
     * null.
     */
    public List<UserDataModel> getData() {
        List<UserDataModel> allTasks = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM STORAGE_TABLE", null);
        int count = cursor.getColumnCount();
        // The cursor was opened before this ALTER, so it still reports only the old columns for
        // this read.
        if (count < 5)
            db.execSQL("ALTER TABLE STORAGE_TABLE ADD COLUMN NAME;");
        if (cursor.moveToFirst()) {
            do {
                int starting_index = cursor.getInt(2);
                String date_and_time = cursor.getString(3);
                String full_text = cursor.getString(1);
                int id = cursor.getInt(0);
                String name = null;
                // When the cursor has only 4 columns, reading index 4 throws. The error is logged
                // and name stays null, so the row is still listed.
                try {
                    name = cursor.getString(4);
                } catch (Exception e) {
                    Log.d("TAG", "Error");
                }
                UserDataModel userDataModel = new UserDataModel(full_text, starting_index, date_and_time, id, name);
                allTasks.add(userDataModel);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return allTasks;
    }
}
