/*
 * Adapts a KuRanVideoDetail to the player's OttVideoInfo by turning each stream into a
 * KuRanDefinition with a numeric level and a direct URL. Lookups run over that one list and ignore
 * the sid argument. Most remaining overrides return fixed null, false or 0, or do nothing.
 */
package sdk.youku.com.kuranplayer;

import com.yunos.tv.player.data.PlaybackInfo;
import com.yunos.tv.player.entity.Audiolang;
import com.yunos.tv.player.entity.BaricFlowAdInfo;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.log.SLog;

import java.util.ArrayList;
import java.util.List;

public class KuRanVideoInfo extends OttVideoInfo{

    private KuRanVideoDetail detail;

    public KuRanVideoInfo(){

    }

    public KuRanVideoInfo(KuRanVideoDetail detail){
        this.detail=detail;
        // The definitions field initializer runs before this body, so the list exists even though
        // it is declared further down; with no streams it stays empty.
        if(detail !=null && detail.stream_list!= null && detail.stream_list.size()>0){
            for(KuRanVideoDetailStream stream : detail.stream_list) {
                if (stream != null) {
                    SLog.i("KuRanVideoInfo","stream : "+stream.definition + " ,play_url : "+stream.play_url);
                    KuRanDefinition definition = new KuRanDefinition();
                    definition.url=stream.play_url;
                    definition.definition=parseDefinition(stream.definition);
                    definitions.add(definition);
                }
            }
        } else {
            SLog.i("KuRanVideoInfo","kuRanVideoDetail is null : ");
        }
    }


    /**
     * Matches labels case-insensitively: 1080p gives 3, 720p gives 2, 480p gives 1 and 360p gives
     * 0. Any other label, null included, falls back to 2.
     */
    private int parseDefinition(String def) {
        int definition = 2;
        if ("1080p".equalsIgnoreCase(def)) {
            definition = 3;
        } else if ("720p".equalsIgnoreCase(def)) {
            definition = 2;
        } else if ("480p".equalsIgnoreCase(def)) {
            definition = 1;
        } else if ("360p".equalsIgnoreCase(def)) {
            definition = 0;
        }
        return definition;
    }

    /**
     * Both getters return this list itself, so callers share it and can change it.
     */
    List<Definition> definitions = new ArrayList<Definition>();

    public List<Definition> getDefinitions() {
        return definitions;
    }

    public List<Definition> getDefinitions(String sid) {
        return definitions;
    }

    public List<Audiolang> getAudiolangs() {
        return null;
    }

    public void correctVidAndLanguage(PlaybackInfo playbackInfo) {
        //need not do something
    }

    public boolean isVipLimit() {
        return false;
    }

    public String getUserInfoNote() {
        return null;
    }

    public void convertUpsDefinitionToPlayInfo(PlaybackInfo playbackInfo) {
    }

    public void updateDefinitionIfNeed(PlaybackInfo playbackInfo) {
    }

    public Object getOriginData() {
        return null;
    }

    @Override
    public Definition getDefinition(String sid, int type) {
        // Returns the first entry whose level equals type, else the first entry, or null when the
        // list is empty; for example, streams "4K" then 720p both map to 2, so type 2 returns the
        // 4K one.
        if(definitions  != null && definitions.size()>0){

            for(int i=0;i< definitions.size();i++){
                if(definitions.get(i).definition == type){
                    return definitions.get(i);
                }
            }
            return definitions.get(0);
        }
        return null;
    }

    public List<BaricFlowAdInfo> getBFAdInfo() {
        return null;
    }

    public int getPassportYksCode() {
        return 0;
    }

    public Object getOtherExtendValue(String key) {
        return null;
    }
}
