/*
 * Downloads a URL with one blocking request and reports to a DownloadCallback: running byte counts
 * while the body is read, then the whole body as a byte array, or a message if anything fails.
 * configureBuilder, the hook for the base class's client setup, adds 30-second read and connect
 * timeouts and an interceptor. That interceptor swaps each response body for a
 * ProgressResponseBody, whose wrapped source counts bytes on every read.
 */
package com.sysania.fridaylock.net;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.sysania.fridaylock.core.callbacks.DownloadCallback;
import com.sysania.fridaylock.utils.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader extends BaseHttpClient {

    private static final String TAG = "a";
    private final String url;
    private final DownloadCallback listener;

    public FileDownloader(String url, DownloadCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * execute() blocks the calling thread until the response arrives, so Android requires this to
     * run off the main thread.
     */
    public void download() {
        Request request = new Request.Builder().url(url).build();

        OkHttpClient client = createClient();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status becomes an IOException, so it reaches onError through the same
            // catch as network failures.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code - " + response);
            }
            // bytes() pulls the whole body through the counting source, so every onProgress call
            // happens during this line, before onData runs.
            listener.onData(response.body().bytes());
        } catch (Exception e) {
            // getMessage() may be null for exceptions built without a message; the exception's
            // own text then stands in, so the failure is never read as success.
            listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            Logger.logErrorException(TAG, "progress", e);
        }
    }

    @Override
    protected void configureBuilder(OkHttpClient.Builder builder) {
        // Wraps each response body so that read progress reaches the listener
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });
        builder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        /**
         * Built on the first source() call and reused, so all reads share one byte count.
         */
        private BufferedSource bufferedSource;
        private final DownloadCallback listener;

        ProgressResponseBody(ResponseBody responseBody, DownloadCallback listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // End of stream returns -1, which adds nothing; e.g. reads of 8192 then 1808
                    // bytes report 8192, then 10000, then 10000 again at the end.
                    totalBytesRead += read != -1 ? read : 0;
                    // contentLength() is -1 when the server sends no length, so the listener may
                    // receive an unknown total.
                    listener.onProgress(totalBytesRead, responseBody.contentLength());
                    return read;
                }
            };
        }
    }
}
