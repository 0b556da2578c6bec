/*
 * Stand-in for the com.huxq17 Pump library's download listener (the library is not served): an
 * enabled listener hears the end of every download, with that download's info.
 */
package com.huxq17.download.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadListener {
    private static final CopyOnWriteArrayList<DownloadListener> ENABLED = new CopyOnWriteArrayList<>();
    private volatile DownloadInfo downloadInfo;

    public final void enable() {
        ENABLED.addIfAbsent(this);
    }

    public final void disable() {
        ENABLED.remove(this);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    /** Called by Pump on its download thread when a download ends. */
    public static void dispatch(DownloadInfo info) {
        for (DownloadListener listener : ENABLED) {
            listener.downloadInfo = info;
            if (info.getErrorCode() == null) {
                listener.onSuccess();
            } else {
                listener.onFailed();
            }
        }
    }
}
