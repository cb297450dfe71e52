/*
 * Base event for exception logs, recording the given exception type string.
 */
package cn.telsarel.video.log;

import cn.telsarel.logging.LogEvent;

public class ExceptionTypeLog extends LogEvent {
    public ExceptionTypeLog(String exceptionType) {
        super("2");
        putString("exception_type",exceptionType);
    }
}
