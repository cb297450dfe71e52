/*
 * Exception log of a fixed type that also carries the exception message.
 */
package cn.telsarel.video.log;

public class ExceptionMessageLog extends ExceptionTypeLog {
    public ExceptionMessageLog(String exceptionMessage) {
        super("101");
        putString("exception_msg", exceptionMessage);
    }
}
