package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import standin.StandIn;

/**
 * The start: the MIDlet starts in MicroEmulator, shows the splash, then the login screen, with the
 * JAD's settings pointing it at the stand-in. The client sends nothing before the user acts: its first request
 * is the one the login screen's first action sends (log in, pick the server: the connection's hello -36).
 */
public class StartTest {

    @Test
    public void splashThenLoginScreenThenFirstRequest() throws Exception {
        final GameHarness h = GameHarness.start();
        try {
            // Read right after start, before any wait: the splash must be the first screen shown.
            assertEquals("SPLASH_SCREEN", h.screenName());
            h.waitScreen("LOGIN_SCREEN");

            // the settings come from the JAD, not from the address built in
            assertEquals("127.0.0.1", ServerConfig.host);
            assertEquals(h.server.port(), ServerConfig.port);
            assertEquals(h.server.port(), AppState.defaultPort);
            assertEquals("http://127.0.0.1:" + h.server.httpPort() + "/servers", AppState.baseUrl);

            h.frames(40);
            assertTrue("no request before the user acts: " + h.server.requests(), h.server.requests().isEmpty());

            h.server.addAccount("alice", "secret");
            h.login("alice", "secret");

            // Index 0 is the first request of the whole log, so the hello must come before the
            // login.
            StandIn.Request first = h.server.requests().get(0);
            assertEquals("-36", first.key);
            assertEquals("version=1.0.0 provider=DEMO", first.note);
            StandIn.Request login = h.awaitRequest("3", 0);
            assertEquals("alice", login.player);
            h.awaitRequest("108/1/88", 0);
            h.waitFor("the player's id", new Callable<Boolean>() {
                public Boolean call() { return Session.player != null && Session.player.id > 0; }
            });
            assertEquals("alice", Session.player.name);
        } finally {
            h.stop();
        }
    }
}
