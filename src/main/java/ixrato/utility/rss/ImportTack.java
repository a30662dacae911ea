/*
 * Holds the inputs of one AsyncImport run. doInBackground uses Contents when present, otherwise
 * inputstream, otherwise it downloads from path.
 */
package ixrato.utility.rss;

import android.content.Context;

import ixrato.rss.shiastudies.entities.Content;

import java.io.InputStream;
import java.util.ArrayList;

public class ImportTack {
	
	public Context con;
	public int catId;
	public String path;
	public int type;
	public InputStream inputstream;
	public ArrayList<Content> Contents;

	public ImportTack(Context con, int catId, String path, int type,
			InputStream inputstream, ArrayList<Content> Contents) {

		this.con = con;
		this.catId = catId;
		this.path = path;
		this.type = type;
		this.inputstream = inputstream;
		this.Contents = Contents;

	}

}
