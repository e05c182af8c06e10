/*
 * Describes one ad break of a VMAP playlist: its type, time offset, AdSource and break-level
 * tracking, plus a flag marking that it has been shown. Breaks come either from an AdBreak element
 * or from createStartBreak, which wraps a lone VAST response as a linear break. The player asks
 * isOvered against the playback position, calls setAppeared once the break is used, and filters
 * tracking by event with getTracking.
 */
package jp.melrovio.n24.vast.model.vmap;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.melrovio.n24.vast.model.TimeOffset;
import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.model.vast.Creative;
import jp.melrovio.n24.vast.model.vast.Tracking;
import jp.melrovio.n24.vast.model.vast.VAST;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * AD BREAK<br>
 * 動画内挿入される広告区間情報
 * 
 */
public class AdBreak implements Serializable{

    private static final long serialVersionUID = 7494334079495239728L;

    public BreakType breakType;

    public String breakId;
    
    public TimeOffset timeOffset;
    
    public AdSource adSource;
    
    public ArrayList<Tracking> trackingEvents;
    
    /**
     * False until setAppeared; no method here clears it, so a shown break stays shown.
     */
    private boolean isAppeared;
    
    /**
     * Used only by createStartBreak; the empty offset string matches what the parsing constructor
     * uses when timeOffset is absent.
     */
    private AdBreak(){
        this.adSource = new AdSource();
        this.timeOffset = new TimeOffset("");
        this.breakType = BreakType.None;
    }
    
    public AdBreak(final XMLObject adBreak) throws XMLDomParseException{
        this.breakType = BreakType.fromString(adBreak.optAttributeStr("breakType",null));
        this.breakId = adBreak.optAttributeStr("breakId",null);
        this.timeOffset = new TimeOffset(adBreak.optAttributeStr("timeOffset", ""));
        // AdSource is read with getXMLObject, not optXMLObject, so there is no null fallback as
        // there is for TrackingEvents.
        this.adSource = new AdSource(adBreak.getXMLObject("AdSource"));
        
        this.trackingEvents = new ArrayList<Tracking>();
        final XMLObject trackings = adBreak.optXMLObject("TrackingEvents");
        if(trackings != null){
            // A null event makes each Tracking take its own event attribute.
            this.trackingEvents = Tracking.createFromXML(trackings, "Tracking", null);
        }
        
    }
    
    public boolean isOvered(int secondCurrent, int secondDuration){
        return this.timeOffset.isOvered(secondCurrent, secondDuration);
    }
    
    public void setAppeared(){
        this.isAppeared = true;
    }
    
    public boolean isAppeared(){
        return isAppeared;
    }
    
    public boolean isLinear(){
        return this.breakType == BreakType.Linear;
    }
    
    /**
     * Builds a new list each call, empty rather than null when no entry matches the event.
     */
    public List<Tracking> getTracking(TrackingEvent targetEvent){
        final ArrayList<Tracking> trackings = new ArrayList<Tracking>();
        
        for(final Tracking tracking : this.trackingEvents){
            if(tracking.event.equals(targetEvent)){
                trackings.add(tracking);
            }
        }
        
        return trackings;
    }
    
    public enum BreakType{
        None,
        Linear,
        NonLinear,
        Companion;
        
        public static final BreakType fromString(final String str){
            // Case-sensitive; the VMAP value "display" maps to Companion, and anything
            // unrecognised, empty or null maps to None.
            return TextUtils.isEmpty(str) ? None : str.equals("linear") ? Linear : str.equals("nonlinear") ? NonLinear : str.equals("display") ? Companion : None;
        }
    }

    /**
     * 
     * ここに場合によってはVASTレスポンスと同等のトラッキングイベントを追加
     * 
     * @param vast
     * @return
     */
    public static final AdBreak createStartBreak(final VAST vast) {
        
        // The break is always Linear with the response as vastAdData. A wrapper only copies its ad
        // tag URI and leaves tracking empty; an inline ad contributes its impressions and, when a
        // linear creative is found, that creative's tracking events.
        final AdBreak adBreak = new AdBreak();
        adBreak.breakType = BreakType.Linear;
        adBreak.adSource.vastAdData = vast;
        adBreak.trackingEvents = new ArrayList<Tracking>();
        
        if(vast.ad.hasWrapper()){
            
            adBreak.adSource.adTagURI = vast.ad.wrapper.vastAdTagUri;
            
        }else if(vast.ad.hasInLine()){
            
            adBreak.trackingEvents.addAll(vast.ad.inline.impressions);
            final Creative linearCreative = vast.ad.inline.getNextLinearCreative();
            if(linearCreative != null){
                adBreak.trackingEvents.addAll(linearCreative.linearAd.trackingEvents);
            }
            
        }
        
        return adBreak;
    }
}
