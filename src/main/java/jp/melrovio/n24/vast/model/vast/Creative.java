/*
 * Parses one Creative element into its optional linear ad, non-linear ads and companion ads,
 * together with id, AdID and sequence (0 when absent). It also carries an appeared flag, set
 * through setAppeared, which InLine.getNextLinearCreative reads to skip creatives already shown.
 */
package jp.melrovio.n24.vast.model.vast;

import java.io.Serializable;
import java.util.ArrayList;

import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

public class Creative implements Serializable {
	private static final long serialVersionUID = 6824898756522599695L;

	public String id;
	public String adId;
	public int sequence;
	
	public LinearAd linearAd;
	public ArrayList<NonLinearAd> nonLinearAds;
	public ArrayList<CompanionAd> companionAds;
	
	private boolean isAppeared;
	
	/**
	 * Used only by createFromVideoLinearAd, which leaves every field except linearAd at its
	 * default.
	 */
	private Creative() {}
	
	public Creative(XMLObject xml) throws XMLDomParseException {
		id = xml.optAttributeStr("id", null);
		adId = xml.optAttributeStr("AdID", null);
		sequence = xml.optAttributeInt("sequence", 0);
		
		XMLObject linearAd = xml.optXMLObject("Linear");
		if(linearAd != null) this.linearAd = new LinearAd(linearAd);

		// nonLinearAds is null when the NonLinearAds element is absent, but an empty list when the
		// element has no NonLinearAd children, so callers must check for both. companionAds below
		// follows the same rule.
		XMLObject nonLinearAdsTmp = xml.optXMLObject("NonLinearAds");
		if(nonLinearAdsTmp != null) {
			this.nonLinearAds = new ArrayList<NonLinearAd>();
			XMLArray array = nonLinearAdsTmp.optXMLArray("NonLinearAd");
			if(array != null) {
				for (Object object : array) {
					this.nonLinearAds.add(new NonLinearAd((XMLObject) object));
				}
			}
		}

		XMLObject companionAdsTmp = xml.optXMLObject("CompanionAds");
		if(companionAdsTmp != null) {
			this.companionAds = new ArrayList<CompanionAd>();
			XMLArray array = companionAdsTmp.optXMLArray("CompanionAd");
			if(array != null) {
				for (Object object : array) {
					this.companionAds.add(new CompanionAd((XMLObject) object));
				}
			}
		}
		
	}
	
	/**
	 * The result has null id and adId, sequence 0, and null non-linear and companion lists.
	 */
	public static final Creative createFromVideoLinearAd(LinearAd linearAd) {
		Creative creative = new Creative();
		creative.linearAd = linearAd;
		return creative;
	}
	
	/**
	 * リニア広告の表示済みフラグを立てる
	 */
	public void setAppeared() {
		// The flag only goes from false to true; nothing here resets it. As a non-transient field,
		// it is kept when the creative is serialised.
		this.isAppeared = true;
	}
	
	/**
	 * リニア広告が表示済みか判定する
	 * @return 表示済みの場合にtrue
	 */
	public boolean isAppeared() {
		return isAppeared;
	}

}
