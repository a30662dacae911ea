/*
 * Defines a news item that is mapped to the content table and aliased for XStream. It is
 * Parcelable: writeToParcel packs 14 fields into a String array, and the Parcel constructor reads
 * them back by index. The two places must keep the same order, and tag is carried at index 7.
 * ToText builds a shareable plain-text message from chosen parts of an item and string resources.
 */
package ixrato.rss.shiastudies.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import ixrato.ORM.dsl.Ignore;
import ixrato.ORM.dsl.Table;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;

import rss.hajizadeh.shiastudies.R;

@XStreamAlias("Content")
@Table(name = "content")
public class Content implements Parcelable {

    public Content(){

    }

    public Content(int coId, String title, int catId, String coUrl, String dateTime){
        this.coId     = coId;
        this.title    = title;
        this.catId    = catId;
        this.coUrl    = coUrl;
        this.dateTime = dateTime;
    }

    public Content(Parcel in) {
        // Indices 8–13 hold numbers and booleans as text; a non-numeric value at 8, 9, 10 or 13
        // throws NumberFormatException.
        String[] data = new String[14];
        in.readStringArray(data);
        this.title    = data[0];
        this.summary    = data[1];
        this.dateTime = data[2];
        this.image = data[3];
        this.thumbnail = data[4];
        this.maintext = data[5];
        this.coUrl    = data[6];
        this.tag = data[7];
        this.id        = Integer.parseInt(data[8]);
        this.coId        = Integer.parseInt(data[9]);
        this.catId        = Integer.parseInt(data[10]);
        this.show        = Boolean.parseBoolean(data[11]);
        this.star        = Boolean.parseBoolean(data[12]);
        this.visit        = Integer.parseInt(data[13]);
    }

    public int id=0;
    public int coId=0;
    public String title="";
    public String summary="";
    public String dateTime="";
    public int catId=0;
    public boolean show=true;
    public String image="";
    public String thumbnail="";
    public String maintext="";
    public String coUrl="";
    public boolean star=false;
    public int visit=VisitContent.Normal;
    /**
     * Left out of the ORM mapping but still written to and read from the parcel.
     */
    @Ignore
    public String tag="";


    public int SetIdByUrl(String newUrl){
        // coId is overwritten with whatever id FuncUtil.GetNewsIdInt pulls from the URL, and that
        // value is returned.
        coId = FuncUtil.GetNewsIdInt(newUrl);
        return coId;
    }

    @Override
    public String toString(){
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try{
            // An exception during writing is swallowed, so the parcel may receive nothing.
            dest.writeStringArray(new String[]{this.title, this.summary,this.dateTime, this.image, this.thumbnail, this.maintext, this.coUrl, this.tag, String.valueOf(this.id), String.valueOf(this.coId), String.valueOf(this.catId), String.valueOf(this.show),String.valueOf(this.star),String.valueOf(this.visit)});
        }catch(Exception ex){

        }

    }
 
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }
 
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Main text comes from maintextstring, not con1.maintext. A dashed separator goes between
     * summary and main text only when both are included. The closing separator and the sendby
     * resource line are always added. The URL and app link each follow a fixed label.
     */
    public static String ToText(Context con, Content con1, String maintextstring, Boolean title, Boolean date, Boolean summary, Boolean maintext, Boolean url, Boolean urlapp){
        String temp = "";
        if(title) temp += con1.title + "\r\n";
        if(summary) temp += con1.summary + "\r\n\r\n";
        if(maintext && summary) temp += "----------------\r\n";
        if(maintext) temp += maintextstring + "\r\n\r\n\r\n";
        if(date) temp += con1.dateTime + "\r\n";

        temp += "----------------\r\n";
        if(url) temp += "\u0644\u06cc\u0646\u06a9 \u0645\u0637\u0644\u0628:\r\n" + con1.coUrl + "\r\n\r\n";
        temp += QuickUtil.GetResStr(con, R.string.sendby) + "\r\n\r\n";
        if(urlapp) temp += "\u0644\u06cc\u0646\u06a9 \u062f\u0627\u0646\u0644\u0648\u062f \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631:\r\n" + QuickUtil.GetResStr(con, R.string.linkdownall) + "\r\n";

        return temp;
    }

}
