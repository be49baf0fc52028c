package com.sysania.fridaylock.net;

import b.r;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.sysania.fridaylock.core.callbacks.DownloadCallback;
import com.sysania.fridaylock.utils.Logger;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.u;
import okhttp3.v;
import okhttp3.x;

/**
 * Reports results only through the listener. download() returns nothing and lets no Exception
 * escape, since it catches them all.
 */
public final class FileDownloader extends BaseHttpClient {

    private static final String TAG = "a";
    private final String url;
    private final DownloadCallback listener;

    public FileDownloader(String url, DownloadCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    public void download() {
        aa request = new aa.a_2().a(url).a();

        x client = createClient();
        try {
            ac response = client.a(request).b();
            // A response failing this check becomes an IOException, so it takes the same onError
            // path as a transport failure.
            if (!response.c()) {
                throw new IOException("Unexpected code - " + response);
            }
            // If onData itself throws, the catch below still runs, so a listener can see onData
            // followed by onError.
            listener.onData(response.g().bytes());
        } catch (Exception e) {
            // getMessage() may be null for exceptions built without a message.
            listener.onError(e.getMessage());
            Logger.logErrorException(TAG, "progress", e);
        }
    }

    @Override
    protected void configureBuilder(x.a_2 builder) {
        // Wraps each response body so that read progress reaches the listener
        builder.a(new u() {
            @Override
            public ac a(u.a_2 chain) throws IOException {
                ac response = chain.a(chain.a());
                return response.h()
                        .a(new ProgressResponseBody(response.g(), listener))
                        .a();
            }
        });
        builder.b(30, TimeUnit.SECONDS).a(30, TimeUnit.SECONDS);
    }

    private static class ProgressResponseBody extends ad {
        private final ad responseBody;
        private b.e bufferedSource;
        private final DownloadCallback listener;

        ProgressResponseBody(ad responseBody, DownloadCallback listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public v contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public b.e source() {
            // Built once and cached, so repeated source() calls share one wrapper and
            // totalBytesRead keeps counting instead of restarting.
            if (bufferedSource == null) {
                bufferedSource = b.k.a(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private r wrapSource(r source) {
            return new b.g(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(b.c sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // -1 marks the end of input and adds nothing: reads of 8192, 1808, then -1
                    // report 8192, 10000, 10000.
                    totalBytesRead += read != -1 ? read : 0;
                    // Called on every read, including the final one, so the last total is reported
                    // twice.
                    listener.onProgress(totalBytesRead, responseBody.contentLength());
                    return read;
                }
            };
        }
    }
}
