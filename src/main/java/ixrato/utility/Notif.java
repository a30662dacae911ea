/*
 * Holds the fields of one app notification as a Parcelable value that can travel inside intents,
 * with full, minimal and sound-with-intent constructors. writeToParcel flattens thirteen fields
 * into a string array in a fixed order, and the Parcel constructor reads them back by the same
 * indices, so the two must change together. pIntent and style are not written, so a copy rebuilt
 * from a parcel has them null. CreateNew_version1 builds a notification from an inline XML
 * document through NetProvider.ParseNotif.
 */
package ixrato.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import ixrato.utility.net.NetProvider;

public class Notif implements Parcelable {

	/**
	 * Lets the framework rebuild Notif objects from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Notif createFromParcel(Parcel in) {
			return new Notif(in);
		}

		@Override
		public Notif[] newArray(int size) {
			return new Notif[size];
		}
	};

	/**
	 * Text fields default to empty strings and flags to false, so the shorter constructors leave
	 * these fields set rather than null.
	 */
	public int nid=0;
	public String type="";
	public String icon="";
	public String ticker="";
	public String ContentTitle="";
	public String ContentText=""; 
	public String bigText="";
	public String bigContentTitle="";
	public Boolean playSound=false;
	public Boolean autoCancel=false;
	public String url = "";
	public String data = ""; //like Object in Intent-extra
	public Boolean loop=false;
	public PendingIntent pIntent;
	public NotificationCompat.Style  style;
	
	/**
	 * Stores every argument as given, with no validation, so null arguments stay null.
	 */
	public Notif(int nid, String type, String icon, String ticker,
			String ContentTitle, String ContentText,
			String bigText, String bigContentTitle,
			Boolean playSound, Boolean autoCancel, String url, 
			PendingIntent pIntent, String data, Boolean loop, NotificationCompat.Style style) {
		super();
		this.nid = nid;
		this.type = type;
		this.icon = icon;
		this.ticker = ticker;
		this.ContentTitle = ContentTitle;
		this.ContentText = ContentText;
		this.bigText = bigText;
		this.bigContentTitle = bigContentTitle;
		this.playSound = playSound;
		this.autoCancel = autoCancel;
		this.url = url;
		this.data = data;
		this.pIntent = pIntent;
		this.loop = loop;
		this.style = style;
	}
	
	/**
	 * Sets only the id, the type and the three texts; the other fields keep their declared
	 * defaults, and pIntent stays null.
	 */
	public Notif(int nid, String type, String ticker,
			String ContentTitle, String ContentText) {
		super();
		this.nid = nid;
		this.type = type;
		this.ticker = ticker;
		this.ContentTitle = ContentTitle;
		this.ContentText = ContentText;
	}
	
	public Notif(int nid, String type, String ticker,
			String ContentTitle, String ContentText,
			 Boolean playSound, PendingIntent pIntent, Boolean loop) {
		super();
		this.nid = nid;
		this.type = type;
		this.ticker = ticker;
		this.ContentTitle = ContentTitle;
		this.ContentText = ContentText;
		this.playSound = playSound;
		this.pIntent = pIntent;
		this.loop = loop;
	}
	
	public Notif(){
		
	}
	
	/**
	 * Reads back the thirteen strings written by writeToParcel. Index 0 must parse as an int, and
	 * indices 8, 9 and 12 go through parseBoolean, which gives false for anything but true in any
	 * letter case.
	 */
	public Notif(Parcel in) {
		String[] data = new String[13];
		in.readStringArray(data);
		this.nid = Integer.parseInt(data[0]);
		this.type = data[1];
		this.icon = data[2];
		this.ticker = data[3];
		this.ContentTitle = data[4];
		this.ContentText = data[5];
		this.bigText = data[6];
		this.bigContentTitle = data[7];
		this.playSound = Boolean.parseBoolean(data[8]);
		this.autoCancel = Boolean.parseBoolean(data[9]);
		this.url = data[10];
		this.data = data[11];
		this.loop = Boolean.parseBoolean(data[12]);
	}
	
	/**
	 * Parses the inline XML with NetProvider.ParseNotif and returns the first notification; its
	 * id, texts and flags all come from that XML.
	 */
	public static Notif CreateNew_version1(Context ctx) {
		String n = "<p>  <nts>" +
				"\t\t<n>" +
				"\t      <type>noti</type>" +
				"\t      <playsound>true</playsound>" +
				"\t      <autocancel>true</autocancel>" +
				"\t      <nn>2014/12/29 10:30:40</nn>" +
				"\t      <nid>91311</nid>" +
				"\t      <text>1.132 دانلود نسخه جدید</text>" +
				"\t      <title>نسخه جدید پیغام</title>" +
				"\t      <ticker>نسخه جدید</ticker>" +
				"\t      <bigcontenttitle>امکانات نسخه جدید</bigcontenttitle>" +
				"\t      <bigtext>ارتقا  امکانات نرم افزار و رفع مشکلات ان</bigtext>" +
				"\t      <url>http://app.example/WebService.aspx?cmd=get_last_version</url>" +
				"\t    </n>" +
				"  </nts></p>";
		return NetProvider.ParseNotif(ctx, n).get(0);
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;	
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// This order defines the parcel layout: nid, type, icon, ticker, ContentTitle,
		// ContentText, bigText, bigContentTitle, playSound, autoCancel, url, data, loop.
		dest.writeStringArray(new String[] {
			String.valueOf(this.nid),
			this.type,
			this.icon,
			this.ticker,
			this.ContentTitle,
			this.ContentText,
			this.bigText,
			this.bigContentTitle,
			String.valueOf(this.playSound),
			String.valueOf(this.autoCancel),
			this.url,
			this.data,
			String.valueOf(this.loop)
		});
	}
}
