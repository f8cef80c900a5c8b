/*
 * Checks that Glide, set up through the app's module, downloads over OkHttp. A local HTTP server
 * returns fixed bytes and logs each request's Accept-Encoding header. The test compares the
 * downloaded file with those bytes and requires exactly one request, asking for gzip.
 */
package com.ai.addxnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Glide, set up from the manifest's module, fetches images with the app's OkHttp client. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpGlideModuleTest {
    @Test
    public void glideFetchesImagesThroughOkHttp() throws Exception {
        // Eight fixed bytes. Only their round trip through the download is compared.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        List<String> encodings = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            // String.valueOf turns a missing header into the text "null", so a request without the
            // header still shows up in the list.
            encodings.add(String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")));
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        try {
            Context context = ApplicationProvider.getApplicationContext();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
            com.bumptech.glide.request.FutureTarget<File> target = Glide.with(context).downloadOnly().load(url).submit();
            // target.get() blocks, so it runs on its own thread. The loop below pumps the main
            // looper every 20 ms for up to 30 000 ms, so work Glide posts to it can run.
            Future<File> file = waiter.submit(() -> target.get());
            long end = System.currentTimeMillis() + 30_000;
            while (!file.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertArrayEquals(image, Files.readAllBytes(file.get().toPath()));
            // OkHttp asks for gzip on its own; HttpURLConnection, Glide's default, does not
            assertEquals(List.of("gzip"), encodings);
        } finally {
            // Runs whether the test passes or fails, so the waiting thread and the server's port
            // are released.
            waiter.shutdownNow();
            server.stop(0);
        }
    }
}
