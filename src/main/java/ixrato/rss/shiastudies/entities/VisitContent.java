package ixrato.rss.shiastudies.entities;

/**
 * Integer codes for Content.visit, whose default is Normal (0).
 */
public class VisitContent{
	public static int Normal =0;
	public static int Read =1;
	public static int New  =2;
	public static int Add  =3;
	public static int Ext  =3;

}
