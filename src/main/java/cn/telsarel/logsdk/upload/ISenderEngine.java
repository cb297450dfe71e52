package cn.telsarel.logsdk.upload;

import java.io.IOException;

/**
 * Sends one payload to the log server.
 */
public interface ISenderEngine {
    SendResult send(String content) throws IOException;

    /**
     * succeeded starts false, so a result left unset counts as a failed send.
     */
    class SendResult {
        public boolean succeeded;
    }
}
