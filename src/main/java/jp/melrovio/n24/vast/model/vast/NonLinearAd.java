/*
 * Reads a NonLinear element into size, scaling, duration hint, resource and click-through fields,
 * on top of what the AbsCreativeAd constructor reads. Width and height are read without a
 * fallback; the other attributes and children may be missing and then leave null, false or -1.
 */
package jp.melrovio.n24.vast.model.vast;

import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

public class NonLinearAd extends AbsCreativeAd{

    private static final long serialVersionUID = -5881186911372028541L;

    public String id;
    
    public int width;
    
    public int height;
    
    public int expandedWidth;
    
    public int expandedHeight;
    
    public boolean scalable;
    
    public boolean maintainAspectRatio;
    
    public String minSuggestedDuration;
    
    public String apiFramework;
    
    public StaticResource staticResource;
    
    public String iFrameResource;
    
    public String htmlResource;
    
    public String nonLinearClickThrough;
    
    public NonLinearAd(final XMLObject nonLinearX) throws XMLDomParseException{
        super(nonLinearX);
        
        this.id = nonLinearX.optAttributeStr("id", null);
        // Read with getAttributeInt rather than the optional form, so unlike the expanded sizes
        // there is no default value here.
        this.height = nonLinearX.getAttributeInt("height");
        this.width = nonLinearX.getAttributeInt("width");
        // -1 means the element gave no expanded size.
        this.expandedWidth = nonLinearX.optAttributeInt("expandedWidth", -1);
        this.expandedHeight = nonLinearX.optAttributeInt("expandedHeight", -1);
        this.scalable = nonLinearX.optAttributeBoolean("scalable", false);
        this.maintainAspectRatio = nonLinearX.optAttributeBoolean("maintainAspectRatio", false);
        this.minSuggestedDuration = nonLinearX.optAttributeStr("minSuggestedDuration", null);
        this.apiFramework = nonLinearX.optAttributeStr("apiFramework", null);
        // Resources are kept as text, null when the child element is absent.
        this.iFrameResource = nonLinearX.optStringified("IFrameResource", null);
        this.htmlResource = nonLinearX.optStringified("HTMLResource", null);
        
        // STATIC RESOURCE
        final XMLObject staticResourceX = nonLinearX.optXMLObject("StaticResource");
        // staticResource stays null without a StaticResource child.
        if(staticResourceX != null){
            this.staticResource = new StaticResource(staticResourceX);
        }
        
        // NON LINEAR CLICK THROUGH
        this.nonLinearClickThrough = nonLinearX.optStringified("NonLinearClickThrough", null);
    }
}
