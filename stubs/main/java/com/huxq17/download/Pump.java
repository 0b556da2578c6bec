/*
 * Stand-in for the com.huxq17 Pump download library, which is not served: only the members
 * DownloadAssetsWorker calls. Each request is downloaded over HTTP (HttpURLConnection) to its path
 * on a background thread, retried up to its retry count, and ends by calling every enabled
 * DownloadListener on that thread.
 */
package com.huxq17.download;

import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Pump {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Pump");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile long minUsableStorageSpace;

    private Pump() {
    }

    public static ConfigBuilder newConfigBuilder() {
        return new ConfigBuilder();
    }

    public static RequestBuilder newRequest(String url, String filePath) {
        return new RequestBuilder(url, filePath);
    }

    public static final class ConfigBuilder {
        private long minUsableStorageSpace;

        public ConfigBuilder setMinUsableStorageSpace(long minUsableStorageSpace) {
            this.minUsableStorageSpace = minUsableStorageSpace;
            return this;
        }

        public void build() {
            Pump.minUsableStorageSpace = minUsableStorageSpace;
        }
    }

    public static final class RequestBuilder {
        private final String url;
        private final String filePath;
        private String id;
        private int retry;

        RequestBuilder(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
            this.id = url;
        }

        public RequestBuilder setRetry(int retry) {
            this.retry = retry;
            return this;
        }

        public RequestBuilder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * The tag is dropped here, whereas the Pump library keeps it so downloads can be listed by
         * tag.
         */
        public RequestBuilder tag(String tag) {
            return this;
        }

        public void submit() {
            EXECUTOR.execute(() -> {
                DownloadInfo.ErrorCode errorCode = download(url, new File(filePath));
                for (int attempt = 0; errorCode != null && attempt < retry; attempt++) {
                    errorCode = download(url, new File(filePath));
                }
                DownloadListener.dispatch(new DownloadInfo(id, url, errorCode));
            });
        }
    }

    /** Writes the body to a temporary file renamed over the target; null on success. */
    private static DownloadInfo.ErrorCode download(String url, File target) {
        File folder = target.getAbsoluteFile().getParentFile();
        folder.mkdirs();
        if (folder.getUsableSpace() < minUsableStorageSpace) {
            return DownloadInfo.ErrorCode.ERROR_USABLE_SPACE_NOT_ENOUGH;
        }
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return DownloadInfo.ErrorCode.ERROR_UNKNOWN_SERVER_ERROR;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(target) ? null : DownloadInfo.ErrorCode.ERROR_CREATE_FILE_FAILED;
        } catch (IOException | RuntimeException e) {
            return DownloadInfo.ErrorCode.ERROR_NETWORK_UNAVAILABLE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            part.delete();
        }
    }
}
