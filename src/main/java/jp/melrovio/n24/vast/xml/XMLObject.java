/*
 * Holds one parsed XML element as three parts: child elements keyed by tag name, attributes as
 * strings, and the element's text. A child tag seen once is stored as an XMLObject and a repeated
 * tag as an XMLArray, so readers can use getXMLArray, which wraps a lone XMLObject, to treat both
 * alike. The get methods throw XMLDomParseException on a missing key or wrong exact class, and
 * each opt method catches that and returns a default. The string constructor runs XMLParser and
 * adopts its result, and convertToJSONObject walks the tree recursively into org.json objects.
 */
package jp.melrovio.n24.vast.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMLObject extends XMLParseContext implements Serializable {
	private static final String TAG = XMLObject.class.getSimpleName();

	private static final long serialVersionUID = -5383363268970100117L;

	public static final String JSONKEY_TEXT_DEFAULT = "#_";

	public static final String JSONKEY_PREFIX_ATTRS_DEFAULT = "$_";

	/**
	 * Child elements by tag name; the parser stores XMLObject or XMLArray values here, and the
	 * typed put overloads also allow Integer, Boolean and String.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	private Map<String, String> attrs = new HashMap<String, String>();

	/**
	 * Stays null for an element that produced no text event, such as <a/>.
	 */
	private String text = null;

	public XMLObject() {
		super();
	}

	public XMLObject(final String xml) throws XMLDomParseException {
		this(xml, null);
	}

	public XMLObject(ParseOptions opt) {
		this();
		if (opt != null) {
			this.setParseOptions(opt);
		}
	}

	/**
	 * After parsing, the map holds one entry: the top-level element under its tag name. For
	 * example, "<VAST><Ad/></VAST>" gives key "VAST" mapped to an XMLObject with the child "Ad".
	 * The adopted attributes and text come from the parser's wrapper, so they are empty and null
	 * here.
	 */
	public XMLObject(final String xml, ParseOptions opt) throws XMLDomParseException {
		// With a null opt, the default options from XMLParseContext stay in place, so
		// getParseOptions never hands null to the parser.
		this(opt);
		XMLObject document = XMLParser.getAllDocumentBundle(xml, this.getParseOptions());
		this.map = document.getMap();
		this.attrs = document.getAttributes();
		this.text = document.getText();
		this.setParseOptions(document.getParseOptions());
	}

	/**
	 * Returns defaultObj only when the key is absent, since get does no type check.
	 */
	public Object opt(final String key, final Object defaultObj) {
		Object obj;
		try {
			obj = this.get(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	public Object get(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		return this.map.get(key);
	}

	public boolean getBoolean(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		this.checkValueType(key, Boolean.class, true);
		return (Boolean)this.map.get(key);
	}

	public String optString(final String key, final String defaultObj) {
		String obj;
		try {
			obj = this.getString(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	public String getString(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		this.checkValueType(key, String.class, true);
		return (String)this.map.get(key);
	}

	public String optStringified(final String key, final String defaultObj) {
		String obj;
		try {
			obj = this.getStringified(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	
	/**
	 * Reads a value as text. A stored String comes back as it is. A child XMLObject counts only
	 * when it has no children and no attributes, and then its text is returned. For
	 * "<Duration>00:00:30</Duration>" the key "Duration" yields "00:00:30", and "<Duration/>"
	 * yields null. A Duration holding a child tag or an attribute throws, and so does an XMLArray
	 * value.
	 */
	public String getStringified(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		if (!this.checkValueType(key, String.class, false)) {
			if (this.checkValueType(key, XMLObject.class, false)) {
				XMLObject object = (XMLObject)this.map.get(key);
				if (object.isTextOnlyTag()) {
					return object.getText();
				}
			}
			throw new XMLDomParseException("'" + key + "' is not a text-only tag");
		}
		return (String)this.map.get(key);
	}



	public int getInt(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		this.checkValueType(key, Integer.class, true);
		return (Integer)this.map.get(key);
	}

	public XMLObject optXMLObject(final String name) {
		XMLObject object;
		try {
			object = this.getXMLObject(name);
		} catch (XMLDomParseException e) {
			object = null;
		}
		return object;
	}
	
	public XMLObject getXMLObject(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		this.checkValueType(key, XMLObject.class, true);
		return (XMLObject)this.map.get(key);
	}

	public XMLArray optXMLArray(final String name) {
		XMLArray array;
		try {
			array = this.getXMLArray(name);
		} catch (XMLDomParseException e) {
			array = null;
		}
		return array;
	}
	
	/**
	 * A lone XMLObject comes back wrapped in a new one-element XMLArray that is not stored in the
	 * map, so a put on that wrapper leaves this object unchanged. Values of any other type throw.
	 */
	public XMLArray getXMLArray(final String key) throws XMLDomParseException {
		XMLArray array;
		this.checkKeyExist(key, true);
		if (this.checkValueType(key, XMLArray.class, false)) {
			array = (XMLArray)this.map.get(key);
		} else if (this.checkValueType(key, XMLObject.class, false)) {
			XMLObject object = (XMLObject)this.map.get(key);
			array = new XMLArray();
			array.put(object);
		} else {
			throw new XMLDomParseException("'" + key + "' array was not found");
		}
		return array;
	}
	
	
	/**
	 * Returns null, after printing the stack trace, when the key is missing or any entry is not a
	 * text-only tag.
	 */
	public List<String> optStringifiedArray(final String key) {
		List<String> array = null;
		try {
			array = this.getStringifiedArray(key);
		} catch (XMLDomParseException e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * A single text-only child gives a one-element list. Otherwise the value must be exactly an
	 * XMLArray and every entry a text-only XMLObject: two Impression siblings with texts "a" and
	 * "b" give ["a", "b"]. A single child that is not text-only falls through to the XMLArray
	 * check and throws.
	 */
	public ArrayList<String> getStringifiedArray(final String key) throws XMLDomParseException {
		this.checkKeyExist(key, true);
		
		if (this.checkValueType(key, XMLObject.class, false)) {
			XMLObject object = (XMLObject)this.map.get(key);
			if (object.isTextOnlyTag()) {
				ArrayList<String> array = new ArrayList<String>();
				array.add(object.getText());
				return array;
			}
		}
		
		this.checkValueType(key, XMLArray.class, true);
		XMLArray tmpArray = (XMLArray)this.map.get(key);
		ArrayList<String> array = new ArrayList<String>();
		for (Object object : tmpArray) {
			if ((object instanceof XMLObject) && ((XMLObject) object).isTextOnlyTag()) {
				XMLObject obj = (XMLObject)object;
				array.add(obj.getText());
			} else {
				throw new XMLDomParseException("'" + key + "' is not a text-only tags array");
			}
		}
		return array;
	}

	public String optAttributeStr(final String key, final String defaultObj) {
		String obj;
		try {
			obj = this.getAttributeStr(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	public String getAttributeStr(final String key) throws XMLDomParseException {
		this.checkAttrKeyExist(key, true);
		Object obj = this.attrs.get(key);
		if (obj instanceof String) {
			return (String)obj;
		} else {
			return String.valueOf(obj);
		}
	}

	public int optAttributeInt(final String key, final int defaultObj) {
		int obj;
		try {
			obj = this.getAttributeInt(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	/**
	 * Parses the stored string with Integer.valueOf, so "30" gives 30. A value such as "30s" or ""
	 * throws a NumberFormatException, which is wrapped in XMLDomParseException.
	 */
	public int getAttributeInt(final String key) throws XMLDomParseException {
		this.checkAttrKeyExist(key, true);
		Object obj = this.attrs.get(key);
		if (obj instanceof String) {
			try {
				return Integer.valueOf((String)obj);
			} catch (Exception e) {
				throw new XMLDomParseException(e);
			}
		} else if (obj instanceof Integer) {
			return (Integer)obj;
		} else {
			throw new XMLDomParseException("'" + key + "' is not a integer value");
		}
	}
	
	public boolean optAttributeBoolean(final String key, final boolean defaultObj) {
		boolean obj;
		try {
			obj = this.getAttributeBoolean(key);
		} catch(XMLDomParseException e) {
			obj = defaultObj;
		}
		return obj;
	}

	/**
	 * Boolean.valueOf never throws and returns true only for "true" in any letter case, so "yes"
	 * or "1" read as false rather than failing.
	 */
	public boolean getAttributeBoolean(final String key) throws XMLDomParseException {
		this.checkAttrKeyExist(key, true);
		Object obj = this.attrs.get(key);
		if (obj instanceof String) {
			try {
				return Boolean.valueOf((String)obj);
			} catch (Exception e) {
				throw new XMLDomParseException(e);
			}
		} else if (obj instanceof Boolean) {
			return (Boolean)obj;
		} else {
			throw new XMLDomParseException("'" + key + "' is not a integer value");
		}
	}
	
	public Object getAttribute(final String key) throws XMLDomParseException {
		this.checkAttrKeyExist(key, true);
		return this.attrs.get(key);
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Stores the value only when its runtime class is exactly Integer, XMLObject or XMLArray; any
	 * other class raises XMLDomParseException.
	 */
	public void put(final String key, final Object object) throws XMLDomParseException {
		if (!(this.checkInputDataType(object, Integer.class, false) || this.checkInputDataType(object, XMLObject.class, false)
				|| this.checkInputDataType(object, XMLArray.class, false))) {
				throw new XMLDomParseException("Object " + object.getClass().getSimpleName() + " is not an acceptedType.");
		} else {
			this.map.put(key, object);
		}
	}
	
	public void put(final String key, final int value) {
		this.map.put(key, value);
	}
	

	public void put(final String key, final boolean value) {
		this.map.put(key, value);
	}
	
	public void put(final String key, final String value) {
		this.map.put(key, value);
	}

	public void put(final String key, final XMLObject xmlObj) {
		this.map.put(key, xmlObj);
	}
	
	public void put(final String key, final XMLArray xmlArray) {
		this.map.put(key, xmlArray);
	}
	public void putAttribute(final String key, final String value) {
		this.attrs.put(key, value);
	}

	public void setText(final String text) {
		this.text = text;
	}

	public boolean has(final String key) {
		return this.map.containsKey(key);
	}

	public boolean hasAttribute(final String key) {
		return this.attrs.containsKey(key);
	}

	/**
	 * True for an element with no child tags and no attributes, whether or not text is set;
	 * getStringified and getStringifiedArray use this to decide when an element may be read as
	 * plain text.
	 */
	public boolean isTextOnlyTag() {
		return this.map.isEmpty() && this.attrs.isEmpty();
	}
	
	/**
	 * Private accessors the string constructor uses to adopt another instance's maps; the maps are
	 * shared, not copied.
	 */
	private Map<String, Object> getMap() {
		return this.map;
	}

	private Map<String, String> getAttributes() {
		return this.attrs;
	}

	private boolean checkKeyExist(final String key, final boolean throwException) throws XMLDomParseException {
		boolean result = true;
		if (!this.has(key)) {
			if (throwException) {
				throw new XMLDomParseException("key '" + key + "' is not exists.");
			} else {
				result = false;
			}
		}
		return result;
	}
	
	private boolean checkAttrKeyExist(final String key, final boolean throwException) throws XMLDomParseException {
		boolean result = true;
		if (!this.hasAttribute(key)) {
			if (throwException) {
				throw new XMLDomParseException("key '" + key + "' attribute item is not exists.");
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Must run after checkKeyExist, because a missing key gives null here and getClass would throw
	 * NullPointerException. An exact class match is required, so subclasses do not pass.
	 */
	private boolean checkValueType(final String key, final Class<?> clazz, final boolean throwException) throws XMLDomParseException {
		boolean result = true;
		if (this.map.get(key).getClass() != clazz) {
			if (throwException) {
				throw new XMLDomParseException("key '" + key + "' is not " + clazz.getSimpleName());
			} else {
				result = false;
			}
		}
		return result;
	}

	private boolean checkAttrValueType(final String key, final Class<?> clazz, final boolean throwException) throws XMLDomParseException {
		boolean result = true;
		if (this.attrs.get(key).getClass() != clazz) {
			if (throwException) {
				throw new XMLDomParseException("key '" + key + "' is not " + clazz.getSimpleName());
			} else {
				result = false;
			}
		}
		return result;
	}

	private boolean checkInputDataType(final Object object, final Class<?> clazz, final boolean throwException) throws XMLDomParseException {
		boolean result = true;
		if (object.getClass() != clazz) {
			if (throwException) {
				throw new XMLDomParseException("Object " + object.getClass().getSimpleName() + " is not " + clazz.getSimpleName());
			} else {
				result = false;
			}
		}
		return result;
	}

	public Set<String> keySet() {
		return this.map.keySet();
	}

	public JSONObject convertToJSONObject() {
		return this.convertToJSONObject(JSONKEY_TEXT_DEFAULT, JSONKEY_PREFIX_ATTRS_DEFAULT);
	}
	
	/**
	 * Child elements, also those in arrays, recurse with the textKey and attrsKeyPrefix given here.
	 */
	public JSONObject convertToJSONObject(String textKey, String attrsKeyPrefix) {
		JSONObject root = null;
		
		try {
			// Child elements become nested JSONObjects or JSONArrays under their tag names.
			// Attributes become keys made of attrsKeyPrefix plus the attribute name, and the text
			// goes under textKey. With the defaults, <Ad id="7">x</Ad> becomes
			// {"$_id":"7","#_":"x"}. Keys are written in that order, so an attribute key equal to
			// a child key overwrites the child.
			root = new JSONObject();
			
			// <tag>のパース
			Set<String> keySet = this.map.keySet();
			Iterator<String> it = keySet.iterator();
			while(it.hasNext()) {
				String key = it.next();
				Object obj = this.map.get(key);
				if (obj instanceof XMLObject) {
					XMLObject xmlObj = (XMLObject) obj;
					JSONObject jsonObj = xmlObj.convertToJSONObject(textKey, attrsKeyPrefix);
					root.put(key, jsonObj);
				} else if (obj instanceof XMLArray) {
					XMLArray xmlArray = (XMLArray) obj;
					JSONArray jsonArray = xmlArray.convertToJSONArray(textKey, attrsKeyPrefix);
					root.put(key, jsonArray);
				} else {
					root.put(key, obj);
				}
				
			}
			
			// attribute要素のパース
			Set<String> attrsKeySet = this.attrs.keySet();
			Iterator<String> attrsIt = attrsKeySet.iterator();
			while(attrsIt.hasNext()) {
				String key = attrsIt.next();
				root.put(attrsKeyPrefix + key, this.attrs.get(key));
			}
			
			// org.json drops the key when the value is null, so an element without text gets no
			// textKey entry.
			root.put(textKey, this.text);

		} catch (JSONException e) {
			// A JSONException ends the walk early, and the partly filled object is still returned.
			e.printStackTrace();
			return root;
		}
		return root;
	}
}
