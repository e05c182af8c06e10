/*
 * Turns tracking elements into Tracking entries of URL plus event, the form AdBreak and
 * VideoClicks use for their tracking and click lists. createFromXML is the only way in; it accepts
 * both one element per URL and one element wrapping several URL children, and the private
 * constructors decide whether the event comes from an attribute or from the caller.
 */
package jp.melrovio.n24.vast.model.vast;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * TRACKING
 * 
 */
public class Tracking implements Serializable{
    private final static String TAG = Tracking.class.getSimpleName();
    
    private static final long serialVersionUID = 6817016954001454078L;

    public String uri;
    
    public TrackingEvent event;
    
    public ArrayList<Pair<String, String>> cookies;
    
    private Tracking(){}
    
    /**
     * The event comes from the element's own event attribute.
     */
    private Tracking(final XMLObject trackingX) throws XMLDomParseException{
        this.uri = trackingX.getText();
        this.event = TrackingEvent.fromString(trackingX.getAttributeStr("event"));
    }
    
    private Tracking(final XMLObject trackingX, final TrackingEvent event) throws XMLDomParseException{
        this.uri = trackingX.getText();
        this.event = event;
    }
    
    /**
     * Returns an empty list when the parent lacks the named child. If the first named child has
     * URL children, only those URLs of the first child are used, each tagged with the given event;
     * otherwise each named child becomes one entry, with the given event or, when that is null,
     * its own event attribute. Example: ClickTracking holding two URL children gives two entries,
     * both LinearVideoClickTracking.
     */
    public static final ArrayList<Tracking> createFromXML(final XMLObject parent, final String trackingXName, final TrackingEvent predefinedTrackingEvent) throws XMLDomParseException{
        final ArrayList<Tracking> list = new ArrayList<Tracking>();
        if(parent.has(trackingXName)){
            final XMLArray trackings = parent.getXMLArray(trackingXName);
            if(trackings.length() > 0 && trackings.getXMLObject(0).has("URL")){
                final XMLArray urls = trackings.getXMLObject(0).optXMLArray("URL");
                if(urls != null){
                    for(final Object objT : urls){
                        final XMLObject trackingX = (XMLObject) objT;
                        list.add(new Tracking(trackingX, predefinedTrackingEvent));
                    }
                }
                
            }else{
                
                for(final Object objT : trackings){
                    final XMLObject trackingX = (XMLObject) objT;
                    if(predefinedTrackingEvent != null){
                        list.add( new Tracking(trackingX, predefinedTrackingEvent) );
                    }else{
                        list.add( new Tracking(trackingX) );
                    }
                }
            }
        } 
        
        return list;
    }
    
}
