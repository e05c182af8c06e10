/*
 * Holds an AdSystem element's text as name and its version attribute, which is null when absent.
 */
package jp.melrovio.n24.vast.model.vast;

import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

public class AdSystem {
	public String version;
	public String name;
	
	public AdSystem(XMLObject xml) throws XMLDomParseException {
		this.name = xml.getText();
		this.version = xml.optAttributeStr("version", null);
	}
}
