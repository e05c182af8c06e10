/*
 * Collects a VideoClicks element into the click-through URL plus click-tracking and custom-click
 * lists, each entry tagged with a fixed TrackingEvent through Tracking.createFromXML.
 */
package jp.melrovio.n24.vast.model.vast;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * VIDEO CLICKS
 * 
 */
public class VideoClicks implements Serializable{

    private static final long serialVersionUID = 980480171390259432L;

    public String clickThrough;
    
    public ArrayList<Tracking> clickTrackings;
    
    public ArrayList<Tracking> customClicks;
    
    public VideoClicks(XMLObject videoClicks) throws XMLDomParseException{
        this.clickThrough = videoClicks.optStringified("ClickThrough",null);
        
        this.clickTrackings = new ArrayList<Tracking>();        
        // createFromXML returns a list in every case, so both lists are non-null and empty when
        // their elements are missing; the list made on the line above is replaced.
        this.clickTrackings = Tracking.createFromXML(videoClicks,"ClickTracking",TrackingEvent.LinearVideoClickTracking);
        
        this.customClicks = Tracking.createFromXML(videoClicks, "CustomClick", TrackingEvent.LinearVideoCustomClick);
        
    }
    
    /**
     * False for both a null and an empty ClickThrough.
     */
    public boolean hasClickThrough(){
        return !TextUtils.isEmpty(this.clickThrough);
    }
}
