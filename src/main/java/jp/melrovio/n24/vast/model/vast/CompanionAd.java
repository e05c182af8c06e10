/*
 * Reads one CompanionAd element: tracking and AdParameters through the base class, then the size
 * attributes, the optional resources and the click-through text.
 */
package jp.melrovio.n24.vast.model.vast;

import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

public class CompanionAd extends AbsCreativeAd {
	private static final long serialVersionUID = -7161081194103798263L;

	public String id;
	public int width; // required
	public int height; // required
	public int expandedWidth;
	public int expandedHeight;

	public String apiFramework;

	public StaticResource staticResource;
	public String iFrameResource;
	public String htmlResource;
	public String companionClickThrough;

	
	public CompanionAd(XMLObject xml) throws XMLDomParseException {
		// The base constructor runs first, filling trackingEvents and AdParameters before the
		// companion's own fields.
		super(xml);
		
		id = xml.optAttributeStr("id", null);
		// height and width are read with getAttributeInt. The expanded sizes default to -1 when
		// absent, and each resource stays null when its element is missing.
		height = xml.getAttributeInt("height");
		width = xml.getAttributeInt("width");
		expandedWidth = xml.optAttributeInt("expandedWidth", -1);
		expandedHeight = xml.optAttributeInt("expandedHeight", -1);
		
		apiFramework = xml.optAttributeStr("apiFramework", null);
		
		iFrameResource = xml.optStringified("IFrameResource", null);
		htmlResource = xml.optStringified("HTMLResource", null);
		XMLObject staticResource = xml.optXMLObject("StaticResource");
		if (staticResource != null) this.staticResource = new StaticResource(staticResource);
		
		companionClickThrough = xml.optStringified("CompanionClickThrough", null);
	}
}
