/*
 * Builds and runs one CREATE TABLE IF NOT EXISTS statement per entity class. Table and column
 * names come from NamingHelper, the column list from ReflectionUtil's stored fields, and column
 * types from QueryBuilder.
 */
package ixrato.ORM;

import android.database.sqlite.SQLiteDatabase;

import ixrato.ORM.util.NamingHelper;
import ixrato.ORM.util.QueryBuilder;
import ixrato.ORM.util.ReflectionUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.LogData;

import java.lang.reflect.Field;

/**
 * Creates the tables of the entity classes. Tables that already exist are kept.
 */
public class SchemaGenerator {

    /**
     * Called from SugarDb.onCreate. Existing tables are skipped, so running it again creates only
     * the missing ones.
     */
    public void createDatabase(SQLiteDatabase db) {
        createTable(db, Content.class);
        createTable(db, Category.class);
        createTable(db, LogData.class);
    }

    /**
     * A field named id becomes the INTEGER PRIMARY KEY AUTOINCREMENT column.
     */
    private void createTable(SQLiteDatabase db, Class<?> table) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(NamingHelper.toSQLName(table)).append(" ( ");

        // The separator is empty before the first column and ", " after it. Fields id and title
        // give "( id INTEGER PRIMARY KEY AUTOINCREMENT, title <type> )".
        String separator = "";
        for (Field field : ReflectionUtil.getTableFields(table)) {
            String columnName = NamingHelper.toSQLName(field);
            sb.append(separator).append(columnName).append(' ');
            // The name is matched ignoring case, as in ReflectionUtil's insert path, so ID also
            // becomes the key.
            if (columnName.equalsIgnoreCase("id"))
                sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            else
                sb.append(QueryBuilder.getColumnType(field.getType()));
            separator = ", ";
        }
        sb.append(" ) ");

        // Any SQL error from execSQL propagates to the caller.
        db.execSQL(sb.toString());
    }
}
