/*
 * Holds one media file entry of a linear creative, read from its attributes and from its URL child
 * or text, and offers the isValid and hasSize checks that LinearAd relies on when choosing a
 * playable file.
 */
package jp.melrovio.n24.vast.model.vast;

import android.text.TextUtils;

import java.io.Serializable;

import jp.melrovio.n24.vast.model.MimeType;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * MEDIA FILE
 * 
 */
public class MediaFile implements Serializable{

    private static final long serialVersionUID = -4262165375567640552L;

    public String id;
    
    public String uri;
    
    public int width;
    
    public int height;
    
    public boolean scalable;
    
    public boolean maintainAspectRatio;
    
    public String apiFramework;
    
    public MediaDelivery delivery;
    
    public MimeType type;
    
    public int bitrate;
    
    public MediaFile(XMLObject mf) throws XMLDomParseException{
        this.id = mf.optAttributeStr("id", null);
        // A URL child, when present, wins over the element's own text as the file address.
        if(mf.has("URL")){
            this.uri = mf.getStringified("URL");
        }else{
            this.uri = mf.getText();
        }
        // Missing sizes default to 0, which makes hasSize false.
        this.width = mf.optAttributeInt("width", 0);
        this.height = mf.optAttributeInt("height", 0);
        this.scalable = mf.optAttributeBoolean("scalable", false);
        this.maintainAspectRatio = mf.optAttributeBoolean("maintainAspectRatio", false);
        this.apiFramework = mf.optAttributeStr("apiFramework", null);
        
        // delivery stays null when the attribute is absent; an unrecognised value becomes Unknown
        // instead.
        final String deliveryStr = mf.optAttributeStr("delivery", null);
        if(deliveryStr != null){
            this.delivery = MediaDelivery.fromString(deliveryStr);
        }
        // The MIME type is built from both the address and the type attribute, with an empty
        // string when the attribute is missing.
        this.type = new MimeType(uri, mf.optAttributeStr("type", ""));
        // -1 marks an absent bitrate.
        this.bitrate = mf.optAttributeInt("bitrate",-1);
    }
    
    public boolean isValid(){
        return this.uri != null;
    }
    
    public boolean hasSize(){
        return this.width > 0 && this.height > 0;
    }
    
    public enum MediaDelivery{
        Streaming,
        Progressive,
        Unknown;
        
        public static final MediaDelivery fromString(final String str){
            // Matches exactly and case-sensitively, so "Streaming" gives Unknown, as do an empty
            // or null string.
            return TextUtils.isEmpty(str) ? Unknown : str.equals("streaming") ? Streaming : str.equals("progressive") ? Progressive : Unknown;
            
        }
    }
}
