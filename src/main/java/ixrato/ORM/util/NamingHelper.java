/*
 * Derives SQL names from Java identifiers by turning camel case into upper-case words joined by
 * underscores. A Column annotation on a field or a non-empty Table annotation on a class overrides
 * the derived name.
 */
package ixrato.ORM.util;

import ixrato.ORM.dsl.Column;
import ixrato.ORM.dsl.Table;

import java.lang.reflect.Field;

public class NamingHelper {
    public static String toSQLNameDefault(String camelCased) {
    	// "_id" in any letter case is returned exactly as "_id", skipping conversion.
    	if(camelCased.equalsIgnoreCase("_id"))
    		return("_id");
    	else
    	{
	        StringBuilder sb = new StringBuilder();
	        char[] buf = camelCased.toCharArray();
	        for (int i = 0; i < buf.length; ++i) {
	            // At either end the neighbour is 0, which fails every letter and lowercase test
	            // below.
	            char prevChar = (i > 0) ? buf[i-1] : 0;
	            char c = buf[i];
	            char nextChar = (i < buf.length-1) ? buf[i+1] : 0;
	            boolean isFirstChar = (i == 0);
	
	            // The first character, lowercase letters and digits are upper-cased. Any other
	            // character after the first, such as '_', matches no branch and is dropped.
	            if (isFirstChar || Character.isLowerCase(c) || Character.isDigit(c)) 
	            {
	                sb.append(Character.toUpperCase(c));
	            } 
	            else if (Character.isUpperCase(c)) 
	            {
	                // An underscore goes before a capital that follows a lowercase letter, or that
	                // follows another letter or digit and is itself followed by a lowercase
	                // letter. For example, "countItem" becomes "COUNT_ITEM", "URLName" becomes
	                // "URL_NAME" and "cId" becomes "C_ID".
	                if (Character.isLetterOrDigit(prevChar)) 
	                {
	                    if (Character.isLowerCase(prevChar)) 
	                    {
	                        sb.append('_').append(c);
	                    } 
	                    else if (nextChar > 0 && Character.isLowerCase(nextChar)) 
	                    {
	                        sb.append('_').append(c);
	                    } 
	                    else 
	                    {
	                        sb.append(c);
	                    }
	                } 
	                else 
	                {
	                    sb.append(c);
	                }
	            }
	        }
	        return sb.toString();
    	}
    }

    public static String toSQLName(Field field) {
        String fieldName;
        // check if we have a Column annotation
        // and use this name instead
        if(field.isAnnotationPresent(Column.class)) 
        {
            Column columnAnnotation = field.getAnnotation(Column.class);
            // The Column name is used as is, even when it is empty, unlike Table.
            fieldName = columnAnnotation.name();
        } 
        else 
        {
            fieldName = toSQLNameDefault(field.getName());
        }

        return fieldName;
    }

    public static String toSQLName(Class<?> table) {
        String tableName;
        // check if we have a non-empty Table annotation
        // and use this name instead
        if(table.isAnnotationPresent(Table.class)) 
        {
            Table tableAnnotation = table.getAnnotation(Table.class);
            // An empty Table name falls back to the converted simple class name, so an unnamed
            // Table behaves like no annotation.
            tableName = "".equals(tableAnnotation.name()) ? toSQLNameDefault(table.getSimpleName()) : tableAnnotation.name();
        } 
        else 
        {
            tableName = toSQLNameDefault(table.getSimpleName());
        }
        return tableName;
    }
}
