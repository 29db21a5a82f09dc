/*
 * Fetches a URL asynchronously and streams the body into a folder on external storage, reporting
 * through DownloadListener. download enqueues the call; the callback builds the target path from
 * saveDir and getNameFromUrl, copies the body while reporting percentages, then reports the
 * absolute path. A non-successful status and every IOException take the same route: the target
 * file is deleted and failure is reported.
 */
package com.jalnenia.sheding.common.utils;

import android.os.Environment;

import com.jalnenia.sheding.TCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into external storage saveDir/getNameFromUrl(url) with the app's OkHttpClient.
 * The listener is called on OkHttp's thread.
 */
public class DownloadUtil {
    /**
     * Created lazily on the first get call and reused after that; it holds no per-download state,
     * so one instance serves concurrent downloads.
     */
    private static DownloadUtil downloadUtil;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        TCApplication.getApplication().getMyOkHttp().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                File file = new File(dir, getNameFromUrl(url));
                try {
                    // Thrown so that a non-successful status goes through the same catch as I/O
                    // errors, cleanup included.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    dir.mkdirs();
                    // contentLength is -1 when the length is unknown; progress is then never
                    // reported, only the final success.
                    long total = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplies before dividing so integer math keeps precision: 4096 of
                            // 8192 bytes gives 409600 / 8192 = 50.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.close();
                    is.close();
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    // Removes a truncated or stale file so that a failed download does not leave
                    // one at the target path.
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    /**
     * The last path segment of the url.
     */
    public static String getNameFromUrl(String url) {
        // With no slash, lastIndexOf returns -1 and the whole string is used; a query is kept, so
        // .../a.mp4?x=1 yields a.mp4?x=1, and a trailing slash yields an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public interface DownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
