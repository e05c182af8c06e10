/*
 * Builds a linear creative either from a parsed Linear element or, through createFromVAST1Video,
 * from a VAST 1 Video element, collecting its skip offset, duration, click data and media files.
 * The skip offset drives isSkippable and the countdown in getLeftSkippableSecond, while
 * getAndroidMediaFile picks one playable file from mediaFiles by container type. Both construction
 * paths leave mediaFiles as a non-null list, possibly empty, so the picker can iterate it without
 * a null check.
 */
package jp.melrovio.n24.vast.model.vast;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import jp.melrovio.n24.vast.model.TimeOffset;
import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

public class LinearAd extends AbsCreativeAd {
    private final static String TAG = LinearAd.class.getSimpleName();
    
    private static final long serialVersionUID = 1845022941534361753L;

    /**
     * Null when the skipoffset attribute is absent or empty; whether it is null is all that
     * isSkippable checks.
     */
    public TimeOffset skipOffset;
    
    /**
     * The Duration element specifies the time that the ad creative takes 
     * to play back from start to full completion. 
     */
    public String duration;

    public VideoClicks videoClicks;
    
    public ArrayList<MediaFile> mediaFiles;
    
    /**
     * Used only by createFromVAST1Video, so such ads keep skipOffset and videoClicks null and are
     * never skippable.
     */
    private LinearAd(){}
    
    /**
     * The superclass reads its share of the element first; an XMLDomParseException from any child,
     * such as a single bad MediaFile, aborts the whole creative.
     */
    public LinearAd(final XMLObject linear) throws XMLDomParseException{
        super(linear);

        // SKIP OFFSET
        String skipOffsetS = linear.optAttributeStr("skipoffset", null);
        // An absent or empty skipoffset leaves skipOffset null, and isSkippable then returns
        // false.
        if(!TextUtils.isEmpty(skipOffsetS)){
            this.skipOffset = new TimeOffset(skipOffsetS);
        }
        
        // DURATION
        this.duration = linear.optStringified("Duration",null);
        
        // VIDEO CLICKS
        final XMLObject videoClicksX = linear.optXMLObject("VideoClicks");
        if(videoClicksX != null){
            this.videoClicks = new VideoClicks(videoClicksX);
        }
        
        // MEDIA FILES
        final XMLObject mediaFilesX = linear.optXMLObject("MediaFiles");
        // Created even when MediaFiles is missing, so an ad with no files yields an empty list and
        // getAndroidMediaFile returns null.
        this.mediaFiles = new ArrayList<MediaFile>();
        if(mediaFilesX != null){
            final XMLArray mfs = mediaFilesX.optXMLArray("MediaFile");
            if(mfs != null){
                for(final Object obj : mfs){
                    final XMLObject mf = (XMLObject) obj;
                    this.mediaFiles.add( new MediaFile(mf) ); 
                }
            }
        }
        
        Log.i(TAG, this.mediaFiles.size() + " mediafiles found.");
    }
    
    
    /**
     * Fills only duration and mediaFiles, parsed the same way as in the Linear constructor.
     */
    public static final LinearAd createFromVAST1Video(final XMLObject videoX) throws XMLDomParseException{
        final LinearAd linearAd = new LinearAd();
        
        // DURATION
        linearAd.duration = videoX.optStringified("Duration",null);
        
        // MEDIA FILES
        final XMLObject mediaFilesX = videoX.optXMLObject("MediaFiles");
        linearAd.mediaFiles = new ArrayList<MediaFile>();
        if(mediaFilesX != null){
            final XMLArray mfs = mediaFilesX.optXMLArray("MediaFile");
            if(mfs != null){
                for(final Object obj : mfs){
                    final XMLObject mf = (XMLObject) obj;
                    linearAd.mediaFiles.add( new MediaFile(mf) ); 
                }
            }
        }
        
        return linearAd;
        
    }
    
    public boolean isSkippable(){
        return this.skipOffset != null;
    }
    
    
    /**
     * 
     * スキップまでの残り秒数
     * 
     * @param currentSecond
     * @param durationSecond
     * 
     * @return  value比較なので１からであることに注意
     *            0の場合スキップ可能
     */
    public int getLeftSkippableSecond(int currentSecond, int durationSecond){
        // Subtracts currentSecond from the offset's second resolved against durationSecond: if
        // getSecond yields 5 and currentSecond is 2, the result is 3, reaching 0 at second 5. With
        // no skip offset the result is -1, which a skippable ad also gives at second 6, so callers
        // check isSkippable first.
        return this.skipOffset != null ? this.skipOffset.getSecond(durationSecond) - currentSecond : -1;
    }
    
    /**
     * Keeps the last file seen of each group, with MP4_HLS and MP4_UNKNOWN sharing the mp4 slot,
     * then prefers mp4, then WebM, then 3GPP, taking the first with a non-null uri. Only the last
     * file of a group is tested, so files [mp4 with uri, webm with uri, mp4 without uri] return
     * the WebM file.
     */
    public MediaFile getAndroidMediaFile(){
        MediaFile mp4 = null;
        MediaFile webm = null;
        MediaFile _3gpp = null;
        
        for(final MediaFile mf : this.mediaFiles){
            switch(mf.type.getType()){
                case MP4_HLS:
                case MP4_UNKNOWN:
                    mp4 = mf;
                    break;
                case WEB_M:
                    webm = mf;
                    break;
                case _3GPP:
                    _3gpp = mf;
                    break;
                default:
                    // do nothing
                    break;
            }
        }
        
        if(mp4 == null || !mp4.isValid()){
            if(webm != null && webm.isValid()){
                mp4 = webm;
            }else{
                if(_3gpp != null && _3gpp.isValid()){
                    mp4 = _3gpp;
                }else{
                    mp4 = null;
                }
            }
        }
        
        return mp4;
    }
}
