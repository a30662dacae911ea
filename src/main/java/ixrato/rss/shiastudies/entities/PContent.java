/*
 * Declares Get, which returns null in place of a Content list.
 */
package ixrato.rss.shiastudies.entities;

import java.util.List;

public class PContent{

    public PContent(){}

    public List<Content> Get(){
        return null;
    }
}
