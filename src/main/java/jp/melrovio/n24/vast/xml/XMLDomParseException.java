/*
 * Checked exception raised for parse failures, missing keys and wrong value types; the Exception
 * constructor wraps parser and I/O errors.
 */
package jp.melrovio.n24.vast.xml;

public class XMLDomParseException extends Exception {

	private static final long serialVersionUID = -9085909611641818989L;

	public XMLDomParseException() {
		super();
	}

	public XMLDomParseException(final String string) {
		super(string);
	}

	public XMLDomParseException(final Exception e) {
		super(e);
	}
}
