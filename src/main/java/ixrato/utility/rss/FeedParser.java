/*
 * Parses an RSS document from a stream into a list of Content items with an XmlPullParser. For
 * each item it collects the text of the title, link, description, category, pubDate, guid,
 * feedburner:origLink and main elements. At the item's end tag it builds a Content from the link,
 * the converted date, the description, the title and the main text. Parsing stops at the channel
 * end tag or the end of the document. The other overloads wrap this: one opens the stream from a
 * URL, and the stream overload can force every item's catId to a given category and closes the
 * stream. Errors are caught, so callers get a partial or empty list instead of an exception.
 */
package ixrato.utility.rss;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.PersianDate;
import ixrato.utility.net.NetUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser {
    
    /**
     * Per-parse state; each static parse call creates its own FeedParser, so separate calls share
     * nothing.
     */
    private ArrayList<Content> ContentList;
    
    private Content currentItem;
    /**
     * Hold the text of the current item's child elements and are reset to empty at each item
     * start.
     */
    private String pubDate, category, guid, link, description, title, feedburner, tagName, mainText;

    private XmlPullParser parser;
    private XmlPullParserFactory factory;
    
    public final static String CHANNEL = "channel";
    public final static String ITEM = "item";
    public final static String TITLE = "title";
    public final static String DESCRIPTION = "description";
    public final static String LINK = "link";
    public final static String CATEGORY = "category";
    public final static String GUID = "guid";
    /**
     * Matched as the literal prefixed name, which getName returns when namespace processing is
     * off, the factory default.
     */
    public final static String FEEDBURNERORIGLINK = "feedburner:origLink";
    public final static String PUBLISHEDDATE = "pubDate";
    public final static String main = "main";

     
    public static ArrayList<Content> parse(InputStream InStream)
    {
    	// A null stream gives an empty list without creating a parser.
    	if (InStream == null)
    		return new ArrayList<Content>();

    	FeedParser fp = new FeedParser();
    	
        fp.ContentList = new ArrayList<Content>();

    	
    	try {            
            //get our factory 
            fp.factory = XmlPullParserFactory.newInstance();
            
            //our XML Pull Parser is created
            fp.parser = fp.factory.newPullParser();
            
            //set new input stream to parse from
            fp.parser.setInput(InStream,null);
                        
            //get initial eventType
            int eventType = fp.parser.getEventType();
            
            //start with an empty Content object
            fp.currentItem = new Content();
            
            boolean done = false;
            
                          
    		//loop through all items
            while (eventType != XmlPullParser.END_DOCUMENT && !done){ 
                 
                // getName is null for text events, but it is only read in the START_TAG and
                // END_TAG cases, where it is set.
                fp.tagName = fp.parser.getName();
                
                switch (eventType){
                                        
                case XmlPullParser.START_TAG:
            
					// Resetting at each item start stops values from one item, or from
					// channel-level elements, from carrying into the next item.
					if (fp.tagName.equals(ITEM)){
                		
                		//instantiate our new object
                		fp.currentItem = new Content();
                		
                		fp.feedburner = "";
                        fp.guid = "";
                        fp.pubDate = "";
                        fp.category = "";
                        fp.description = "";                        
                        fp.link = "";                        
                        fp.title = "";
                        fp.mainText = "";
                        
                    }
					if (fp.tagName.equals(TITLE)){
                        // nextText leaves the parser on the element's end tag, and the next() at
                        // the bottom steps past it, so the END_TAG case never sees the end tags of
                        // these children.
                        fp.title = fp.parser.nextText();
                    }				
					if (fp.tagName.equals(LINK)){
                        fp.link = fp.parser.nextText();
                    }
					if (fp.tagName.equals(DESCRIPTION)){
                        fp.description = fp.parser.nextText();
                    }
					if (fp.tagName.equals(CATEGORY)){
                        fp.category = fp.parser.nextText();
                    }
					if (fp.tagName.equals(PUBLISHEDDATE)){
                        // A value like "X 00:00:00" becomes "X" before it is converted to a Shamsi
                        // date.
                        fp.pubDate = fp.parser.nextText().replace(" 00:00:00", "");
                    }
					if (fp.tagName.equals(GUID)){
                        fp.guid = fp.parser.nextText();
                    }
					if (fp.tagName.equals(FEEDBURNERORIGLINK)){
                        fp.feedburner = fp.parser.nextText();
                    }
					if (fp.tagName.equals(main)){
                        fp.mainText = fp.parser.nextText();
                    }					


                break;
                                 
                case XmlPullParser.END_TAG:
                	
                	if (fp.tagName.equals(CHANNEL)){

                        // Ends the loop, so anything after the channel end tag is ignored.
                        done = true;

                    } else if (fp.tagName.equals(ITEM)){

                    	// Every built Content is fresh, so the one created at the item start is
                    	// discarded.
                    	fp.currentItem = new Content();
                        // catId and id both come from the link; the three-argument parse may later
                        // override catId.
                        fp.currentItem.catId = FuncUtil.GetNewsCatInt(fp.link);
                        fp.currentItem.SetIdByUrl(fp.link);
                        fp.currentItem.coUrl = fp.link;

                        fp.currentItem.dateTime = PersianDate.Shamsi(fp.pubDate);
                        fp.currentItem.image = "";
                        fp.currentItem.show = true;
                              
                        fp.currentItem.summary = fp.description;
                        fp.currentItem.title = fp.title;
                        fp.currentItem.maintext = fp.mainText;
                        
						
                        fp.ContentList.add(fp.currentItem);
                    
                    }
                break;
                }
                eventType = fp.parser.next();
            }
        }catch (Exception ex){
        
                                
            // Exceptions whose message contains "(position:" are not logged, but any partial list
            // is still returned.
            if(ex.getMessage().indexOf("(position:") < 0)
            {
                FuncUtil.log("FeedParser parse", ex);    
            
            }
        }
    	

        return fp.ContentList;
    }
    

    
    
    public static ArrayList<Content> parse(InputStream InStream, int cat, Boolean ImportantCat)
    {
        // Holds the items from the single-argument parse, whose catId values may be replaced
        // below.
        ArrayList<Content> list;
        try {

        	 if (InStream == null) {

                 if (ProviderUtil.IsDebug)
                 {
                	 FuncUtil.logDebug("parse(InputStream InStream,", "InStream == null", 1);
                 }

                 return new ArrayList<Content>();
             }



            list = parse(InStream);

            // With ImportantCat true, every item takes cat in place of the catId derived from its
            // link.
            if (ImportantCat)
            	for (int i = 0; i < list.size(); i++)
            		list.get(i).catId = cat;
            
            //InputStream.Close() 
            try { InStream.close(); } 
            catch (Exception e) { }            

            return list;
            
        } catch (Exception e) {
        	
        	FuncUtil.log("FeedParser parse from InStream ,ImportantCat", e); 
            try { InStream.close(); } 
            catch (Exception e2) { }            
            return  new ArrayList<Content>();
            
        }
    }
    
    public static ArrayList<Content> parse(String urlString, int cat, Boolean ImportantCat){
    	
        
        // Whatever NetUtil returns is handed on, and a null stream yields an empty list.
        return  parse(NetUtil.InputStreamFromUrl(urlString),  cat, ImportantCat);

    }   
    
    
}
