/*
 * Opens the app's SQLite file at version 1 through SQLiteOpenHelper and builds the schema with
 * SchemaGenerator when the file is new.
 */
package ixrato.ORM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ixrato.ORM.util.ManifestHelper;

/**
 * The app's database. A new database file gets every table on its first open.
 */
public class SugarDb extends SQLiteOpenHelper {
    public SchemaGenerator schemaGenerator = new SchemaGenerator();

    public SugarDb(Context context) {
        super(context, ManifestHelper.DatabaseName, null, 1);
        // Records the database file's full path as soon as any SugarDb is constructed.
        ManifestHelper.DatabaseNamePath = context.getDatabasePath(ManifestHelper.DatabaseName).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        schemaGenerator.createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }
}
