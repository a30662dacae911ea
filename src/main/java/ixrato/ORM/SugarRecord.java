package ixrato.ORM;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ixrato.ORM.util.NamingHelper;
import ixrato.ORM.util.ReflectionUtil;
import ixrato.utility.FuncUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static access to the tables. SQL errors are thrown to the caller.
 */
public class SugarRecord {

    private static SQLiteDatabase getDB() {
        return SugarContext.getSugarContext().getSugarDb().getDB();
    }

    /**
     * Inserts the object's row and returns its row id. Throws with SQLite's message on failure.
     */
    public static long save(Object object) {
        List<Field> columns = ReflectionUtil.getTableFields(object.getClass());
        ContentValues values = new ContentValues(columns.size());
        for (Field column : columns)
            ReflectionUtil.addFieldValueToColumn(values, column, object);

        return getDB().insertOrThrow(NamingHelper.toSQLName(object.getClass()), null, values);
    }

    public static void deleteAll(Class<?> type) {
        getDB().delete(NamingHelper.toSQLName(type), null, null);
    }

    /**
     * One object per row. A column fills the field whose column name matches it, in any case;
     * other columns are skipped.
     */
    public static <T> List<T> findWithQuery(Class<T> type, String query, String... arguments) {
        List<T> list = new ArrayList<T>();

        HashMap<String, Field> fields = new HashMap<String, Field>();
        for (Field field : ReflectionUtil.getTableFields(type))
            fields.put(NamingHelper.toSQLName(field).toLowerCase(), field);

        Cursor cursor = getDB().rawQuery(query, arguments);
        try {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = fields.get(cursor.getColumnName(i).toLowerCase());
                    if (field != null)
                        ReflectionUtil.setFieldValueFromCursor(cursor, i, field, entity);
                }
                list.add(entity);
            }
        } catch (Exception e) {
            FuncUtil.log("findWithQuery", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * An empty or null where counts every row.
     */
    public static long count(Class<?> type, String whereClause, String[] whereArgs) {
        String query = "SELECT COUNT(*) FROM " + NamingHelper.toSQLName(type);
        if (whereClause != null && whereClause.length() > 0)
            query += " WHERE " + whereClause;

        long count = 0;
        Cursor cursor = getDB().rawQuery(query, whereArgs);
        try {
            if (cursor.moveToFirst())
                count = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * The first column of the first row as a string, "" when there is no row. Moving the cursor
     * runs the statement, so update and delete statements work here too.
     */
    public static String Scaler(String query) {
        String s = "";
        Cursor cursor = getDB().rawQuery(query, null);
        try {
            if (cursor.moveToFirst())
                s = cursor.getString(0);
        } finally {
            cursor.close();
        }
        return s;
    }

    public static void executeQuery(String query) {
        getDB().execSQL(query);
    }
}
