package ixrato.ORM.util;

import android.content.ContentValues;
import android.database.Cursor;

import ixrato.ORM.dsl.Ignore;
import ixrato.utility.FuncUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtil {

    /**
     * The fields that are stored as columns: every declared field that is neither static nor
     * marked @Ignore.
     */
    public static List<Field> getTableFields(Class<?> table) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : table.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class))
                fields.add(field);
        }
        return fields;
    }

    /**
     * Puts the field's value under its column name. Booleans are stored as 0 and 1. A field named
     * id holding 0 or null is left out, so SQLite gives the row a new id.
     */
    public static void addFieldValueToColumn(ContentValues values, Field column, Object object) {
        try {
            column.setAccessible(true);
            String columnName = NamingHelper.toSQLName(column);
            Object value = column.get(object);

            if (columnName.equalsIgnoreCase("id") && (value == null || ((Number) value).longValue() == 0))
                return;

            if (value == null)
                values.putNull(columnName);
            else if (value instanceof Boolean)
                values.put(columnName, (Boolean) value ? 1 : 0);
            else if (value instanceof Integer)
                values.put(columnName, (Integer) value);
            else if (value instanceof Long)
                values.put(columnName, (Long) value);
            else
                values.put(columnName, String.valueOf(value));
        } catch (Exception e) {
            FuncUtil.log("addFieldValueToColumn", e);
        }
    }

    /**
     * Sets the field from the cursor's column. A NULL column leaves the field as it is.
     */
    public static void setFieldValueFromCursor(Cursor cursor, int index, Field field, Object object) {
        try {
            if (cursor.isNull(index))
                return;
            field.setAccessible(true);
            Class<?> type = field.getType();

            if (type.equals(boolean.class) || type.equals(Boolean.class))
                field.set(object, cursor.getInt(index) != 0);
            else if (type.equals(int.class) || type.equals(Integer.class))
                field.set(object, cursor.getInt(index));
            else if (type.equals(long.class) || type.equals(Long.class))
                field.set(object, cursor.getLong(index));
            else if (type.equals(String.class))
                field.set(object, cursor.getString(index));
        } catch (Exception e) {
            FuncUtil.log("setFieldValueFromCursor", e);
        }
    }
}
