/*
 * Maps a Java field type to the SQLite column type string used when building tables.
 */
package ixrato.ORM.util;

import ixrato.ORM.SugarRecord;
import ixrato.utility.FuncUtil;

import java.util.Calendar;
import java.util.Date;

public class QueryBuilder
{
	public static String getColumnType(Class<?> type)
	{
		try
		{
			// Types assignable to SugarRecord are also stored as INTEGER.
			if (type.equals(Byte.class) || type.equals(byte.class) || type.equals(Integer.class)
					|| type.equals(int.class) || type.equals(Long.class) || type.equals(long.class)
					|| (!type.isPrimitive() && SugarRecord.class.isAssignableFrom(type))) 
			{
				return "INTEGER";
			}
			else if (type.equals(Boolean.class) || type.equals(boolean.class)) 
			{
				return "BOOLEAN";
			}
			else if (type.equals(Date.class)|| type.equals(java.sql.Date.class)|| type.equals(Calendar.class)) 
			{
				// Date, java.sql.Date and Calendar map to a nullable integer column.
				return "INTEGER NULL";
			}
			else if (type.getName().equals("[B")) 
			{
				return "BLOB";
			} 
			else if (type.equals(Double.class) || type.equals(double.class) || 
					type.equals(Float.class) || type.equals(float.class)) 
			{
				return "FLOAT";
			} 
			else if (type.equals(String.class) || type.equals(char.class)) 
			{
				return "TEXT";
			}
		} 
		catch (Exception e) 
		{
			FuncUtil.log("getColumnType", e);
		}
		// Unlisted types return an empty string, for example short or Character.
		return "";
	}
}
