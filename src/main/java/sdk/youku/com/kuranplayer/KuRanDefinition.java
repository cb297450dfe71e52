/*
 * A player Definition that carries its own stream URL, returned by getUrl and null until set.
 */
package sdk.youku.com.kuranplayer;

import com.yunos.tv.player.entity.Definition;

public class KuRanDefinition extends Definition{

    public String url;

    public KuRanDefinition(){
        url = null;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
