/*
 * Serializable description of one stream: its play URL, definition label and size, all as strings.
 */
package sdk.youku.com.kuranplayer;

import java.io.Serializable;

public class KuRanVideoDetailStream implements Serializable {

    public String play_url;

    public String definition;

    public String video_size;
}
