/*
 * Defines a database-mapped feed category and builds its request URLs by appending query
 * parameters to catUrl. For a tag that contains "porbazdid", the auto, update and old-item URLs
 * use id 0. For other tags they page by the highest or lowest stored content id, which CatUtil
 * reads from dbProvider. The countGetAuto and countGetScroll fields set how many items auto and
 * scroll requests ask for.
 */
package ixrato.rss.shiastudies.entities;

import ixrato.ORM.dsl.Table;

@Table(name = "category")
public class Category {
    public int cId=0;
    public String title="";
    public int catOrder=0;
    public boolean show=true;
    public String icon="";
    public String Comment="";
    public String catUrl="";
    public Boolean aotoCheck=false;
    public int interval=0;
    public Boolean notifEnable = false;
    public int newItem=0;
    public int countItem=0;
    public long lastTimeUpdate=0;
    public long lastTimeReq=0;
    /**
     * Default 5, which CatUtil.IsUpdating treats as not updating.
     */
    public int state=5;
    public String tag="";
    public String lastTitle="";
    public int countGetAuto=1;
    public int countGetScroll=1;

    public Category(){
        super();
    }

    public Category(int cId, String title, int catOrder, String catUrl, String tag, String icon, int countGetAuto, int countGetScroll){
        this.cId      = cId;
        this.title    = title;
        this.catOrder = catOrder;
        this.catUrl   = catUrl;
        this.tag      = tag;
        this.icon     = icon;
        this.countGetAuto  = countGetAuto;
        this.countGetScroll = countGetScroll;
    }

    public Category(int cId, String title, int catOrder, String catUrl, String tag, String icon, Boolean aotoCheck){
        this.cId      = cId;
        this.title    = title;
        this.catOrder = catOrder;
        this.catUrl   = catUrl;
        this.tag      = tag;
        this.icon     = icon;
        this.aotoCheck = aotoCheck;
    }

    public String GetUrl(int id, int co, int ft, int d){
        // Example: with catUrl "u?a=1", GetUrl(120, 60, 0, 0) gives "u?a=1&id=120&co=60&ft=0&d=0".
        return catUrl + String.format("&id=%s&co=%s&ft=%s&d=%s", id, co, ft, d);
    }

    public String GetUrl(){
        return catUrl + "&id=" + 0;
    }

    public String GetUrlForAuto(){

        // Reading the max id goes to the database on every call.
        return (tag.indexOf("porbazdid")>-1) ? GetUrl(0, countGetAuto, 0, 0) : GetUrl(CatUtil.GetCatMaxId(cId), countGetAuto, 0, 0);

    }

    public String GetUrlForUpdate(){
        // Unlike the auto URL, the counts here are fixed: 10 for "porbazdid" tags and 60
        // otherwise.
        return (tag.indexOf("porbazdid")>-1) ? GetUrl(0, 10, 0, 0) : GetUrl(CatUtil.GetCatMaxId(cId), 60, 0, 0);
    }

    public String GetUrlForOldDown(){
        // Starts from the lowest stored id with d=1, unlike the other builders, which start from
        // the highest.
        return (tag.indexOf("porbazdid")>-1) ? GetUrl(0, countGetScroll, 0, 0) : GetUrl(CatUtil.GetCatMinId(cId), countGetScroll, 0, 1);
    }

    @Override
    public String toString(){
        return title;
    }
}
