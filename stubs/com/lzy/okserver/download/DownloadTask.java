// Stand-in for OkGo / OkServer (README.md).
// It downloads on a thread of its own and calls its listener on the main thread.
package com.lzy.okserver.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    private final GetRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Progress progress = new Progress();
    private String fileName;
    private DownloadListener listener;
    private volatile boolean removed;

    public DownloadTask(GetRequest request) {
        this.request = request;
    }

    /**
     * Returns itself without storing anything, unlike OkServer, whose save() records the task in
     * its download database.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        main.post(() -> listener.onStart(progress));
        new Thread(this::download).start();
    }

    /**
     * deleteFile is ignored and nothing is deleted, unlike OkServer, which deletes the downloaded
     * file when it is true.
     */
    public DownloadTask remove(boolean deleteFile) {
        removed = true;
        listener.onRemove(progress);
        return this;
    }

    private void download() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; !removed && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    progress.fraction = total > 0 ? (float) progress.currentSize / total : 0;
                    main.post(() -> listener.onProgress(progress));
                }
            }
            if (!removed) {
                main.post(() -> listener.onFinish(file, progress));
            }
        } catch (IOException e) {
            progress.exception = e;
            main.post(() -> listener.onError(progress));
        }
    }
}
