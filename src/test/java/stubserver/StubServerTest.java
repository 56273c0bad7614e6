/*
 * Starts a fresh server from the seed file before each test and stops it after, so what one test
 * writes never reaches the next. The send helper builds each request from its parts. The tests
 * check the OAuth password grant, that a write made with the token shows up in later reads, and
 * that the user routes refuse calls without a valid bearer token.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in API server: password login, a write read back, and 401 without a token. */
public class StubServerTest {
    private StubServer server;
    private final HttpClient client = HttpClient.newHttpClient();

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null token or type leaves that header out, and a null body sends none. Every request goes
     * to the server's loopback base.
     */
    private HttpResponse<String> send(String method, String path, String token, String type, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.base + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (type != null) b.header("Content-Type", type);
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void passwordLoginThenWriteIsReadBack() throws Exception {
        // The username is percent-encoded because the server URL-decodes each form field before
        // matching it to a seed user's email.
        HttpResponse<String> login = send("POST", "/oauth/token", null, "application/x-www-form-urlencoded",
                "grant_type=password&password=analytical1&scope=mobile&username=ada%40example.com");
        assertEquals(200, login.statusCode());
        JsonObject tokens = JsonParser.parseString(login.body()).getAsJsonObject();
        String token = tokens.get("access_token").getAsString();
        assertTrue(tokens.get("expires_in").getAsLong() > 0);

        assertEquals(200, send("POST", "/api/mobile/user/queue", token, "application/json",
                "{\"InputId\":1008,\"InputType\":\"Article\"}").statusCode());
        String queue = send("GET", "/api/mobile/user/queue?count=10&skip=0", token, null, null).body();
        // The queue is checked as raw JSON text. Passing it as the message shows the whole body if
        // the check fails.
        assertTrue(queue, queue.contains("\"InputId\":1008") && queue.contains("\"IsQueued\":true"));

        assertEquals(200, send("POST", "/api/mobile/user/profile", token, "application/json", "{\"bio\":\"Poetical science\"}").statusCode());
        assertTrue(send("GET", "/api/mobile/user/profile", token, null, null).body().contains("Poetical science"));
    }

    @Test
    public void callWithoutValidTokenIs401() throws Exception {
        assertEquals(401, send("GET", "/api/mobile/user/queue?count=10&skip=0", null, null, null).statusCode());
        // A token the server never issued gets 401, just as a missing header does.
        assertEquals(401, send("GET", "/api/mobile/user/profile", "not-a-token", null, null).statusCode());
    }
}
