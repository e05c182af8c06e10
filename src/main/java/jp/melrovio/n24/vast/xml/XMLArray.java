/*
 * Keeps an ordered list of parsed XML values, mostly XMLObject entries for repeated sibling
 * elements, and hands them back through index-checked typed getters. The put overloads append to
 * the list. Each getter checks the index and then the exact runtime class before casting.
 * convertToJSONArray turns each XMLObject entry into a JSONObject with the same key settings and
 * passes other values through unchanged.
 */
package jp.melrovio.n24.vast.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class XMLArray extends XMLParseContext implements Serializable, Iterable<Object> {

	private static final long serialVersionUID = 1246011495355252409L;

	/**
	 * Backing list; insertion order is the order in which the parser met the siblings, so index 0
	 * is the first occurrence.
	 */
	private ArrayList<Object> array = new ArrayList<Object>();

	public XMLArray() {
		super();
	}

	/**
	 * The options object is stored by reference, not copied, so later changes to it are seen here.
	 */
	public XMLArray(ParseOptions opt) {
		this();
		this.setParseOptions(opt);
	}

	public Object get(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		return this.array.get(index);
	}

	/**
	 * Throws XMLDomParseException when the index is past the end or the stored value is not
	 * exactly a Boolean; the other typed getters make the same two checks for their own types.
	 */
	public boolean getBoolean(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		this.checkValueType(index, Boolean.class);
		return (Boolean)this.array.get(index);
	}

	public String getString(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		this.checkValueType(index, String.class);
		return (String)this.array.get(index);
	}

	public int getInt(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		this.checkValueType(index, Integer.class);
		return (Integer)this.array.get(index);
	}

	public XMLObject getXMLObject(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		this.checkValueType(index, XMLObject.class);
		return (XMLObject)this.array.get(index);
	}

	public XMLArray getXMLArray(final int index) throws XMLDomParseException {
		this.checkIndexRange(index);
		this.checkValueType(index, XMLArray.class);
		return (XMLArray)this.array.get(index);
	}

	/**
	 * Accepts a value only when its runtime class is exactly one of the five listed types, and
	 * raises XMLDomParseException for anything else. The check compares classes with != rather
	 * than instanceof, so subclasses of XMLObject or XMLArray are rejected too.
	 */
	public void put(final Object object) throws XMLDomParseException {
		if (!(this.checkInputDataType(object, Integer.class, false) || this.checkInputDataType(object, Boolean.class, false) 
				|| this.checkInputDataType(object, String.class, false) || this.checkInputDataType(object, XMLObject.class, false) 
				|| this.checkInputDataType(object, XMLArray.class, false))) {
			throw new XMLDomParseException("Object " + object.getClass().getSimpleName() + " is acceptedType.");
		} else {
			this.array.add(object);
		}
	}
	public void put(final int value) {
		this.array.add(value);
	}
	
	public void put(final boolean value) {
		this.array.add(value);
	}
	
	public void put(final String value) {
		this.array.add(value);
	}
	
	public void put(final XMLObject object) {
		this.array.add(object);
	}
	
	public void put(final XMLArray array) {
		this.array.add(array);
	}

	public int length() {
		return this.array.size();
	}

	private void checkIndexRange(final int index) throws XMLDomParseException {
		if (index >= this.array.size()) {
			throw new XMLDomParseException("index " + index + " is out of index. array size is " + this.array.size());
		}
	}

	/**
	 * Compares exact classes, so an Integer stored at the index fails a request for XMLObject and
	 * vice versa.
	 */
	private void checkValueType(final int index, final Class<?> clazz) throws XMLDomParseException {
		if (this.array.get(index).getClass() != clazz) {
			throw new XMLDomParseException("index " + index + " '" + this.array.get(index).getClass() + "' is not " + clazz.getSimpleName());
		}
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

	/**
	 * Uses "#_" as the key for element text and "$_" as the prefix for attribute keys.
	 */
	public JSONArray convertToJSONArray() {
		return this.convertToJSONArray(XMLObject.JSONKEY_TEXT_DEFAULT, XMLObject.JSONKEY_PREFIX_ATTRS_DEFAULT);
	}

	/**
	 * Nested XMLObjects are converted with the given text key and attribute prefix.
	 */
	public JSONArray convertToJSONArray(String textKey, String attrsKeyPrefix) {
		JSONArray jsonArray = new JSONArray();

		Iterator<Object> iterator = this.array.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof XMLObject) {
				XMLObject xmlObject = (XMLObject)obj;
				JSONObject jsonObject = xmlObject.convertToJSONObject(textKey, attrsKeyPrefix);
				jsonArray.put(jsonObject);
			} else {
				jsonArray.put(obj);
			}
		}
		return jsonArray;
	}

	/**
	 * Lets callers walk the entries with a for-each loop, as getStringifiedArray in XMLObject
	 * does.
	 */
	@Override
	public Iterator<Object> iterator() {
		return array.iterator();
	}	
}
