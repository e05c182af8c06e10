/*
 * Turns a template type string into a VAST version constant. Matching is exact and case-sensitive:
 * "vast2" gives VAST_2, but "VAST2", null or empty gives UNKNOWN.
 */
package jp.melrovio.n24.vast.model;

import android.text.TextUtils;

public enum TemplateType {
	UNKNOWN,
	VAST,
	VAST_1,
	VAST_2,
	VAST_3;
	
	public static TemplateType fromString(String typeStr) {
		return TextUtils.isEmpty(typeStr) ? UNKNOWN :
			typeStr.equals("vast") ? VAST :
			typeStr.equals("vast1") ? VAST_1 :
			typeStr.equals("vast2") ? VAST_2 :
			typeStr.equals("vast3") ? VAST_3 :
			UNKNOWN;
	}
	
	public static final String XML_PARSE_OPTION_KEY_TEMPLATE_TYPE = "vast_templete_type";
};
