package cn.telsarel.logsdk.upload;

/**
 * Subclasses send through the engine given here, and it is never reassigned.
 */
public abstract class BaseUploader {
    protected final ISenderEngine engine;

    public BaseUploader(ISenderEngine engine) {
        this.engine = engine;
    }

    /**
     * Starts sending what is waiting to be sent.
     */
    protected abstract void scheduleSend();
}
