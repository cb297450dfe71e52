// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.error;

import com.yunos.tv.player.media.MediaType;

public class MediaError {
    private final MediaType mediaType;
    private final ErrorType errorType;
    private final int code;
    private final int extra;
    private final String message;

    public MediaError(MediaType mediaType, ErrorType errorType, int code, int extra, String message) {
        this.mediaType = mediaType;
        this.errorType = errorType;
        this.code = code;
        this.extra = extra;
        this.message = message;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getCode() {
        return code;
    }

    public int getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }
}
