/*
 * Keeps the address and MIME type of a static non-linear resource, taking the address from the
 * element text.
 */
package jp.melrovio.n24.vast.model.vast;

import java.io.Serializable;

import jp.melrovio.n24.vast.model.MimeType;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * STATIC RESOURCE
 * 
 */
public class StaticResource implements Serializable{

    private static final long serialVersionUID = -3201566958436056542L;

    public MimeType creativeType;
    
    public String resourceUri;
    
    public StaticResource(final XMLObject staticX) throws XMLDomParseException{
        // An empty address is passed so the type comes from the creativeType attribute alone.
        this.creativeType = new MimeType("", staticX.getAttributeStr("creativeType"));
        this.resourceUri = staticX.getText();
    }
}
