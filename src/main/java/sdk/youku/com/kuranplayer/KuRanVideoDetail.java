/*
 * Serializable video record with an id, a main play URL and a list of per-definition streams.
 */
package sdk.youku.com.kuranplayer;

import java.io.Serializable;
import java.util.ArrayList;

public class KuRanVideoDetail implements Serializable{

    public String video_id;

    public String play_url;

    public ArrayList<KuRanVideoDetailStream> stream_list;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("video_id:").append(video_id);
        builder.append(",play_url:").append(play_url);
        if(stream_list != null && stream_list.size()>0) {
            for(KuRanVideoDetailStream stream:stream_list) {
                if(stream != null) {
                    builder.append(",def:").append(stream.definition);
                    builder.append(",play_url:").append(stream.play_url);
                }
            }
        }
        return builder.toString();
    }

}
