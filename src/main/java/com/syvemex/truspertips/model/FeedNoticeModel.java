/*
 * Extends the feed notice data with display bookkeeping: a display flag, a display date and a list
 * position. The copy constructor rebuilds a notice from existing data through the superclass
 * setters and clears the flag to 0. The JSON constructor hands parsing to the superclass. toString
 * reads the superclass's protected fields directly.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.base.FeedNoticeData;

import org.json.JSONObject;

public class FeedNoticeModel extends FeedNoticeData
{
    protected int isDispaly;
    /**
     * Boxed Long, so it stays null until set, unlike the int flag, which starts at 0.
     */
    protected Long dispalyDate;
    /**
     * Starts at -1; neither constructor assigns it.
     */
    public int             position       = -1;
    
    public FeedNoticeModel()
    {
        super();
    }
    
    /**
     * Copies eleven fields through setters; dispalyDate and position are not copied. A null
     * argument throws a NullPointerException at the first getter call.
     */
    public FeedNoticeModel(FeedNoticeData data)
    {
        super();
        setAppPageType(data.getAppPageType());
        setFeedNoticeType(data.getFeedNoticeType());
        setGeneric(data.getGeneric());
        setId(data.getId());
        setImageUrl(data.getImageUrl());
        setIndicateNumber(data.getIndicateNumber());
        setProbability(data.getProbability());
        setSuggestedPosition(data.getSuggestedPosition());
        setRepeatInterval(data.getRepeatInterval());
        setImpressionCounts(data.getImpressionCounts());
        setText(data.getText());
        setIsDispaly(0);
    }
    
    /**
     * isDispaly is not set here, so it keeps the int default 0, just as after the copy
     * constructor.
     */
    public FeedNoticeModel(JSONObject object)
    {
        super(object);
    }
    
    public int getIsDispaly()
    {
        return isDispaly;
    }
    
    public void setIsDispaly(int isDispaly)
    {
        this.isDispaly = isDispaly;
    }
    
    public Long getDispalyDate()
    {
        return dispalyDate;
    }
    
    public void setDispalyDate(Long dispalyDate)
    {
        this.dispalyDate = dispalyDate;
    }
    
    @Override
    public String toString()
    {
        return "FeedNoticeModel{feedNoticeType=" + feedNoticeType + ", suggestedPosition='" + suggestedPosition + "', probability=" + probability + ", indicateNumber=" + indicateNumber + ", imageUrl='" + imageUrl + "', text='" + text + "', impressionCounts='" + impressionCounts + "', id=" + id + ", appPageType=" + appPageType + ", generic='" + generic + "', isDisplay="
                + isDispaly + ", repeatInterval=" + repeatInterval + ", displayDate=" + dispalyDate + "}";
    }
}
