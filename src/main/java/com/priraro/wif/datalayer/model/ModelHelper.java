/*
 * Opens the app's SQLite file through SQLiteOpenHelper and offers small table-level calls that
 * take a table name plus ContentValues or a where clause with its arguments. Each call asks
 * getWritableDatabase for the connection, which the helper keeps open and reuses, so the
 * transaction calls act on the same connection as the reads and writes made between them. Callers
 * begin a transaction, write through store or the other helpers, confirm on success and always
 * finish.
 */
package com.priraro.wif.datalayer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ModelHelper extends SQLiteOpenHelper
{
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate when the file does not exist yet and
     * onUpgrade when the file's stored version is lower than this one.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_FILENAME = "wif.db";
    private Context m_Context = null;

    public ModelHelper(Context context)
    {
        super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
        m_Context = context;
    }

    /**
     * Every call must be followed by finishTransaction, or the shared connection stays inside the
     * open transaction.
     */
    public void startTransaction()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Marks the current transaction as successful; without it, finishTransaction rolls back every
     * write made since startTransaction.
     */
    public void confirmTransaction()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.setTransactionSuccessful();
    }

    /**
     * Commits when confirmTransaction ran after startTransaction and rolls back otherwise, so it
     * belongs on the path that runs after both success and failure.
     */
    public void finishTransaction()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.endTransaction();
    }

    /**
     * Runs only when the file is first created and builds every table through its table class's
     * createTable; onUpgrade leaves the schema unchanged, so an existing file keeps the tables it
     * was created with.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        ModelDatabase.AbbreviationTable.createTable(db);
        ModelDatabase.ArticleTable.createTable(db);
        ModelDatabase.CoreTable.createTable(db);
        ModelDatabase.CountryProfileTable.createTable(db);
        ModelDatabase.CountryProfileCurrencyTable.createTable(db);
        ModelDatabase.CountryProfileDPCurrencyTable.createTable(db);
        ModelDatabase.CountryProfileDPLabelTable.createTable(db);
        ModelDatabase.CountryProfileFilterTable.createTable(db);
        ModelDatabase.CountryProfileFilterCountryTable.createTable(db);
        ModelDatabase.CountryProfileSectionTable.createTable(db);
        ModelDatabase.CountryProfileSectionDataTable.createTable(db);
        ModelDatabase.CountryProfileSectionsTable.createTable(db);
        ModelDatabase.CountryProfileSectionsSeriesTable.createTable(db);
        ModelDatabase.GlossaryTable.createTable(db);
        ModelDatabase.LeaderboardTable.createTable(db);
        ModelDatabase.LeaderboardSnippetTable.createTable(db);
        ModelDatabase.PaywallContentTable.createTable(db);
        ModelDatabase.PaywallSubPageTable.createTable(db);
        ModelDatabase.QuestionTable.createTable(db);
        ModelDatabase.QuestionCorrectTable.createTable(db);
        ModelDatabase.QuestionSeenTable.createTable(db);
        ModelDatabase.RankingDataTable.createTable(db);
        ModelDatabase.RankingDataNotesTable.createTable(db);
        ModelDatabase.RankingGroupTable.createTable(db);
        ModelDatabase.RankingIndexTable.createTable(db);
        ModelDatabase.RankingIndexNotesTable.createTable(db);
        ModelDatabase.RankingIndexNotesDataLevelTable.createTable(db);
        ModelDatabase.RankingIndexNotesIndexLevelTable.createTable(db);
        ModelDatabase.RankingTopicTable.createTable(db);
        ModelDatabase.SourcesTable.createTable(db);
        ModelDatabase.UserTable.createTable(db);
        ModelDatabase.UserFavouriteTable.createTable(db);
        ModelDatabase.VersionsTable.createTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Do nothing for now.

    }

    /**
     * A null where clause deletes every row but keeps the table and its schema.
     */
    public void emptyTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long addEntryToTable(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(tableName, null, values);
    }

    /**
     * The row count from update is dropped, so callers cannot tell whether any row matched.
     */
    public void updateEntryInTable(String tableName, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tableName, values, where, whereArgs);
    }

    public void deleteEntryInTable(String tableName, String where, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, where, whereArgs);
    }

    /**
     * Null columns select every column. The cursor is moved to its first row when it has one, so
     * callers can read straight away, and must later be closed with finishQuery. Returns null
     * after logging if the query throws.
     */
    public Cursor startQuery(String tableName, String where, String[] whereArgs, String orderBy) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, orderBy);
            if (cursor.getCount() > 0)
                cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            Log.e("ModelDatabaseHelper", "Failed to start query - " + e.getMessage());
        }
        return null;
    }

    public Cursor startQuery(String tableName, String where, String[] whereArgs) {
        return startQuery(tableName, where, whereArgs, null);
    }

    public void finishQuery(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            Log.e("ModelDatabaseHelper", "Failed to finish query - " + e.getMessage());
        }
    }

    /**
     * Runs a full query and counts its rows; with where "id=?" and whereArgs ["42"], one matching
     * row gives true. The cursor is closed before returning.
     */
    public boolean doesEntryExistInTable(String tableName, String where, String[] whereArgs) {
        Cursor cursor = startQuery(tableName, where, whereArgs);
        boolean exists = (cursor.getCount() > 0);
        finishQuery(cursor);
        return exists;
    }

    /**
     * The same where clause decides whether a row exists and picks the row to update, so it must
     * match only the row meant by values; with no match, values become a new row. An exception
     * from the check or the write is logged and nothing is stored.
     */
    public void store(String tableName, ContentValues values, String where, String[] whereArgs) {
        try {
            if (doesEntryExistInTable(tableName, where, whereArgs)) {
                updateEntryInTable(tableName, values, where, whereArgs);
            } else {
                addEntryToTable(tableName, values);
            }
        } catch (Exception e) {
            Log.e("ModelHelper", "Failed to store - " + e.getMessage());
        }
    }

    public void deleteDatabase() {
        // Closing first releases the open connection before the file is removed; a later
        // getWritableDatabase call builds a new file through onCreate.
        this.close();
        m_Context.deleteDatabase(DATABASE_FILENAME);
    }
}
