/*
 * Builds an XMLObject tree from an XML string with Android's pull parser. getAllDocumentBundle
 * removes whitespace between tags, finds the first start tag and hands it to parseBlock.
 * parseBlock reads the attributes and then recurses into each child until it reaches the matching
 * end tag. The returned wrapper holds that top-level element under its name, and every node built
 * shares the given options instance.
 */
package jp.melrovio.n24.vast.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLのDOMパースクラス
 *
 */
class XMLParser {
	
	/** TAG */
	private static final String TAG = XMLParser.class.getSimpleName();

	/**
	 * root要素より配下のパース処理
	 * @param xml
	 * @param parseOptions 
	 * @return 
	 * @throws XMLDomParseException 
	 */
	public final static XMLObject getAllDocumentBundle(final String xml, XMLParseContext.ParseOptions parseOptions) throws XMLDomParseException {

		XmlPullParser parser = Xml.newPullParser();
		XMLObject root = new XMLObject(parseOptions);

		// タグ間の空白・改行を最初に正規表現で除去する。
		Pattern p = Pattern.compile(">[ \t\n\f\r]*<");
		Matcher m = p.matcher(xml);
		String fixedXml = m.replaceAll("><");

		try {
			parser.setInput(new ByteArrayInputStream(fixedXml.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String elementName = parser.getName();
					XMLObject newBundle = parseBlock(parser, elementName, parseOptions);
					if (root.has(elementName)) {
						if (root.get(elementName) instanceof XMLObject) {
							XMLArray array = new XMLArray(root.getParseOptions());
							// 既にXMLObjectが入っている場合、XMLArrayに変換して追加する
							array.put(root.getXMLObject(elementName));
							root.put(elementName, array);
						}
						root.getXMLArray(elementName).put(newBundle);
					} else {
						root.put(elementName, newBundle);
					}
					// Returning here means only the first top-level element is parsed; nothing
					// after its end tag is read.
					return root;
				default:
					// Skips every event before the first start tag.
					parser.next();
					eventType = parser.getEventType();
				}
			}
		} catch (XmlPullParserException e) {
			throw new XMLDomParseException(e);
		} catch (IOException e) {
			throw new XMLDomParseException(e);
		}
		return root;
	}

	/**
	 * <tag>の閉じ部分までのパース処理
	 * @param parser
	 * @param rootName
	 * @param parseOptions 
	 * @return
	 * @throws XMLDomParseException 
	 */
	private final static XMLObject parseBlock(final XmlPullParser parser, final String rootName, final XMLParseContext.ParseOptions parseOptions) throws XMLDomParseException {
		// Attributes must be read now, while the parser still sits on this element's START_TAG.
		XMLObject root = new XMLObject(parseOptions);

		int attributeCount = parser.getAttributeCount();
		for(int i = 0; i < attributeCount; i++) {
			root.putAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		try {
			// Steps off the start tag; each loop pass then handles one event and advances. A
			// nested call returns positioned on the child's END_TAG, and the next() at the bottom
			// of this loop moves past it, so this loop breaks only on its own end tag.
			parser.next();
			while(true) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					XMLObject newBundle = parseBlock(parser, elementName, parseOptions);
					// A tag seen once is stored as an XMLObject. On its second occurrence the
					// stored object is moved into a new XMLArray before the new one is appended,
					// and later occurrences simply append. The conversion must come first, because
					// getXMLArray on a lone XMLObject would return an unstored wrapper and the new
					// child would be lost.
					if (root.has(elementName)) {
						if (root.get(elementName) instanceof XMLObject) {
							XMLArray array = new XMLArray(parseOptions);
							// 既にXMLObjectが入っている場合、XMLArrayに変換して追加する
							array.put(root.getXMLObject(elementName));
							root.put(elementName, array);
						}
						root.getXMLArray(elementName).put(newBundle);
					} else {
						root.put(elementName, newBundle);
					}
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					// Strips leading and trailing whitespace, including the full-width space.
					// setText then replaces any earlier text, so with mixed content such as
					// <a>x<b/>y</a> only "y" is kept.
					if (parseOptions.isTrimSpaces()) {
						String str = parser.getText();
						str = str.replaceAll("^[\\s　]*", "");
						str = str.replaceAll("[\\s　]*$", "");
						root.setText(str);
					} else {
						root.setText(parser.getText());
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					break;
				}
				parser.next();
			}
		} catch(XmlPullParserException e) {
			throw new XMLDomParseException(e);
		} catch(XMLDomParseException e) {
			throw e;
		} catch(IOException e) {
			throw new XMLDomParseException(e);
		} catch (Exception e) {
			throw new XMLDomParseException(e);
		}
		return root;
	}
}
