/*
 * Lists the tracking event kinds of a VAST ad and maps the event text read from the XML onto one
 * of them. fromString matches exactly and case-sensitively, so null, empty or any unmatched text,
 * such as "Midpoint", gives Unknown.
 */
package jp.melrovio.n24.vast.model;

import android.text.TextUtils;

public enum TrackingEvent {
	Unknown,
	CreativeView,
	Start,
	FirstQuartile,
	Midpoint,
	ThirdQuartile,
	Complete,
	Mute,
	Unmute,
	Pause,
	Rewind,
	Resume,
	Fullscreen,
	ExitFullscreen,
	Expand,
	Collapse,
	AcceptInvitation,
	AcceptInvitationLinear,
	Close,
	CloseLinear,
	Skip,
	Progress,
	Impression,
	Error,
	LinearVideoClickTracking,
	LinearVideoCustomClick,
	AdBreakStart,
	AdBreakEnd;
	
	/**
	 * Most keys are lowerCamel event attribute values. Impression comes from the capitalised
	 * element name, Error takes both capitalisations, and the click names "VideoClick" and
	 * "VideoCustomClick" map to the LinearVideo* constants.
	 */
	static public TrackingEvent fromString(String eventStr) {
		return TextUtils.isEmpty(eventStr) ? Unknown :
			eventStr.equals("creativeView") ? CreativeView :
			eventStr.equals("start") ? Start :
			eventStr.equals("firstQuartile") ? FirstQuartile :
			eventStr.equals("midpoint") ? Midpoint :
			eventStr.equals("thirdQuartile") ? ThirdQuartile :
			eventStr.equals("complete") ? Complete :
			eventStr.equals("mute") ? Mute :
			eventStr.equals("unmute") ? Unmute :
			eventStr.equals("pause") ? Pause :
			eventStr.equals("rewind") ? Rewind :
			eventStr.equals("resume") ? Resume :
			eventStr.equals("fullscreen") ? Fullscreen :
			eventStr.equals("exitFullscreen") ? ExitFullscreen :
			eventStr.equals("expand") ? Expand :
			eventStr.equals("collapse") ? Collapse :
			eventStr.equals("acceptInvitation") ? AcceptInvitation :
			eventStr.equals("acceptInvitationLinear") ? AcceptInvitationLinear :
			eventStr.equals("close") ? Close :
			eventStr.equals("closeLinear") ? CloseLinear :
			eventStr.equals("skip") ? Skip :
			eventStr.equals("progress") ? Progress :
			eventStr.equals("Impression") ? Impression :
			eventStr.equals("Error") ? Error :
			eventStr.equals("error") ? Error :
			eventStr.equals("VideoClick") ? LinearVideoClickTracking :
			eventStr.equals("VideoCustomClick") ? LinearVideoCustomClick :
			eventStr.equals("breakStart") ? AdBreakStart : 
			eventStr.equals("breakEnd") ? AdBreakEnd :
			Unknown;
	}
}
