/*
 * Base for creative ad elements. It reads the element's TrackingEvents children and its
 * AdParameters text, and lets callers pull out the tracking entries for a single event.
 */
package jp.melrovio.n24.vast.model.vast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

abstract class AbsCreativeAd implements Serializable {
	private static final long serialVersionUID = 5697814857971491862L;
	
	public ArrayList<Tracking> trackingEvents = new ArrayList<Tracking>();
	public String AdParameters;

	protected AbsCreativeAd() {}
	
	/**
	 * Without a TrackingEvents child the list stays the empty default, never null. Parse errors
	 * propagate to the subclass constructor.
	 */
	public AbsCreativeAd(XMLObject xml) throws XMLDomParseException {
		XMLObject trackingEventsObject = xml.optXMLObject("TrackingEvents");
		if (trackingEventsObject != null) {
			trackingEvents = Tracking.createFromXML(trackingEventsObject, "Tracking", null);
		}

		AdParameters = xml.optStringified("AdParameters", null);
	}
	
	/**
	 * Builds a new list, in document order, of the entries whose event equals the argument. It is
	 * empty when nothing matches, and each entry's event must be non-null.
	 */
	public List<Tracking> getTracking(TrackingEvent event) {
		ArrayList<Tracking> trackings = new ArrayList<Tracking>();
		for (Tracking t : trackingEvents) {
			if (t.event.equals(event)) {
				trackings.add(t);
			}
		}
		return trackings;
	}
	
}
