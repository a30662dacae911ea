/*
 * Defines a log entry that is mapped to a database table and aliased for XStream. The two-argument
 * constructor stamps regTime with FuncUtil.DateFormat(); the three-argument one takes a given
 * time.
 */
package ixrato.rss.shiastudies.entities;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import ixrato.ORM.dsl.Table;
import ixrato.utility.FuncUtil;

@XStreamAlias("LogData")
@Table(name = "LogData")
public class LogData{

    public LogData(){}

    public LogData(String message, String tag){
        this.message = message;
        this.regTime = FuncUtil.DateFormat();
        this.tag = tag;
    }

    public LogData(String message, String regTime, String tag){
        this.message = message;
        this.regTime = regTime;
        this.tag = tag;
    }

    public String message = "";
    public String regTime = "";
    public String tag = "";

    @Override
    public String toString(){
        return message;
    }
}
