package ixrato.ORM.util;

/**
 * The database file's name, and its full path once SugarDb has been created with a context.
 */
public class ManifestHelper {
    public static final String DatabaseName = "news.db";

    public static String DatabaseNamePath = "";
}
