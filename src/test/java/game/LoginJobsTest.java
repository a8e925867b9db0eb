package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandIn;

/**
 * Start, accounts, login, server choice, reconnect, log out and exit, tried as a new user would through
 * the login screen's keys, against the stand-in. One game per JVM: the tests run in order, each from the login
 * screen; "the next start" is the MIDlet started again in the same emulator (its RMS kept).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {
    /**
     * One game per JVM: every test shares this harness and starts from the screen the previous
     * test left.
     */
    private static GameHarness h;

    @BeforeClass
    public static void startGame() throws Exception {
        h = GameHarness.start();
        // Every login as alice in the tests below relies on this account.
        h.server.addAccount("alice", "secret");
    }

    @AfterClass
    public static void stopGame() {
        h.stop();
    }

    @Test
    public void a_splashThenLoginScreenReadyToType() throws Exception {
        // start() returns as soon as a canvas exists, so the splash is still up at this point.
        assertEquals("SPLASH_SCREEN", h.screenName());
        h.waitScreen("LOGIN_SCREEN");
        // login mode: nick and password ("Gõ lại" is register mode's), "Nhớ thông tin" unticked: nothing saved yet
        assertEquals(2, fields().size());
        assertFalse(rememberBox().checked);
        // the nick field has the focus: typing goes into it at once
        h.type("alice");
        assertEquals("alice", field(0).getText());
        // fire is the center soft key "Đăng nhập" (no text box over the canvas): the screen's own check answers
        h.press(GameHarness.FIRE);
        waitPopup("Mật khẩu không được rỗng.");
        assertFalse(Display2.busy);
        assertTrue("nothing sent before a login goes out: " + h.server.requests(), h.server.requests().isEmpty());
        // Fire closes the alert.
        h.press(GameHarness.FIRE);
        assertNull(h.popup());
    }

    @Test
    public void b_registerAnAccountThenLogInWithIt() throws Exception {
        // Menu > Đăng ký: the confirmation field comes in, the nick field has the focus, the nick typed stays
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        assertEquals(3, fields().size());
        assertEquals("alice", field(0).getText());
        h.replaceText("carol");
        h.press(GameHarness.DOWN);
        h.type("pw1");
        h.press(GameHarness.DOWN);
        h.type("pw1");
        h.press(GameHarness.FIRE); // "Đăng ký"
        chooseFirstServer();
        h.waitScreen("AREA_SELECT_SCREEN");
        // Searching from 0 is enough here, since this is the first register request of the run.
        StandIn.Request reg = h.awaitRequest("2", 0);
        assertTrue(reg.note, reg.note.startsWith("nick=carol -> id=") && reg.note.endsWith(" profile=false"));
        // a new account first chooses its look over the map: gender (fire), then a name ("Đồng ý")
        h.waitFor("the profile chooser", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof ProfileChooser; }
        });
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.type("Carol");
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("name=Carol gender=1", h.awaitRequest("108/1/97", 0).note);
        logOut();
        // the new account logs in, its profile made
        int m = h.server.mark();
        h.login("carol", "pw1");
        assertTrue(h.awaitRequest("3", m).note.endsWith("profile=true"));
        logOut();
    }

    @Test
    public void c_wrongPasswordAndEmptyNameEndWhereTheChecksSendThem() throws Exception {
        int m = h.server.mark();
        // empty nick: the screen's own check, nothing sent
        field(0).setText("");
        field(1).setText("x");
        h.press(GameHarness.FIRE);
        waitPopup("Tên không được trống.");
        h.press(GameHarness.FIRE);
        assertEquals(m, h.server.mark());
        // wrong password: the server refuses (71), the alert shows its text over the login screen
        h.replaceText("alice");
        h.press(GameHarness.DOWN);
        h.replaceText("wrong");
        h.press(GameHarness.FIRE);
        chooseFirstServer();
        waitPopup("Sai tên đăng nhập hoặc mật khẩu");
        assertEquals("LOGIN_SCREEN", h.screenName());
        assertTrue(h.awaitRequest("3", m).note.endsWith("-> refused: wrong password"));
        // Fire closes the server's alert, and the login screen takes keys again.
        h.press(GameHarness.FIRE);
        // register with a confirmation that differs: refused by the screen, nothing sent
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.replaceText("dave");
        h.press(GameHarness.DOWN);
        // The menu has switched to register mode, so the confirmation field follows the password
        // field.
        h.replaceText("one");
        h.press(GameHarness.DOWN);
        h.type("two");
        h.press(GameHarness.FIRE);
        waitPopup("Password bạn vừa gõ không khớp với password phía trên.");
        h.press(GameHarness.FIRE);
        assertEquals(m, h.server.mark());
        h.press(GameHarness.SOFT_LEFT); // Menu > Đăng nhập: back to login mode
        h.press(GameHarness.FIRE);
        assertEquals(2, fields().size());
    }

    @Test
    public void d_savedLoginOfferedAtTheNextStartThenCleared() throws Exception {
        // tick "Nhớ thông tin" and log in: the nick and password are kept in RMS
        h.replaceText("alice");
        // From the nick field, DOWN goes to the password field and DOWN again to the "remember"
        // box; fire toggles the box.
        h.press(GameHarness.DOWN);
        h.replaceText("secret");
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        assertTrue(rememberBox().checked);
        // The right soft key on the box is the login command, as in GameHarness.login.
        h.press(GameHarness.SOFT_RIGHT);
        chooseFirstServer();
        h.waitScreen("AREA_SELECT_SCREEN");
        logOut();
        h.exitAndStartAgain();
        // the next start offers them: nothing to type
        assertEquals("alice", field(0).getText());
        assertEquals("secret", field(1).getText());
        assertTrue(rememberBox().checked);
        int m = h.server.mark();
        h.press(GameHarness.FIRE);
        chooseFirstServer();
        h.waitScreen("AREA_SELECT_SCREEN");
        assertEquals("alice", h.awaitRequest("3", m).player);
        logOut();
        // untick the box and log in: the saved login is cleared, the next start offers nothing
        h.press(GameHarness.DOWN, 2);
        h.press(GameHarness.FIRE);
        assertFalse(rememberBox().checked);
        h.press(GameHarness.SOFT_RIGHT);
        chooseFirstServer();
        h.waitScreen("AREA_SELECT_SCREEN");
        logOut();
        h.exitAndStartAgain();
        // After the saved login is cleared, the nick field starts empty.
        assertEquals("", field(0).getText());
        assertFalse(rememberBox().checked);
    }

    @Test
    public void e_chooseAServerFromTheListTheServerSends() throws Exception {
        h.replaceText("alice");
        h.press(GameHarness.DOWN);
        h.replaceText("secret");
        h.press(GameHarness.FIRE);
        waitServerList();
        assertEquals("Máy chủ 1", serverRow(0)); // the address of the JAD, until a list comes
        int m = h.server.mark();
        h.press(GameHarness.FIRE); // "Cập nhật": the game server's list (64)
        h.awaitRequest("64", m);
        h.waitFor("the server's list", new Callable<Boolean>() {
            // childCount() > 1 keeps serverRow from reading a list that is still being built.
            public Boolean call() { return h.popup() != null && h.popup().childCount() > 1 && "Máy chủ thử (stand-in)".equals(serverRow(0)); }
        });
        h.press(GameHarness.SOFT_LEFT);
        h.waitScreen("AREA_SELECT_SCREEN");
        assertEquals("alice", h.awaitRequest("3", m).player);
        logOut();
    }

    @Test
    public void f_droppedConnectionThenServerDownAndRetry() throws Exception {
        h.login("alice", "secret");
        // the network drops the connection: the client goes back to the login screen
        h.server.dropConnection("alice");
        h.waitScreen("LOGIN_SCREEN");
        // logging in again while the server is down: the connect fails, the client offers to retry
        int m = h.server.mark();
        // The mark is taken before connections are refused, so the HTTP fetch and the later login
        // both fall after it.
        h.server.refuseConnections(true);
        h.replaceText("alice");
        h.press(GameHarness.DOWN);
        h.replaceText("secret");
        h.press(GameHarness.FIRE);
        chooseFirstServer();
        waitPopup("Kết nối thất bại. Xin kiểm tra lại GPRS, 3G, Wifi hoặc cập nhật lại máy chủ.");
        // the server is back; "Có": the server list is fetched again (HTTP) and shown, the user picks a server
        h.server.refuseConnections(false);
        h.press(GameHarness.SOFT_LEFT);
        // The retry fetches the list over HTTP, at the Server-List-URL the harness wrote into the
        // JAD.
        h.awaitRequest("GET /servers", m);
        chooseFirstServer();
        h.waitScreen("AREA_SELECT_SCREEN");
        assertEquals("alice", h.awaitRequest("3", m).player);
        logOut();
    }

    @Test
    public void f_forgotPasswordTheServersTextSentThenItsMessage() throws Exception {
        // Menu > Quên mật khẩu: the nick typed, "OK", "Có"; the server answers with the text to send (74)
        h.connectSms();
        int m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        // The third menu item.
        h.press(GameHarness.DOWN, 2);
        h.press(GameHarness.FIRE);
        h.type("alice");
        h.press(GameHarness.SOFT_RIGHT);
        waitPopup("Số điện thoại này có phải là số dùng để đăng ký nick không?");
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("MK alice -> unpaid, no credit", h.awaitRequest("SMS 8077", m).note);
        waitPopup("Đã gửi yêu cầu lấy lại mật khẩu cho alice");
        // under it the game's "Đang kết nối..." notice stays (as the game shows its message): "Hủy" closes it
        h.press(GameHarness.FIRE);
        waitPopup("Đang kết nối...");
        h.press(GameHarness.FIRE);
        assertNull(h.popup());
    }

    @Test
    public void g_logOutToTheTitleThenExit() throws Exception {
        h.login("alice", "secret");
        // the map's "Thoát", confirmed: the client closes its resource link, the server ends the session
        h.press(GameHarness.SOFT_RIGHT);
        waitPopup("Bạn có chắc muốn thoát không?");
        h.press(GameHarness.FIRE);
        h.waitScreen("LOGIN_SCREEN");
        assertNull(ServerConfig.connection);
        // After a log-out the client no longer counts as able to connect.
        assertFalse(AppState.canConnect());
        // Menu > Thoát game > Có: the MIDlet ends
        exit();
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != AppMidlet.instance);
    }

    // ------------------------------------------------------------------ helpers

    /** The login screen's input fields shown, in order (nick, password[, confirmation]). */
    private static Vector fields() {
        Vector v = new Vector();
        ComponentContainer root = ((NavigableScreen) h.screen()).rootContainer;
        for (int i = 0; i < root.childCount(); i++) {
            // Only visible fields count, so the confirmation field, hidden in login mode, leaves
            // two fields.
            if (root.getChild(i) instanceof InputField && root.getChild(i).visible) {
                v.addElement(root.getChild(i));
            }
        }
        return v;
    }

    private static InputField field(int i) {
        return (InputField) fields().elementAt(i);
    }

    /** The "Nhớ thông tin" box of the login screen. */
    private static IconItem rememberBox() {
        ComponentContainer root = ((NavigableScreen) h.screen()).rootContainer;
        for (int i = 0; i < root.childCount(); i++) {
            // The first IconItem of the screen is taken to be the "remember" box.
            if (root.getChild(i) instanceof IconItem) {
                return (IconItem) root.getChild(i);
            }
        }
        return null;
    }

    private static void waitPopup(final String text) throws Exception {
        h.waitFor("a popup saying " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception { return text.equals(h.popupText()); }
        });
    }

    private static void waitServerList() throws Exception {
        h.waitFor("the server list", new Callable<Boolean>() {
            public Boolean call() { return serverRow(0) != null; }
        });
    }

    /** The name of a row of the server list shown, or null. */
    private static String serverRow(int i) {
        BaseScreen p = h.popup();
        // The server list is a plain BaseScreen, not a subclass, so notices and menus (InfoBox and
        // the like) never match. Its rows are in child 1.
        if (p == null || p.getClass() != BaseScreen.class || p.childCount() < 2) {
            return null;
        }
        ComponentContainer list = (ComponentContainer) p.getChild(1);
        // A row index past the end gives null, not an exception.
        return i < list.childCount() ? ((IconItem) list.getChild(i)).text : null;
    }

    /** In the server list, the first row has the focus: left soft key "OK". */
    private static void chooseFirstServer() throws Exception {
        waitServerList();
        h.press(GameHarness.SOFT_LEFT);
    }

    /** The map's "Thoát" and back to the login screen (the nick field has the focus). */
    private static void logOut() throws Exception {
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.FIRE);
        h.waitScreen("LOGIN_SCREEN");
        // These frames let the login screen settle before the next test sends keys.
        h.frames(5);
    }

    /** Menu > "Thoát game" > "Có" (left soft key): the MIDlet is destroyed and its frame loop stops. */
    private static void exit() throws Exception {
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.DOWN, 3);
        h.press(GameHarness.FIRE);
        waitPopup("Bạn đã dùng 0Kb, bạn có muốn thoát khỏi ứng dụng không?");
        // Keys are sent directly, for the same reason as in exitAndStartAgain: the frame loop
        // stops with the MIDlet.
        Display2.navigator.keyPressed(GameHarness.SOFT_LEFT);
        Display2.navigator.keyReleased(GameHarness.SOFT_LEFT);
        h.waitFor("the MIDlet to end", new Callable<Boolean>() {
            public Boolean call() { return org.microemu.MIDletBridge.getCurrentMIDlet() != AppMidlet.instance; }
        });
    }
}
