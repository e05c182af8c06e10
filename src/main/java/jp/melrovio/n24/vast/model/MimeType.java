/*
 * Sorts a media file's MIME type string into a MimeTypes category once, in the constructor, and
 * keeps the raw string next to it. For "video/mp4" alone, the URL's scheme also decides the
 * category. Neither value changes after construction.
 */
package jp.melrovio.n24.vast.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MimeType implements Serializable {
	private static final long serialVersionUID = -8964531772529292705L;

	private MimeTypes type;
	private String typeStr;

	public static enum MimeTypes {
		TEXT,
		FLASH,
		AVI,
		MP4_RTMP,
		MP4_HLS,
		MP4_UNKNOWN,
		OGG,
		WEB_M,
		QUICK_TIME,
		_3GPP,
		FLASH_VIDEO,
		WMV,
		UNKNOWN;
		
		private String type;
		
		public String getTypeStr() {
			return type;
		}
	};
	
	public MimeType(String url, String typeStr) {
		this.typeStr = typeStr;

		if(TextUtils.isEmpty(typeStr)) {
			this.type = MimeTypes.UNKNOWN;
		}
		else if(typeStr.equals("application/x-shockwave-flash")) {
			this.type = MimeTypes.FLASH;
		}
		else if(typeStr.equals("video/avi")) {
			this.type = MimeTypes.AVI;
		}
		else if(typeStr.equals("video/mp4")) {
			if(url.startsWith("rtmp")) {
				this.type = MimeTypes.MP4_RTMP;
			}
			else if(url.startsWith("http:") || url.startsWith("https:")) {
				this.type = MimeTypes.MP4_HLS;
			}
			else {
				this.type = MimeTypes.MP4_UNKNOWN;
			}
		}
		else if(typeStr.equals("video/ogg")) {
			this.type = MimeTypes.OGG;
		}
		else if(typeStr.equals("video/webm")) {
			this.type = MimeTypes.WEB_M;
		}
		else if(typeStr.equals("video/quicktime")) {
			this.type = MimeTypes.QUICK_TIME;
		}
		else if(typeStr.equals("video/flv")) {
			this.type = MimeTypes.FLASH_VIDEO;
		}
		else if(typeStr.equals("video/x-flv")) {
			this.type = MimeTypes.FLASH_VIDEO;
		}
		else if(typeStr.equals("video/3gpp")) {
			this.type = MimeTypes._3GPP;
		}
		else if(typeStr.equals("video/x-ms-wmv")) {
			this.type = MimeTypes.WMV;
		}
		else {
			this.type = MimeTypes.UNKNOWN;
		}
	}
	
	public MimeTypes getType() {
		return type;
	}
	
	public String getTypeStr() {
		return typeStr;
	}
}
