/*
 * Models one VAST Ad that holds either an InLine with playable creatives or a Wrapper that points
 * at another VAST document. pullInLine follows the wrapper chain asynchronously: it fetches
 * vastAdTagUri, merges that document's ad into this object, and repeats until an InLine shows up,
 * then reports back on the main thread through OnAdPullListener. Merging folds wrapper impressions
 * and creatives into the inline, so tracking from every hop is kept. The fields and retryCount are
 * changed in place across these callbacks.
 */
package jp.melrovio.n24.vast.model.vast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ad implements Serializable {
	private static final long serialVersionUID = -2985439245317719832L;
	private static final String TAG = Ad.class.getSimpleName();
	/**
	 * Network failures are reported with finished=false this many times before the pull reports
	 * finished=true. The counter is kept per Ad across all hops and is never reset.
	 */
	private static final int RETRY_MAX = 3;

	public String id;
	public InLine inline;
	public Wrapper wrapper;

	private int retryCount;

	public Ad(XMLObject xml) throws XMLDomParseException {
		id = xml.getAttributeStr("id");

		XMLObject inLine = xml.optXMLObject("InLine");
		if(inLine != null) {
			inline = new InLine(inLine);
		}

		XMLObject wrap = xml.optXMLObject("Wrapper");
		if(wrap != null) {
			wrapper = new Wrapper(wrap);
		}
	}
	
	/**
	 * Takes the fetched ad's inline as it is. If the fetched ad has a wrapper, that wrapper's
	 * creatives and impressions are appended here and its URI, adSystem and error replace the
	 * current ones, so the next hop uses the new URI; this requires that this ad already has a
	 * wrapper. Once both parts exist, every collected wrapper creative and impression is appended
	 * to the inline, and mergeCreatives folds the linear creatives into one.
	 */
	public Ad merge(Ad from) {
		this.inline = from.inline;
		
		if (from.hasWrapper()) {
			this.wrapper.creatives.addAll(from.wrapper.creatives);
			this.wrapper.impressions.addAll(from.wrapper.impressions);
			this.wrapper.vastAdTagUri = from.wrapper.vastAdTagUri;
			this.wrapper.adSystem = from.wrapper.adSystem;
			this.wrapper.error = from.wrapper.error;
		}
		
		if(hasInLine() && hasWrapper()) {
			this.inline.creatives.addAll(this.wrapper.creatives);
			this.inline.impressions.addAll(this.wrapper.impressions);
			this.inline.mergeCreatives();
		}
		
		return this;
	}

	public boolean hasInLine() {
		return inline != null;
	}
	
	public boolean hasWrapper() {
		return wrapper != null;
	}

	/**
	 * Fetches only when there is a wrapper but no inline; any other case posts finished=true at
	 * once. A response with an inline posts true. A response without one fetches again using the
	 * URI updated by merge. A parse or IO error, or an unsuccessful HTTP response, posts true even
	 * though the inline may still be missing. A network failure does not retry on its own; it
	 * posts false until RETRY_MAX is used up.
	 */
	public void pullInLine(final OnAdPullListener listener) {
		if (inline == null && wrapper != null) {
			Log.i(TAG, "wrapper request: " + wrapper.vastAdTagUri);
			LogicaApi.requestVastUrl(wrapper.vastAdTagUri, new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful() && response.body() != null) {
						try {
							XMLObject xml = new XMLObject(response.body().string());
							VAST vast = new VAST(xml.getXMLObject("VAST"));

							merge(vast.ad);
							// This logs the URI as it stands after merge, which is the next hop's
							// URI if one was found.
							Log.i(TAG, "wrapper request succeed: " + wrapper.vastAdTagUri);

							if (hasInLine()) {
								Log.i(TAG, "InLine found.");
								postSelf(listener, true);
							} else {
								Log.i(TAG, "InLine not found.");
								pullInLine(listener);
							}
						} catch (XMLDomParseException | IOException e) {
							e.printStackTrace();
							postSelf(listener, true);
						}
					} else {
						postSelf(listener, true);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.i(TAG, "wrapper request failed: " + wrapper.vastAdTagUri);
					t.printStackTrace();
					
					if (retryCount < RETRY_MAX) {
						retryCount++;
						postSelf(listener, false);
					} else {
						postSelf(listener, true);
					}
				}
			});
		} else {
			if (inline != null) {
				postSelf(listener, true);
			} else {
				postSelf(listener, true);
			}
		}
	}

	/**
	 * Posts through a new Handler on the main looper, so the listener runs on the main thread
	 * whatever thread calls this. With a null listener nothing is posted.
	 */
	private void postSelf(final OnAdPullListener listener, final boolean finished) {
		if (listener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(listener != null) {
						listener.onAdPulled(Ad.this, finished);
					}
				}
			});
		}
	}

	public interface OnAdPullListener {
		public void onAdPulled(Ad ad, boolean finished);
	}

	/**
	 * Parses an InLine element. AdTitle is read with getStringified, the other texts are optional,
	 * and the creatives keep document order. A VAST 1 style Video child becomes one extra creative
	 * at the end, and getNextLinearCreative depends on this order.
	 */
	public static class InLine implements Serializable {
		private static final long serialVersionUID = 4325724219191846890L;
		private static final String TAG = InLine.class.getSimpleName();

		public AdSystem adSystem;
		public String adTitle;
		public String description;
		public String survey;
		public String error;
		public ArrayList<Tracking> impressions;
		public ArrayList<Creative> creatives;

		public InLine(XMLObject xml) throws XMLDomParseException {
			XMLObject adSystem = xml.optXMLObject("AdSystem");
			if (adSystem != null) {
				this.adSystem = new AdSystem(adSystem);
			}

			adTitle = xml.getStringified("AdTitle");
			description = xml.optStringified("Description", null);
			survey = xml.optStringified("Survey", null);
			error = xml.optStringified("Error", null);
			impressions = Tracking.createFromXML(xml, "Impression", TrackingEvent.Impression);
			
			// The list is never null, even when the Creatives element is missing.
			this.creatives = new ArrayList<Creative>();
			XMLObject creatives = xml.optXMLObject("Creatives");
			if (creatives != null) {
				XMLArray creative_arr = creatives.optXMLArray("Creative");
				if (creative_arr != null) {
					for (Object object : creative_arr) {
						Creative creative = new Creative((XMLObject) object);
						this.creatives.add(creative);
					}
				}
			}

			Log.i(TAG, this.adTitle + " " + this.creatives.size() + " creatives found.");
			if (xml.has("Video")) {
				XMLObject video = xml.getXMLObject("Video");
				LinearAd linear = LinearAd.createFromVAST1Video(video);
				
				Creative creative = Creative.createFromVideoLinearAd(linear);
				this.creatives.add(creative);
			}
		}
		
		/**
		 * 未再生のリニア広告を取得する。
		 * @return リニア広告、存在しない場合はnull
		 */
		public Creative getNextLinearCreative() {
			// Returns the first creative in list order that has a linear ad and has not been
			// marked through setAppeared, or null if there is none. Marking the one returned makes
			// the next call move on to the following one.
			Log.i(TAG, "getNextLinearCreative: creatives " + creatives.size());
			Creative result = null;
			for (Creative creative : creatives) {
				Log.i(TAG, "getNextLinearCreative: creative:" + creative.id + " appeared:" + creative.isAppeared());
				if (creative.linearAd != null && !creative.isAppeared()) {
					result = creative;
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * The target is the first linear creative whose mediaFiles is non-null. Every other linear
		 * creative's tracking events and click lists are appended to it. The list is then rebuilt
		 * as all non-linear creatives, in order, followed by the target alone, so the other linear
		 * creatives are dropped. For example, [L1 (no media), C (companion), L2 (media)] becomes
		 * [C, L2], with L1's tracking moved into L2. If no target is found, the list is left
		 * unchanged.
		 */
		public void mergeCreatives() {
			Log.d(TAG, "mearge creatives");
			Creative one = null;
			for (Creative c : creatives) {
				if (c.linearAd == null) continue;
				if (c.linearAd.mediaFiles != null) {
					one = c;
					Log.d(TAG, "found linear ad");
					break;
				}
			}
			
			if (one != null) {
				for (Creative c : creatives) {
					if (c.linearAd == null || c.equals(one)) continue;
					
					one.linearAd.trackingEvents.addAll(c.linearAd.trackingEvents);
					if (c.linearAd.videoClicks != null && one.linearAd.videoClicks == null) {
						// A target without clicks of its own takes the first other creative's clicks.
						one.linearAd.videoClicks = c.linearAd.videoClicks;
					} else if (c.linearAd.videoClicks != null) {
						// Both lists must be non-null on the target's videoClicks. If the target
						// took over another creative's object earlier in this loop, these appends
						// also go into that shared object.
						one.linearAd.videoClicks.clickTrackings.addAll(c.linearAd.videoClicks.clickTrackings);
						one.linearAd.videoClicks.customClicks.addAll(c.linearAd.videoClicks.customClicks);
					}
				}
				
				ArrayList<Creative> list = new ArrayList<Creative>();
				for (Creative c : creatives) {
					if (c.linearAd == null) {
						list.add(c);
					}
				}
				list.add(one);
				creatives = list;
			} else {
				Log.d(TAG, "not found linear ad");
			}
		}
	}

	/**
	 * Parses a Wrapper element, with VASTAdTagURI read by getStringified and Creatives by
	 * getXMLObject. Its creatives are sorted by sequence in ascending order; a missing sequence
	 * counts as 0. Collections.sort is stable, so equal sequences keep document order.
	 */
	public static class Wrapper implements Serializable {
		private static final long serialVersionUID = 3242943380538018159L;

		public AdSystem adSystem;
		public String vastAdTagUri;
		public String error;
		public ArrayList<Tracking> impressions;
		public ArrayList<Creative> creatives;
		
		public Wrapper(XMLObject xml) throws XMLDomParseException {
			XMLObject adSystem = xml.optXMLObject("AdSystem");
			if(adSystem != null) {
				this.adSystem = new AdSystem(adSystem);
			}
			
			vastAdTagUri = xml.getStringified("VASTAdTagURI");
			error = xml.optStringified("Error", null);
			impressions = Tracking.createFromXML(xml, "Impression", TrackingEvent.Impression);
			
			creatives = new ArrayList<Creative>();
			XMLArray creatives_arr = xml.getXMLObject("Creatives").optXMLArray("Creative");
			if(creatives_arr != null) {
				for (Object creative_obj : creatives_arr) {
					Creative creative = new Creative((XMLObject) creative_obj);
					creatives.add(creative);
				}
				
				Collections.sort(creatives, new CreativeSequenceComparator());
			}
		}
	}

	public static class AdSystem implements Serializable {
		private static final long serialVersionUID = -2697716787720705306L;

		public String version;
		public String name;
		
		public AdSystem(XMLObject xml) {
			// version is null when the attribute is absent, and name is the element's text.
			this.version = xml.optAttributeStr("version", null);			
			this.name = xml.getText();
		}
	}
	
	static class CreativeSequenceComparator implements Comparator<Creative> {
		@Override
		public int compare(Creative src, Creative target) {
			// Ascending order by sequence: 1 against 3 gives -2, so sequence 1 comes first.
			return src.sequence - target.sequence;
		}
	}
}
