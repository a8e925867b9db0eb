/*
 * Drives the logged-in client through the world with key presses and a second live session,
 * checking screen objects, the requests the harness's server logs and the binary messages bob
 * receives. Setup tees System.err into a buffer. Each test's @Before waits for the area map with
 * no popup and clears the buffer, and its @After closes bob, leaves any room back to the map and
 * fails if "Exception" was printed. The tests run in name order and rely on mapIndex to know where
 * the map cursor was left. bob is logged in and sent into a room anew in each test that needs him,
 * so only alice's session carries over between tests.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world: entering a room of the world (scene, local avatar, other players), walking with the
 * arrow keys, emotes and chat, acting on another player from the in-game menu, and the area map's
 * destinations. The game keeps static state, so the class shares one harness (one JVM): alice logs in once,
 * every test starts and ends on the map. The other player is a real second session (OtherPlayer: its own
 * socket to the stand-in). Whatever the frame and paint loops print on System.err (they catch and print
 * exceptions) fails the test that was running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
    // the map's destinations, in AreaSelectScreen's order (DOWN moves to the next)
    private static final int HOME = 0, FARM = 1, SCHOOL = 2, STREET = 3, PARK = 4, RANKING = 5, TOP_UP = 6;

    /**
     * Started once with alice logged in and shared by all tests, since the client keeps its state
     * statically.
     */
    private static GameHarness h;
    /**
     * The real System.err, restored in stopAll and still written to by the tee while the tests
     * run.
     */
    private static PrintStream stderr;
    /**
     * Collects everything written to System.err; cleared before each test and read after it.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Where the map's cursor was last left. It starts at 0 (HOME), and every choose call updates
     * it.
     */
    private static int mapIndex;
    /**
     * A second session for each test, null until the test logs bob in and closed in backToTheMap.
     */
    private OtherPlayer bob;

    @BeforeClass
    public static void startAndLogIn() throws Exception {
        stderr = System.err;
        // Each byte goes both to the buffer and to the real stream, so output stays visible while
        // it is checked; autoflush is on.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                stderr.write(b);
            }
        }, true));
        h = GameHarness.start();
        h.server.addAccount("alice", "secret");
        h.server.addAccount("bob", "secret");
        // Only alice logs in here; bob's account exists so tests can open his session later.
        h.login("alice", "secret");
    }

    @AfterClass
    public static void stopAll() {
        h.stop();
        System.setErr(stderr);
    }

    @Before
    public void onTheMap() throws Exception {
        h.waitScreen("AREA_SELECT_SCREEN");
        // Waits until the notice the login left has closed, so the test's first key acts on the
        // map itself.
        h.waitFor("no notice over the map (the login's)", new Callable<Boolean>() {
            public Boolean call() { return h.popup() == null; }
        });
        // Cleared only now, so output from the previous test's cleanup or from the waits above is
        // not counted.
        printed.reset();
    }

    @After
    public void backToTheMap() throws Exception {
        if (bob != null) {
            bob.close();
        }
        // The buffer is read before leaving the room, so output from the cleanup below is not
        // checked for this test; the next @Before clears it.
        String errors = printed.toString("UTF-8");
        // Only a world room or a home is left back to the map; any other screen, such as the farm,
        // is left as it is.
        if ("PUBLIC_MAP".equals(h.screenName()) || "PROFILE_SCREEN".equals(h.screenName())) {
            dismiss();
            leaveToMap();
        }
        // Checked last, so the client is back on the map even when this assertion fails.
        assertFalse("printed while the game ran:\n" + errors, errors.contains("Exception"));
    }

    /** Moves the map's cursor to a destination (DOWN) and chooses it (fire). */
    private static void choose(int area) throws Exception {
        // Counts DOWN presses forward with wrap-around over the seven destinations: from PARK (4)
        // to HOME (0) it is (0 - 4 + 7) % 7 = 3 presses, which relies on the cursor wrapping from
        // the last destination to the first.
        h.press(GameHarness.DOWN, (area - mapIndex + 7) % 7);
        // Updated before fire, so the next call counts from this destination.
        mapIndex = area;
        h.press(GameHarness.FIRE);
    }

    /** Leaves a room of the world ("Thoát", confirm) back to the map. */
    private static void leaveToMap() throws Exception {
        // When the in-game menu is open, its "Hủy" closes it first; the next right soft key asks
        // to leave, and fire confirms.
        if (MainMenu.inGame) {
            h.press(GameHarness.SOFT_RIGHT); // "Hủy" closes the in-game menu
        }
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.FIRE);
        h.waitScreen("AREA_SELECT_SCREEN");
    }

    /** Map -> "Khu phố" -> "Quảng trường" (square, no NPC there), then bob enters the same room. */
    private void bothInSquare() throws Exception {
        choose(STREET);
        // The street destination opens a list of places, and fire takes its first row, the square.
        h.press(GameHarness.FIRE);
        h.waitScreen("PUBLIC_MAP");
        bob = OtherPlayer.login(h, "bob", "secret");
        int bm = bob.mark();
        // Target -3 is the square; bob then waits for the 9/2 room reply he receives after his
        // mark.
        bob.send108(9, 1, new Object[] {Integer.valueOf(-3)});
        bob.await(9, 2, bm);
        // bob counts as in the scene once the client has an actor with his id.
        h.waitFor("bob in alice's scene", new Callable<Boolean>() {
            public Boolean call() { return SceneManager.findActorById(bob.id) != null; }
        });
    }

    /** Bob walks (9/5) to a point; waits until alice's scene shows him there. */
    private void bobWalksTo(final int x, final int y) throws Exception {
        // The 9/5 path body is the same layout lastPointSeen reads: room id, player id, a byte, a
        // point count, then that many x,y shorts; here there is a single point.
        bob.send108(9, 5, new Object[] {Integer.valueOf(Session.roomId), Integer.valueOf(bob.id), Byte.valueOf((byte) -1),
                Integer.valueOf(1), Short.valueOf((short) x), Short.valueOf((short) y)});
        // Waits until bob's actor stands exactly on the point, which shows the client has applied
        // the path.
        h.waitFor("bob at " + x + "," + y, new Callable<Boolean>() {
            public Boolean call() {
                Avatar a = SceneManager.findActorById(bob.id);
                return a.x == x && a.y == y;
            }
        });
    }

    /** The last point of the last path (9/5) of a player that bob received, or null. */
    private static int[] lastPointSeen(OtherPlayer viewer, int playerId) throws Exception {
        // Scans bob's messages in arrival order, so a later 9/5 overrides an earlier one, and only
        // the last point of each path is kept.
        int[] point = null;
        List<OtherPlayer.Received> got = viewer.received();
        for (int i = 0; i < got.size(); i++) {
            OtherPlayer.Received r = got.get(i);
            if (r.group != 9 || r.sub != 5) continue;
            DataInputStream in = r.in();
            // The first int is the room id, skipped.
            in.readInt();
            if (in.readInt() != playerId) continue;
            // The byte after the player id is read only to reach the point count.
            in.readByte();
            int n = in.readInt();
            for (int k = 0; k < n; k++) point = new int[] {in.readShort(), in.readShort()};
        }
        return point;
    }

    @Test
    public void job1EnterTheWorldSeesOtherPlayers() throws Exception {
        int m = h.server.mark();
        choose(PARK);
        h.waitScreen("PUBLIC_MAP");
        // The park is target -2, answered with room -20001 and scene stage 30.
        assertEquals("target=-2 -> room -20001 (1 in it)", h.awaitRequest("108/9/1", m).note);
        assertEquals(30, SceneManager.stage);
        assertEquals(-20001, Session.roomId);
        Avatar me = Avatar.localPlayer;
        assertEquals(Session.player.id, me.playerId);
        assertTrue(SceneManager.actors.contains(me));

        bob = OtherPlayer.login(h, "bob", "secret");
        int bm = bob.mark();
        bob.send108(9, 1, new Object[] {Integer.valueOf(-2)});
        // bob's 9/2 reply starts with the room id and an int, then the listed players' ids and
        // names.
        DataInputStream room = bob.await(9, 2, bm).in();
        assertEquals(-20001, room.readInt());
        assertEquals(0, room.readInt());
        assertEquals(me.playerId, room.readInt()); // the room list holds alice (and then bob himself)
        assertEquals("alice", room.readUTF());
        h.waitFor("bob in alice's scene", new Callable<Boolean>() {
            public Boolean call() { return SceneManager.findActorById(bob.id) != null; }
        });
        assertEquals("bob", SceneManager.findActorById(bob.id).name);
        // Twenty frames paint the scene with both avatars, so any painting exception reaches the
        // stderr check.
        h.frames(20); // both avatars painted

        // Closing bob's socket must make his actor leave alice's scene.
        bob.close();
        h.waitFor("bob gone from the scene (9/4)", new Callable<Boolean>() {
            public Boolean call() { return SceneManager.findActorById(bob.id) == null; }
        });
    }

    @Test
    public void job2ArrowKeysWalkTheAvatarAndOthersSeeIt() throws Exception {
        bothInSquare();
        final Avatar me = Avatar.localPlayer;
        int x0 = me.x, y0 = me.y;
        // LEFT is held for 15 frames and DOWN for 5; only the direction of each change is
        // asserted, not the distance.
        h.hold(GameHarness.LEFT, 15);
        h.hold(GameHarness.DOWN, 5);
        assertTrue("moved left: " + x0 + " -> " + me.x, me.x < x0);
        assertTrue("moved down: " + y0 + " -> " + me.y, me.y > y0);
        // Passes once bob's latest 9/5 about alice ends where alice's avatar now stands.
        h.waitFor("bob sees alice where she stands", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int[] p = lastPointSeen(bob, me.playerId);
                return p != null && p[0] == me.x && p[1] == me.y;
            }
        });
        assertEquals(null, lastPointSeen(bob, bob.id)); // his own path is not sent back to him

        // The other direction: bob's own path must reach alice's scene.
        bobWalksTo(200, 150);
    }

    @Test
    public void job3EmotesAndChatReachTheOtherPlayer() throws Exception {
        bothInSquare();
        // Two marks: one bounds alice's requests to the server, the other the messages bob
        // receives.
        int m = h.server.mark(), bm = bob.mark();
        h.press(GameHarness.FIRE); // "Tùy chọn"
        h.press(GameHarness.LEFT); // "Biểu cảm"
        h.press(GameHarness.FIRE);
        h.press(GameHarness.UP); // "Vui vẻ"
        h.press(GameHarness.FIRE);
        // The "Vui vẻ" choice is sent as emote 1; bob receives alice's id then the emote byte, and
        // her own avatar shows it too.
        assertEquals("emote=1", h.awaitRequest("108/9/16", m).note);
        DataInputStream emote = bob.await(9, 16, bm).in();
        assertEquals(Avatar.localPlayer.playerId, emote.readInt());
        assertEquals(1, emote.readByte());
        assertEquals(1, Avatar.localPlayer.emote);

        // Typing fills the chat field that gets the focus; fire then sends it.
        h.type("xin chao");
        assertTrue("the chat field shows the text", h.focused() instanceof InputField);
        h.press(GameHarness.FIRE); // "Gửi"
        // The square's room is -30001.
        assertEquals("room=-30001 text=xin chao", h.awaitRequest("108/9/6", m).note);
        // bob's 9/6 carries the room id, sender id, sender name and text, in that order.
        DataInputStream chat = bob.await(9, 6, bm).in();
        assertEquals(-30001, chat.readInt());
        assertEquals(Avatar.localPlayer.playerId, chat.readInt());
        assertEquals("alice", chat.readUTF());
        assertEquals("xin chao", chat.readUTF());

        // bob's emote 2 and chat line go the other way; the wait keys on the last history entry
        // being his.
        bob.send108(9, 16, new Object[] {Byte.valueOf((byte) 2)});
        bob.send108(9, 6, new Object[] {Integer.valueOf(-30001), "chao alice"});
        h.waitFor("bob's line in the chat history", new Callable<Boolean>() {
            public Boolean call() { return ((Strings) MainMenu.history.lastElement()).sender.equals("bob"); }
        });
        assertEquals("chao alice", ((Strings) MainMenu.history.lastElement()).lines[0]);
        assertEquals(2, SceneManager.findActorById(bob.id).emote);
        // Looks at every message bob received since his mark: no emote or chat message may start
        // with bob's own id.
        for (int i = bm; i < bob.received().size(); i++) {
            OtherPlayer.Received r = bob.received().get(i);
            assertFalse("bob's own chat/emote came back to him", r.group == 9 && (r.sub == 6 || r.sub == 16)
                    && r.in().readInt() == bob.id);
        }
    }

    /** From the player menu (fire next to bob): the keys that pick a command, then fire. */
    private void onBob(int[] keys) throws Exception {
        // Waits until bob is the nearest actor and the fire key offers MainMenu.exitCommand, the
        // command that opens the player menu here.
        h.waitFor("bob selectable (\"Chọn\" on the fire key)", new Callable<Boolean>() {
            public Boolean call() {
                return SceneManager.nearestActor == SceneManager.findActorById(bob.id)
                        && ((NavigableScreen) h.screen()).centerCommand == MainMenu.exitCommand;
            }
        });
        h.press(GameHarness.FIRE); // "Chọn"
        // The keys move through the player menu from its first entry, and the last fire runs the
        // picked command.
        for (int i = 0; i < keys.length; i++) {
            h.press(keys[i]);
        }
        h.press(GameHarness.FIRE);
    }

    /** Closes the popups shown: an alert with its OK (fire), a dialog page with its right soft key. */
    private static void dismiss() throws Exception {
        // At most three popups are closed, an InfoBox with fire and any other with the right soft
        // key; the assertion then requires that none is left.
        for (int i = 0; i < 3 && h.popup() != null; i++) {
            h.press(h.popup() instanceof InfoBox ? GameHarness.FIRE : GameHarness.SOFT_RIGHT);
        }
        assertEquals(null, h.popup());
    }

    @Test
    public void job4PlayerMenuCommandsReachTheServer() throws Exception {
        bothInSquare();
        Avatar me = Avatar.localPlayer;
        // Ten pixels to alice's right puts bob next to her so he can be picked.
        bobWalksTo(me.x + 10, me.y);
        int m = h.server.mark(), bm = bob.mark();

        onBob(new int[] {GameHarness.UP}); // friend request by nick
        // 6/12 is the friend request by nick; the server's answer shows as a popup naming bob.
        assertEquals("nick=bob", h.awaitRequest("108/6/12", m).note);
        h.waitFor("the stand-in's answer", new Callable<Boolean>() {
            public Boolean call() throws Exception { return h.popupText() != null && h.popupText().contains("bob"); }
        });
        dismiss();

        onBob(new int[] {GameHarness.RIGHT}); // profile card
        h.awaitRequest("108/8/10", m);
        h.waitFor("the card", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof Page; }
        });
        assertTrue("the card's text is painted", h.popupInk(((Page) h.popup()).contentHeight) > 0);
        dismiss();

        onBob(new int[] {GameHarness.FIRE}); // "Khác" > "Giao dịch": trade is local
        // Trade sends nothing: the client only shows the notice text from Strings entry 355.
        assertEquals(Strings.get(355), h.popupText());
        dismiss();

        onBob(new int[] {GameHarness.FIRE, GameHarness.UP}); // "Khác" > "Xin tham gia": join bob's group
        h.awaitRequest("108/9/19", m);
        h.waitFor("joined bob's group", new Callable<Boolean>() {
            // Joining marks the player connected, with bob's id as its selected port.
            public Boolean call() { return Session.player.connected && Session.player.selectedPort == bob.id; }
        });

        onBob(new int[] {GameHarness.FIRE, GameHarness.RIGHT}); // "Thách đấu"
        // The duel reaches bob as 9/14: a byte 1, then challenger alice and challenged bob.
        DataInputStream duel = bob.await(9, 14, bm).in();
        assertEquals(1, duel.readByte());
        assertEquals(me.playerId, duel.readInt());
        assertEquals(bob.id, duel.readInt());

        onBob(new int[] {GameHarness.FIRE, GameHarness.LEFT}); // "Tặng quà"
        DataInputStream gift = bob.await(9, 15, bm).in();
        // The gift's first byte is skipped; only the giver's id is checked.
        gift.readByte();
        assertEquals(me.playerId, gift.readInt());

        // world menu "Khác" > "Rời khỏi": leave the group
        bobWalksTo(me.x + 150, me.y);
        // A 150-pixel gap leaves nobody to pick, so the fire key goes back to the world menu's
        // startCommand.
        h.waitFor("nobody next to alice (\"Tùy chọn\" on the fire key)", new Callable<Boolean>() {
            public Boolean call() { return ((NavigableScreen) h.screen()).centerCommand == MainMenu.startCommand; }
        });
        h.press(GameHarness.FIRE); // "Tùy chọn"
        h.press(GameHarness.FIRE); // "Khác"
        h.press(GameHarness.FIRE); // "Rời khỏi"
        h.awaitRequest("108/9/20", m);
        h.waitFor("left the group", new Callable<Boolean>() {
            // Leaving clears the flag and sets the selected port back to -1.
            public Boolean call() { return !Session.player.connected && Session.player.selectedPort == -1; }
        });

        // at home, bob visiting: "Khác" > "Mời chơi" invites him
        leaveToMap();
        choose(HOME);
        h.waitScreen("PROFILE_SCREEN");
        bm = bob.mark();
        // bob enters alice's home by targeting her player id, since a home's room id is its
        // owner's.
        bob.send108(9, 1, new Object[] {Integer.valueOf(me.playerId)});
        bob.await(9, 2, bm);
        h.waitFor("bob at alice's home", new Callable<Boolean>() {
            public Boolean call() { return SceneManager.findActorById(bob.id) != null; }
        });
        bobWalksTo(Avatar.localPlayer.x + 10, Avatar.localPlayer.y);
        onBob(new int[] {GameHarness.FIRE, GameHarness.UP});
        // 9/7 is the invitation, and the note names bob.
        assertEquals("invite bob", h.awaitRequest("108/9/7", m).note);
    }

    @Test
    public void job5EveryDestinationOfTheMap() throws Exception {
        int m = h.server.mark();
        // After job4 the cursor is already on HOME, so choose presses DOWN zero times.
        choose(HOME);
        h.waitScreen("PROFILE_SCREEN");
        assertEquals("target=" + Session.player.id + " -> room " + Session.player.id + " (1 in it)",
                h.awaitRequest("108/9/1", m).note);
        leaveToMap();
        // Leaving sends 9/3 naming the room that was left.
        assertEquals("room=" + Session.player.id, h.awaitRequest("108/9/3", m).note);

        choose(SCHOOL);
        // SCHOOL only shows the notice from Strings entry 355; fire closes it and nothing else
        // opens.
        assertEquals(Strings.get(355), h.popupText());
        h.press(GameHarness.FIRE);
        assertEquals(null, h.popup());

        // Each pair is a street row's target and the expected scene stage: row 0 goes to -3 with
        // stage 31, and row 1 to -5 with stage 33.
        int[][] street = {{-3, 31}, {-5, 33}};
        for (int i = 0; i < street.length; i++) {
            m = h.server.mark();
            choose(STREET);
            assertTrue(h.popup() instanceof ItemMenu);
            assertTrue("the list's title and rows are painted", h.popupOnScreen() && h.popupInk(h.popup().height) > 0);
            // i DOWN presses select row i of the list.
            h.press(GameHarness.DOWN, i);
            h.press(GameHarness.FIRE);
            h.waitScreen("PUBLIC_MAP");
            assertTrue(h.awaitRequest("108/9/1", m).note.startsWith("target=" + street[i][0] + " "));
            assertEquals(street[i][1], SceneManager.stage);
            leaveToMap();
        }
        // m still holds the mark taken before the second row, so this 9/23 is looked for from that
        // visit on.
        h.awaitRequest("108/9/23", m); // the market asks for its stalls

        m = h.server.mark();
        choose(PARK);
        h.waitScreen("PUBLIC_MAP");
        assertEquals(30, SceneManager.stage);
        leaveToMap();
        assertTrue(h.awaitRequest("108/9/3", m).note.startsWith("room=-2"));

        // the richest: bob, credited more, first; each row with the coins the stand-in holds
        h.server.grantCredit("bob", 5000);
        choose(RANKING);
        h.awaitRequest("108/7/1", m);
        h.waitFor("the boards", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof ItemMenu; }
        });
        // The focused row must have exactly one child, its subtitle, and not a second copy.
        assertEquals("the focused row's subtitle, drawn once", 1, ((ComponentContainer) h.focused()).childCount());
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        // One DOWN then fire picks the second board, sent as board=2.
        assertEquals("board=2", h.awaitRequest("108/7/2", m).note);
        h.waitFor("the board", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof Page; }
        });
        // The page lists the title, then rows ranked by the coins the server holds, with bob and
        // his extra 5000 first.
        assertEquals(Arrays.asList("Giàu nhất", "1. bob: " + h.server.coins("bob") + " xu",
                "2. alice: " + h.server.coins("alice") + " xu"), Arrays.asList(h.pageLines()));
        dismiss();

        choose(TOP_UP);
        // Top-up sends request 44 and opens a list screen; the right soft key goes back to the
        // map.
        h.awaitRequest("44", m);
        h.waitScreen("LIST_SCREEN");
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("AREA_SELECT_SCREEN");

        choose(FARM);
        // The farm is entered with 1/91 in mode 27, and a local avatar exists there too.
        assertEquals("mode=27", h.awaitRequest("108/1/91", m).note);
        h.waitScreen("FARM_SCREEN");
        assertNotNull(Avatar.localPlayer);
    }
}
