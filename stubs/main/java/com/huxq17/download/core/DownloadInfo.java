/*
 * Stand-in for the com.huxq17 Pump library's download record (the library is not served): the
 * request's id and url and, after a failure, its error code.
 */
package com.huxq17.download.core;

public final class DownloadInfo {
    public enum ErrorCode {
        ERROR_USABLE_SPACE_NOT_ENOUGH,
        ERROR_NETWORK_UNAVAILABLE,
        ERROR_UNKNOWN_SERVER_ERROR,
        ERROR_CREATE_FILE_FAILED
    }

    private final String id;
    private final String url;
    private final ErrorCode errorCode;

    public DownloadInfo(String id, String url, ErrorCode errorCode) {
        this.id = id;
        this.url = url;
        this.errorCode = errorCode;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
