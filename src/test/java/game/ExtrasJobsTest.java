package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandIn;

/**
 * Help, the betting game, the profile, credit by SMS, options and a link, tried as a new user would
 * through the canvas keys, against the stand-in. One game per JVM: the tests run in order; each starts and ends
 * on the login screen (the link test, last, leaves its dialog open). The phone's SMS and browser are the host's
 * (GameHarness.connectSms, platformRequests).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasJobsTest {
    private static GameHarness h;

    @BeforeClass
    public static void startGame() throws Exception {
        h = GameHarness.start();
        h.server.addAccount("bob", "pw");
        h.waitScreen("LOGIN_SCREEN");
        // Five frames after the login screen shows, the same pause logOut takes, so every test's
        // first key meets the same state.
        h.frames(5);
    }

    @AfterClass
    public static void stopGame() {
        h.stop();
    }

    @Test
    public void a_helpPagesFromTheServerKeptForTheNextStart() throws Exception {
        // login screen: Menu > Hỗ trợ > Trợ giúp: no page has come from the server yet
        openHelp();
        waitPopup("Không thể lấy thông tin Vui lòng xem thông tin tại đia chỉ http://portal.example.");
        h.press(GameHarness.FIRE);
        // the login's answer brings the help and rules pages (73); the game keeps them in RMS
        h.login("bob", "pw");
        logOut();
        h.exitAndStartAgain();
        // The mark is taken after the restart, so any request made while the help page opens would
        // move it.
        int m = h.server.mark();
        openHelp();
        String[] page = h.pageLines();
        assertEquals("Trợ giúp", page[0]);
        assertEquals("Phím mềm phải: quay lại.", page[page.length - 1]);
        // Equal marks mean no request was made: the pages came from what the earlier login kept in
        // RMS.
        assertEquals("read from RMS, not asked for", m, h.server.mark());
        h.press(GameHarness.SOFT_RIGHT);
    }

    @Test
    public void b_betGameWithTheDealerInThePark() throws Exception {
        h.login("bob", "pw");
        h.press(GameHarness.DOWN, 4); // the map's "Công viên"
        h.press(GameHarness.FIRE);
        h.waitScreen("PUBLIC_MAP");
        // The dealer is added to the scene some time after the map shows, so dealer() is polled
        // until it is not null.
        h.waitFor("the dealer", new Callable<Boolean>() {
            public Boolean call() { return dealer() != null; }
        });
        walkTo(dealer());
        h.press(GameHarness.FIRE); // "Chọn": the dealer's keys
        h.press(GameHarness.RIGHT); // "Khác"
        h.press(GameHarness.FIRE);
        h.press(GameHarness.RIGHT); // "Chơi"
        h.press(GameHarness.FIRE);
        h.waitScreen("BET_GAME_SCREEN");
        // more than the money: the server refuses, the game shows its text
        placeBet("50000");
        int m = h.server.mark();
        h.press(GameHarness.FIRE);
        waitPopup("Bạn không đủ xu để đặt 50000");
        h.press(GameHarness.FIRE);
        // 2000: the reels run and stop on the dice the stand-in threw, with the screen's word for the result
        placeBet("2000");
        // A fresh mark so that awaitRequest matches only this bet's request.
        m = h.server.mark();
        h.press(GameHarness.FIRE);
        String note = h.awaitRequest("108/11/1", m).note;
        // The message field is set only once the reels stop, and the animation can outlast the
        // default wait, hence 40 s.
        h.waitFor("the reels to stop", new Callable<Boolean>() {
            public Boolean call() throws Exception { return field(h.screen(), "message") != null; }
        }, 40000);
        int[][] reels = (int[][]) field(h.screen(), "targetValues");
        // The result is the note's last word, e.g. "won" from "bet=2000 [..] vs [..] -> won".
        String result = note.substring(note.lastIndexOf(' ') + 1);
        assertEquals(note, "bet=2000 " + Arrays.toString(reels[0]) + " vs " + Arrays.toString(reels[1]) + " -> " + result);
        assertEquals(result.equals("won") ? "Chúc mừng! Bạn đã thắng!" : result.equals("lost") ? "Rất tiếc, bạn đã thua!"
                : "Hòa! Bạn được hoàn lại tiền cược.", field(h.screen(), "message"));
        // This assumes bob starts with 20000 coins and that the first test spends none; a win
        // gives 22000, a loss 18000, a draw 20000.
        final long coins = 20000 + (result.equals("won") ? 2000 : result.equals("lost") ? -2000 : 0);
        assertEquals(coins, h.server.coins("bob"));
        // The server's balance is checked first; the shown balance updates later, so it is polled.
        h.waitFor("the coins shown", new Callable<Boolean>() {
            public Boolean call() { return Session.player.coins == coins; }
        });
        h.press(GameHarness.SOFT_RIGHT); // "Trở về", confirmed
        h.press(GameHarness.FIRE);
        h.waitScreen("PUBLIC_MAP");
        leaveRoom();
        logOut();
    }

    @Test
    public void c_newPlayerChoosesGenderAndNameThenSeesThemKept() throws Exception {
        // Menu > Đăng ký, then the chooser over the map: "Nữ" (second), a name
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        // The field's text is replaced, not added to, so whatever it holds beforehand does not end
        // up in the name.
        h.replaceText("dana");
        h.press(GameHarness.DOWN);
        h.type("pw");
        h.press(GameHarness.DOWN);
        h.type("pw");
        h.press(GameHarness.FIRE);
        chooseServer();
        h.waitFor("the profile chooser", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof ProfileChooser; }
        });
        h.press(GameHarness.DOWN, 2);
        h.press(GameHarness.FIRE);
        h.type("Dana Ng"); // a name has no spaces: the field drops them
        int m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT); // "Đồng ý"
        // Gender 0 is "Nữ", and the space typed into the name is gone.
        assertEquals("name=DanaNg gender=0", h.awaitRequest("108/1/97", m).note);
        logOut();
        // the next login: the server's answer carries them; her card from her home's Menu > Thông tin cá nhân
        m = h.server.mark();
        h.login("dana", "pw");
        assertTrue(h.awaitRequest("3", m).note.endsWith("profile=true"));
        assertEquals(0, Session.player.gender);
        h.press(GameHarness.FIRE); // "Nhà của tôi"
        h.waitScreen("PROFILE_SCREEN");
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.DOWN, 3);
        h.press(GameHarness.FIRE);
        // The mark was taken before the login, so this matches the first card request after it.
        assertEquals("nick=DanaNg card of dana", h.awaitRequest("108/6/9", m).note);
        h.waitFor("her card", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof Page; }
        });
        List<String> card = Arrays.asList(h.pageLines());
        assertEquals("DanaNg", card.get(0));
        assertTrue(card.toString(), card.contains("Giới tính: Nữ"));
        h.press(GameHarness.SOFT_RIGHT);
        leaveRoom();
        logOut();
    }

    @Test
    public void d_creditBySmsGoesOutUnpaid() throws Exception {
        h.login("bob", "pw");
        // The balance is read before the SMS so that both the unpaid send and the later grant can
        // be measured against it.
        final long coins = h.server.coins("bob");
        h.press(GameHarness.DOWN, 6); // the map's "Nạp xu": the server's list (44)
        h.press(GameHarness.FIRE);
        h.waitScreen("LIST_SCREEN");
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        waitPopup("Soạn tin NAP DEMO gửi 8077");
        // MicroEmulator alone has no SMS (its sms:// connection is null): the game says the sending failed
        h.press(GameHarness.FIRE); // "Gửi"
        waitPopup("Gửi tin nhắn không thành công.");
        h.press(GameHarness.FIRE);
        // with an SMS connection the message the game composed goes out; the billing stand-in leaves it unpaid
        h.connectSms();
        int m = h.server.mark();
        // FIRE on the same list row again brings back the SMS prompt.
        h.press(GameHarness.FIRE);
        waitPopup("Soạn tin NAP DEMO gửi 8077");
        h.press(GameHarness.FIRE);
        waitPopup("Gửi tin nhắn thành công.");
        StandIn.Request sms = h.awaitRequest("SMS 8077", m);
        assertEquals("NAP DEMO -> unpaid, no credit", sms.note);
        assertEquals(coins, h.server.coins("bob"));
        assertEquals(coins, Session.player.coins);
        // only the test's own call grants credit; the game shows it
        h.server.grantCredit("bob", 10000);
        h.waitFor("the credit shown", new Callable<Boolean>() {
            public Boolean call() { return Session.player.coins == coins + 10000; }
        });
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_RIGHT); // back to the map
        h.waitScreen("AREA_SELECT_SCREEN");
        logOut();
    }

    @Test
    public void e_optionAnsweredThenOfferedAsKeptAfterARestart() throws Exception {
        // home > Menu > Khác > Cài đặt: the server's question; "Từ chối" turns the option off
        openSettings();
        waitPopup("Âm thanh đang bật. Bật âm thanh?");
        int m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("dialog=8 answer=false", h.awaitRequest("122/1/2", m).note);
        waitPopup("Đã tắt âm thanh");
        h.press(GameHarness.FIRE);
        leaveRoom();
        logOut();
        // After the restart the question reads "đang tắt": the answer came back from the server,
        // as the game does not store it.
        h.exitAndStartAgain();
        // the game keeps no option itself: the server does, and asks again with the answer kept
        openSettings();
        waitPopup("Âm thanh đang tắt. Bật âm thanh?");
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT); // "Chấp nhận"
        assertEquals("dialog=8 answer=true", h.awaitRequest("122/1/2", m).note);
        waitPopup("Đã bật âm thanh");
        h.press(GameHarness.FIRE);
        leaveRoom();
        logOut();
    }

    @Test
    public void f_updateLinkOpenedByThePhone() throws Exception {
        // home > Menu > Khác > Cập nhật phiên bản: the server's list; its row's link, confirmed, goes to the phone
        h.login("bob", "pw");
        h.press(GameHarness.FIRE);
        h.waitScreen("PROFILE_SCREEN");
        openUpdateLink();
        h.press(GameHarness.SOFT_RIGHT); // "Hủy": the dialog closes, nothing is asked of the phone
        // Cancelling leaves no dialog open, and the request count checked below is taken only
        // after this.
        assertEquals(null, h.popup());
        openUpdateLink();
        final String url = "http://127.0.0.1:" + h.server.httpPort() + "/update";
        h.waitFor("the link's dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception { // the long word is wrapped at the dialog's width
                // Wrapping puts spaces inside the long word, so they are all removed before
                // comparing.
                return h.popupText() != null && h.popupText().replace(" ", "").equals("Download:" + url);
            }
        });
        int before = h.platformRequests().size();
        h.press(GameHarness.FIRE); // "OK"
        h.waitFor("the phone asked to open it", new Callable<Boolean>() {
            public Boolean call() { return h.platformRequests().contains(url); }
        });
        // Exactly one new request: the confirmed link is passed to the phone once.
        assertEquals(before + 1, h.platformRequests().size());
        assertEquals(null, h.popup());
        // the phone's browser gets the stand-in's page
        int m = h.server.mark();
        // The test opens the link itself, in place of the phone's browser.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        String body = new String(readAll(in), "UTF-8");
        // The code is read after the body, which has already arrived, so the call does not block.
        assertEquals(200, c.getResponseCode());
        assertTrue(body, body.contains("Bạn đang dùng phiên bản mới nhất."));
        h.awaitRequest("GET /update", m);
    }

    // ------------------------------------------------------------------ helpers

    /** Menu > Khác > Cập nhật phiên bản: the server's list; "Chi tiết" on its row opens the link's dialog. */
    private static void openUpdateLink() throws Exception {
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.DOWN, 4);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN, 5);
        h.press(GameHarness.FIRE);
        h.waitFor("the update list", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof ItemMenu; }
        });
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE); // "Chi tiết"
        h.waitFor("the link's dialog", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof InfoBox; }
        });
    }

    private static void waitPopup(final String text) throws Exception {
        h.waitFor("a popup saying " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception { return text.equals(h.popupText()); }
        });
    }

    /**
     * getDeclaredField finds only fields declared by the object's own class, not by its
     * superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Login screen: Menu > Hỗ trợ > Trợ giúp. */
    private static void openHelp() throws Exception {
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
    }

    /** Logs in, goes home and opens Menu > Khác > Cài đặt. */
    private static void openSettings() throws Exception {
        h.login("bob", "pw");
        h.press(GameHarness.FIRE);
        h.waitScreen("PROFILE_SCREEN");
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.DOWN, 4);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN, 2);
        h.press(GameHarness.FIRE);
    }

    private static void chooseServer() throws Exception {
        h.waitFor("the server list", new Callable<Boolean>() {
            public Boolean call() { return h.popup() != null; }
        });
        h.press(GameHarness.SOFT_LEFT);
        h.waitScreen("AREA_SELECT_SCREEN");
    }

    /** A room's right soft key "Thoát", confirmed: back to the map. */
    private static void leaveRoom() throws Exception {
        // A popup still open would take the soft key below, so the wait comes first.
        h.waitFor("no popup", new Callable<Boolean>() {
            public Boolean call() { return h.popup() == null; }
        });
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.FIRE);
        h.waitScreen("AREA_SELECT_SCREEN");
    }

    /** The map's "Thoát", confirmed: back to the login screen. */
    private static void logOut() throws Exception {
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.FIRE);
        h.waitScreen("LOGIN_SCREEN");
        // The same five frames as at start-up, so the next test begins in a settled state.
        h.frames(5);
    }

    /** The bet game's "Tiền cược": the amount typed, "Đồng ý" (right soft key). */
    private static void placeBet(String amount) throws Exception {
        h.press(GameHarness.SOFT_LEFT);
        h.type(amount);
        h.press(GameHarness.SOFT_RIGHT);
    }

    /** The dealer of the room: the character of type 3. */
    private static Avatar dealer() {
        // The first avatar of type 3 is returned, or null while none is in the scene yet.
        for (int i = 0; i < SceneManager.actors.size(); i++) {
            Object o = SceneManager.actors.elementAt(i);
            if (o instanceof Avatar && ((Avatar) o).type == 3) {
                return (Avatar) o;
            }
        }
        return null;
    }

    /** Walks (arrow keys held a frame or two) until the avatar stands by the sprite. */
    private static void walkTo(final Sprite target) throws Exception {
        long end = System.currentTimeMillis() + GameHarness.TIMEOUT;
        // The loop stops only when the game reports the target as the nearest actor, not at any
        // fixed distance.
        while (SceneManager.nearestActor != target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("could not reach " + target.x + "," + target.y);
            }
            int dx = target.x - Avatar.localPlayer.x;
            int dy = target.y - Avatar.localPlayer.y;
            // Steps go along the axis with the larger gap, and ties go vertical: dx = -30, dy = 10
            // gives LEFT.
            int key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
                    : (dy > 0 ? GameHarness.DOWN : GameHarness.UP);
            h.hold(key, 1);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read blocks until it has at least one byte and returns -1 at the end of the stream,
        // which ends the loop.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
