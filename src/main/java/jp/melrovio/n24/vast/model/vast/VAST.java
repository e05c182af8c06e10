/*
 * Wraps a VAST element as its first Ad, parsing every Ad child but keeping only index 0. It fails
 * with XMLDomParseException when there is no Ad child, and any Ad that fails to parse fails the
 * whole response, even one after the first.
 */
package jp.melrovio.n24.vast.model.vast;

import java.io.Serializable;
import java.util.ArrayList;

import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * VAST DATA Element
 * 
 * @see jp.melrovio.n24.vast.xml.XMLObject
 * 
 */
public class VAST implements Serializable{
    
    private static final long serialVersionUID = -6270578956592243750L;
    
    public Ad ad;
    
    public VAST(final XMLObject vastDataX) throws XMLDomParseException{

        final XMLArray ads = vastDataX.optXMLArray("Ad");
        final ArrayList<Ad> adList = new ArrayList<Ad>();
        
        if(ads != null){
            final int length = ads.length();
            for(int i = 0; i < length; i++ ){
                adList.add(new Ad(ads.getXMLObject(i)));
            }
        }else{
            throw new XMLDomParseException("no Ad Element found.");
        }

        // Covers an Ad array that exists but holds no elements.
        if(adList.size() != 0){
            this.ad = adList.get(0);
        }else{
            throw new XMLDomParseException("no Ad list Element found.");
        }
    }
    
    /**
     * Wraps an already built Ad without parsing anything.
     */
    public VAST(final Ad ad){
        this.ad = ad;
    }

}
