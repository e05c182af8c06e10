/*
 * Gives XMLObject and XMLArray a shared, mutable ParseOptions holder. The parser passes one
 * options instance to every node it creates, so all nodes of a tree see the same settings, and
 * space trimming is on by default.
 */
package jp.melrovio.n24.vast.xml;

import java.util.HashMap;

public abstract class XMLParseContext {
	
	private ParseOptions options = new ParseOptions();

	public ParseOptions getParseOptions() {
		return this.options;
	}
	
	public void setParseOptions(ParseOptions opt) {
		this.options = opt;
	}
	
	public XMLParseContext getParseContext() {
		return this;
	}
	
	public static class ParseOptions {
		private HashMap<String, Object> options = new HashMap<String, Object>();
		
		public ParseOptions() {
			this.setTrimSpaces(true);
		}

		public void putOption(String key, Object value) {
			this.options.put(key,  value);
		}

		public Object getOption(String key, Object defaultObject) {
			// Returns defaultObject only when the key was never put; a key stored with a null
			// value returns null.
			return this.options.containsKey(key) ? this.options.get(key) : defaultObject;
		}
				
		public void setTrimSpaces(boolean trim) {
			this.options.put("trimSpaces", trim);
		}
		
		public boolean isTrimSpaces() {
			return this.options.containsKey("trimSpaces") ? ((Boolean) this.options.get("trimSpaces")).booleanValue() : true;
		}
	}
	
}
