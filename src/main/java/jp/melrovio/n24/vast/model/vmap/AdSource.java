/*
 * Holds where an ad break gets its ad: an embedded VAST response, a custom VAST block, or an ad
 * tag URI to fetch. pullAd resolves this to an Ad and reports through Ad.OnAdPullListener: an
 * embedded inline ad is reported at once, an embedded wrapper follows its chain via pullInLine,
 * and with nothing embedded the tag URI is requested through LogicaApi. Results reported from this
 * class go through postAd on the main looper.
 */
package jp.melrovio.n24.vast.model.vmap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.vast.model.TemplateType;
import jp.melrovio.n24.vast.model.vast.Ad;
import jp.melrovio.n24.vast.model.vast.VAST;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdSource implements Serializable{

    private static final long serialVersionUID = -2301452849326230418L;
    private final static String TAG = AdSource.class.getSimpleName();

    public String id;
    
    public boolean allowMultipleAds;
    
    public boolean followRedirects;
    
    public VAST vastAdData;
    
    public VAST customAdData;
    
    public TemplateType customAdDataTemplateType;
    
    /** VAST AD URL */
    public String adTagURI;
    
    public TemplateType adTagURITemplateType;
    
    /**
     * Empty source for AdBreak's no-argument constructor, whose fields the caller fills in
     * afterwards.
     */
    public AdSource(){
        
    }
    
    public AdSource(final XMLObject adSource) throws XMLDomParseException{
        this.id = adSource.optAttributeStr("id", null);
        this.allowMultipleAds = adSource.optAttributeBoolean("allowMultipleAds", false);
        this.followRedirects = adSource.optAttributeBoolean("followRedirects", false);
        
        // VAST AD DATA
        try {
            // A missing or unparsable VASTAdData leaves vastAdData null instead of failing the
            // AdBreak; its VAST element is the ad response.
            XMLObject vastAdDataX = adSource.getXMLObject("VASTAdData");
            this.vastAdData = new VAST(vastAdDataX.getXMLObject("VAST"));
        } catch (XMLDomParseException e) {
        }
        
        // CUSTOM AD DATA
        try {
            final XMLObject customAdDataX = adSource.optXMLObject("CustomAdData");
            if(customAdDataX != null){
                // The template type is set before the VAST is parsed, so a bad VAST block leaves
                // customAdDataTemplateType set while customAdData stays null.
                this.customAdDataTemplateType = TemplateType.fromString(customAdDataX.optAttributeStr("templateType", null));
                XMLObject customVastAdDataX = customAdDataX.getXMLObject("VAST");
                this.customAdData = new VAST(customVastAdDataX);
            }        
        } catch (XMLDomParseException e) {
        }
        
        // AD TAG URI
        final XMLObject adTagUriX = adSource.optXMLObject("AdTagURI");
        if(adTagUriX != null){
            // adTagURI comes only from the AdTagURI text; pullAd requests it only when vastAdData
            // holds no ad.
            this.adTagURI = adTagUriX.getText();
            this.adTagURITemplateType = TemplateType.fromString(adTagUriX.optAttributeStr("templateType", null));
        }
    }
    
    /**
     * Null when no embedded response was parsed and no fetch has stored one.
     */
    public Ad getAd(){
        return (this.vastAdData != null ? this.vastAdData.ad : null);
    }
    
    public void pullAd(final Ad.OnAdPullListener listener){
        Log.i(TAG, "pullAd()");
        final Ad ad = getAd();
        // An inline ad already embedded needs no request and is reported as a success.
        if(ad != null && !ad.hasWrapper()){
            Log.i(TAG, "pullAd():: has no wrapper");
            postAd(listener, true);
            
        } else if(ad != null) {
            // A wrapper at hand follows its own chain, so its impressions and tracking stay with
            // the ad found at its end.
            ad.pullInLine(listener);
        } else {
            Log.i(TAG, "pullAd():: wrapper");
            // For a missing ad, a tag URI is needed; without one the listener gets a failure.
            if(!TextUtils.isEmpty(adTagURI)) {
                
                Log.i(TAG, "adbreak source request: "+adTagURI);
                
                // A non-2xx status, a null body, an IOException while reading, or an
                // XMLDomParseException, including one for a response with no Ad, all end in a
                // failure report.
                LogicaApi.requestVastUrl(adTagURI, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                XMLObject xml = new XMLObject(response.body().string());
                                VAST vast = new VAST(xml.getXMLObject("VAST"));
                                // Set before pullInLine so a later getAd returns the fetched ad.
                                vastAdData = vast;

                                vast.ad.pullInLine(listener);
                                return;
                            } catch (XMLDomParseException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for an unsuccessful or empty response and after a caught
                        // exception.
                        postAd(listener, false);
                    }

                    @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        postAd(listener, false);
                    }
                });

            } else {
                postAd(listener, false);
            }
        }
        
        
    }
    
    /**
     * Posts to the main looper so the listener runs on the UI thread even when called from the
     * HTTP callback; getAd is read when the Runnable runs, not when it is posted. A null listener
     * means nothing is posted.
     */
    private void postAd(final Ad.OnAdPullListener listener, final boolean succeed){
        if(listener != null){
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(listener != null){
                        listener.onAdPulled(getAd(), succeed);
                    }
                    
                }
            });
        }
    }
}
