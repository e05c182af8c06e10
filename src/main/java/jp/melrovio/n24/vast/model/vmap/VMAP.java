package jp.melrovio.n24.vast.model.vmap;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import jp.melrovio.n24.vast.model.vast.VAST;
import jp.melrovio.n24.vast.xml.XMLArray;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;

/**
 * 
 * VMAP XMLを操作する為の<br >
 * Document Objec
 * 
 */
public class VMAP implements Serializable{

    private static final long serialVersionUID = -6433104116269007175L;
    private static final String TAG = VMAP.class.getSimpleName();

    /**
     * VMAP {@link #version}
     */
    public String version;
    
    /**
     * VMAP {@link #playlist}
     */
    public ArrayList<AdBreak> playlist;
    
    /**
     * 概要構成<br>
     * 何もパラメーターがないVMAP情報をVASTレスポンスに<br>
     * みなして生成する<br>
     * <br>
     * This Constructor creates imaginary VMAP information.<br>
     * Handling PLAYLIST as one AdBreak information.<br>
     * 
     * @param vast
     */
    public VMAP(final VAST vast){
        // A synthesized playlist holds exactly one linear start break, and version stays null.
        this.playlist = new ArrayList<AdBreak>();
        
        this.playlist.add(AdBreak.createStartBreak(vast));
        
        Log.i(TAG, "AdBreak count: " + this.playlist.size());
    }
    
    /**
     * 
     * VMAPのDocumentObject<br>
     * AdBreak全体を文書として扱い<br>
     * PlayList<br>
     * として広告情報を扱う<br>
     * <br>
     * This is PlayLIst treats AdBreak as one part of element
     * 
     * @param vmap
     */
    public VMAP(XMLObject vmap) throws XMLDomParseException{
        // version is read with getAttributeStr, not an opt variant, so it has no default.
        this.version = vmap.getAttributeStr("version");
        this.playlist = new ArrayList<AdBreak>();
        
        // No AdBreak elements gives an empty playlist, not an error.
        final XMLArray adBreaks = vmap.optXMLArray("AdBreak");

        if(adBreaks != null){
            for( Object obj : adBreaks){
                XMLObject adBreak = (XMLObject) obj;
                this.playlist.add( new AdBreak(adBreak) );
            }
        }
        
        Log.i(TAG, "AdBreak count: " + this.playlist.size());
    }
    
    /**
     * 
     *  比較この時点の最初のLinear Ad Breakを返す
     * 
     * @return AdBreak
     */
    public AdBreak getStartLinearAdBreak(){
        AdBreak ab = null;
        for( AdBreak adbreakNode : this.playlist){
            // Returns the first match in playlist order, or null. The break is not marked here, so
            // the caller must call setAppeared or it is returned again.
            if(adbreakNode.isLinear() && !adbreakNode.isAppeared() && adbreakNode.timeOffset.isStart()){
                ab = adbreakNode;
                break;
            }
        }
        return ab;
    }
    
    /**
     * 
     *  終了時点の未表示Ad Breakを返す
     * 
     * @return AdBreak
     */
    public AdBreak getEndAdBreak(){
        AdBreak ab = null;
        for( AdBreak adbreakNode : this.playlist){
            // Unlike the linear lookups, a break of any type matches.
            if(!adbreakNode.isAppeared() && adbreakNode.timeOffset.isEnd()){
                ab = adbreakNode;
                break;
            }
        }
        return ab;
    }

    /**
     * 
     *  Ad Breakのノードリストを検索して
     * 次に再生されるべきAd Breakのノードを取得　
     * AdBreak Node
     * 
     * @param currentTimeMs
     * @param durationMs
     * @return
     */
    public AdBreak getNextLinearAdBreak(int currentTimeMs, int durationMs) {
        AdBreak ab = null;
        for( AdBreak adbreakNode : this.playlist){
            // Millisecond inputs are truncated to whole seconds, e.g. 12999 ms becomes 12; the
            // first unseen linear break whose offset has passed is returned.
            if(adbreakNode.isLinear() && !adbreakNode.isAppeared() && adbreakNode.isOvered(currentTimeMs / 1000, durationMs / 1000)){
                ab = adbreakNode;
                break;
            }
        }
        return ab;
    }
    
}
