/*
 * Runs each site extractor against a local HTTP server whose replies are looked up by exact
 * request path, pairing one reply holding a video with one holding none. Unknown paths get 404
 * with no body. Whenever nothing is found in these cases, the extractor returns an empty string,
 * not null. The last test checks VideoUrlMatcher's type guess from a URL.
 */
package com.videodownloader.app.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;
import com.videodownloader.app.util.VideoUrlMatcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtractorsTest {

    /**
     * Filled before the server starts; the handler only reads it.
     */
    private static final Map<String, String> replies = new HashMap<>();
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Two options with 1080 listed first; the expected result is that first source.
        replies.put("/clips.twitch.tv/a/status",
                "{\"quality_options\":[{\"quality\":\"1080\",\"source\":\"https://t/1080.mp4\"},"
                        + "{\"quality\":\"720\",\"source\":\"https://t/720.mp4\"}]}");
        replies.put("/clips.twitch.tv/b/status", "{\"quality_options\":[]}");
        // A JSONP reply: a leading space and cb( before the object, ); and a space after; heights
        // 360 and 720 make 720.mp4 the tallest.
        replies.put("/apis.naver.com/a", " cb({\"meta\":{},\"videos\":{\"list\":["
                + "{\"source\":\"https://n/360.mp4\",\"encodingOption\":{\"height\":360}},"
                + "{\"source\":\"https://n/720.mp4\",\"encodingOption\":{\"height\":720}}]}}); ");
        replies.put("/apis.naver.com/b", "{\"meta\":{}}");
        replies.put("/vimeo.com/a", "<script>var c = {\"hls\":[{\"url\":\"x\"}],\"progressive\":[],"
                + "\"files\":{\"progressive\":[{\"fps\":30,\"url\":\"https:\\/\\/v\\/720.mp4\"}]}};</script>");
        replies.put("/vimeo.com/b", "<html>no player</html>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells sendResponseHeaders there is no body, used for the empty 404
            // reply.
            exchange.sendResponseHeaders(reply == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void twitchGivesFirstOptionSource() throws Exception {
        assertEquals("https://t/1080.mp4", new TwitchClipExtractor(base + "/clips.twitch.tv/a/status").extract());
        assertEquals("", new TwitchClipExtractor(base + "/clips.twitch.tv/b/status").extract());
    }

    @Test
    public void naverGivesTallestSourceFromJsonp() throws Exception {
        NaverExtractor extractor = new NaverExtractor(base + "/apis.naver.com/a");
        assertEquals("https://n/720.mp4", extractor.extract());
        // decode strips the JSONP wrapper from the stored body, so the result starts at the
        // object's brace; decoding null gives the empty string.
        assertEquals('{', extractor.decode(extractor.body).charAt(0));
        assertEquals("", new NaverExtractor(base + "/apis.naver.com/b").extract());
        assertEquals("", extractor.decode(null));
    }

    @Test
    public void masterJsonGivesFirstProgressiveUrl() throws Exception {
        assertEquals("https://v/720.mp4", new MasterJsonExtractor(base + "/vimeo.com/a").extract());
        assertEquals("", new MasterJsonExtractor(base + "/vimeo.com/b").extract());
    }

    @Test
    public void pageLoaderGivesBodyOrEmpty() {
        // doInBackground is called directly on the test thread; a 404 yields empty text.
        assertEquals("<html>no player</html>", new PageDocumentLoader(base + "/vimeo.com/b", true, null).doInBackground());
        assertEquals("", new PageDocumentLoader(base + "/missing", false, null).doInBackground());
    }

    @Test
    public void videoTypeFollowsPathExtension() {
        // Upper case, a query with dots and a fragment still leave the path's .MP4 recognised as
        // video.
        assertNotEquals("novideo", VideoUrlMatcher.getVideoType("https://cdn.example.com/v/clip.MP4?token=a.b#t"));
        // .mp4 only in the query does not count, since the path itself ends in .html.
        assertEquals("novideo", VideoUrlMatcher.getVideoType("https://example.com/watch.html?f=a.mp4"));
    }
}
