/*
 * Drives the game client through its friend, mail and chat screens with key presses, checking each
 * step both on the screen objects and in the requests and state the harness's server records.
 * Shared static setup registers four accounts, has a second live session (bob) send alice a friend
 * request, makes carol and dave her friends on the server side, then logs alice in and enters her
 * home. The tests run in name order and build on each other: b removes dave, so c and d find carol
 * on the second row. Most checks take a request mark first and then wait for a keyed request after
 * it, so only traffic caused by that step counts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Friends and messages, one job per test, in the order a user meets them, on one session (the game
 * keeps static state: one harness per JVM). alice logs in from the start and goes home; bob is a second real
 * session; carol and dave are accounts the stand-in keeps. Each test starts and ends in alice's home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    /**
     * Created once in start() and used by every test and helper; stop() closes it after bob's
     * session.
     */
    private static GameHarness h;
    /**
     * bob's own socket session, logged in for the whole class so he can send friend requests, mail
     * and chat, and receive what alice sends.
     */
    private static OtherPlayer bob;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.start();
        // The order matters: idOf numbers accounts from 1001 in this order, so alice is 1001, bob
        // 1002, carol 1003 and dave 1004.
        String[] nicks = {"alice", "bob", "carol", "dave"};
        for (int i = 0; i < nicks.length; i++) {
            h.server.addAccount(nicks[i], "pw");
        }
        bob = OtherPlayer.login(h, "bob", "pw");
        bob.send108(6, 12, new Object[] {"alice"}); // bob asks alice to be his friend: both lists
        // Waits from mark 0, that is over every request so far, so the friendship exists on the
        // server before alice logs in and loads her list.
        h.awaitRequest("108/6/12", 0);
        // carol and dave are accounts that never log in; they become alice's friends directly on
        // the server, without a request.
        h.server.addFriend("alice", "carol", false);
        h.server.addFriend("alice", "dave", false);
        h.login("alice", "pw");
        h.press(GameHarness.FIRE); // map: "Nhà của tôi"
        h.waitScreen("PROFILE_SCREEN");
    }

    @AfterClass
    public static void stop() throws Exception {
        bob.close();
        h.stop();
    }

    @Test
    public void a_friendsListIsTheOneTheStandInKeeps() throws Exception {
        openFriends();
        assertEquals("Bạn bè", ((NavigableScreen) h.screen()).statusText);
        // The names are read from the screen's panels and compared with the server's stored list,
        // so the order on screen must match the order kept there.
        assertEquals(Arrays.asList("bob", "carol", "dave"), rows());
        assertEquals(h.server.state("alice", "friends"), rows());
        h.press(GameHarness.SOFT_RIGHT); // "Trở về"
        h.waitScreen("PROFILE_SCREEN");
    }

    @Test
    public void b_removeFriendOnlyAfterConfirmation() throws Exception {
        openFriends();
        // The rows are bob, carol, dave, so two DOWN presses from the first row land on dave.
        h.press(GameHarness.DOWN, 2); // dave
        h.press(GameHarness.SOFT_LEFT);
        choose("Xóa bạn");
        assertEquals("Bạn có chắc muốn xóa dave?", h.popupText());
        // This mark is compared after the cancel, where an unchanged value means no request was
        // sent; awaitRequest later searches only past it.
        int m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT); // cancel: nothing is sent
        // Ten frames give the client a chance to send anything before the mark is checked again.
        h.frames(10);
        assertEquals(null, h.popup());
        assertEquals(m, h.server.mark());
        h.press(GameHarness.SOFT_LEFT);
        choose("Xóa bạn");
        h.press(GameHarness.FIRE); // "Đồng ý"
        waitPopup("Đã xóa bạn thành công.");
        // 6/16 is the removal request; both the screen rows and the server's list then drop dave.
        h.awaitRequest("108/6/16", m);
        assertEquals(Arrays.asList("bob", "carol"), rows());
        assertEquals(Arrays.asList("bob", "carol"), h.server.state("alice", "friends"));
        h.press(GameHarness.FIRE); // OK
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
    }

    @Test
    public void c_addCloseFriendSavedOnLeaving() throws Exception {
        openFriends();
        // After b removed dave the rows are bob, carol, so one DOWN reaches carol.
        h.press(GameHarness.DOWN); // carol
        h.press(GameHarness.FIRE);
        choose("Bạn thân");
        // The mark is taken after the choice, so the 6/15 awaited below has to come from leaving
        // and confirming.
        int m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT); // "Trở về" asks to save
        assertEquals("Bạn có muốn lưu lại thay đổi không?", h.popupText());
        h.press(GameHarness.FIRE); // "Đồng ý": 6/15
        h.awaitRequest("108/6/15", m);
        waitPopup("Đã thêm 1 bạn thân");
        // The friends screen has already closed by now: the confirmation notice shows over the
        // home screen.
        assertEquals("PROFILE_SCREEN", h.screenName());
        assertEquals(Arrays.asList("carol"), h.server.state("alice", "buddies"));
        // The client's own buddy list is held statically on BuddyScreen, and its last entry must
        // be the one just added.
        assertEquals("carol", ((ServerInfo) BuddyScreen.buddies.lastElement()).name);
        // Closes the notice so the next test starts on the bare home screen.
        h.press(GameHarness.FIRE);
    }

    @Test
    public void d_visitFriendHome() throws Exception {
        openFriends();
        h.press(GameHarness.DOWN); // carol
        h.press(GameHarness.FIRE);
        int m = h.server.mark();
        choose("Thăm nhà");
        // Leaving the current room (9/3) and entering carol's (9/1) both have to happen after the
        // mark.
        h.awaitRequest("108/9/3", m);
        // With carol at 1003 the note reads target=1003 -> room 1003 (1 in it): a home's room id
        // is its owner's id, and only alice is inside.
        assertEquals("target=" + idOf("carol") + " -> room " + idOf("carol") + " (1 in it)", h.awaitRequest("108/9/1", m).note);
        // Both conditions must hold: the session's room is carol's and the home screen is showing
        // again.
        h.waitFor("carol's home", new Callable<Boolean>() {
            public Boolean call() { return Session.roomId == idOf("carol") && "PROFILE_SCREEN".equals(h.screenName()); }
        });
        // In someone else's home the right soft key offers going home, which goHome then presses.
        assertEquals("Về nhà", ((NavigableScreen) h.screen()).rightCommand.label);
        goHome();
    }

    @Test
    public void e_messageWithSmileyDeliveredEmptyOneStopped() throws Exception {
        openFriends();
        // bob is the first row, so fire without moving selects him.
        h.press(GameHarness.FIRE); // bob
        choose("Nhắn tin");
        assertTrue(h.popup() instanceof MessageBox);
        int m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT); // "Gửi" with nothing typed
        // An empty body is stopped on the client: a notice shows, and after OK the message box is
        // back with no request sent since the mark.
        assertEquals("Bạn chưa nhập nội dung.", h.popupText());
        h.press(GameHarness.FIRE); // OK: back in the box, nothing sent
        assertTrue(h.popup() instanceof MessageBox);
        assertEquals(m, h.server.mark());
        // bob's mark is taken before sending, so await finds the mail pushed by this send and not
        // an earlier one.
        int seen = bob.mark();
        h.type("Chào bạn :D");
        h.press(GameHarness.SOFT_RIGHT);
        // 5/2 sends the mail, and the note names the recipient.
        assertEquals("to=bob", h.awaitRequest("108/5/2", m).note);
        waitPopup("Gửi tin nhắn thành công.");
        assertTrue(text(bob.await(5, 1, seen)).indexOf("Chào bạn :D") >= 0); // bob's new mail, pushed
        // The server keeps bob's mail as colon-joined entries; one of them must hold alice's text
        // with its smiley unchanged.
        assertTrue(h.server.state("bob", "mail").contains("1:alice:Chào bạn :D"));
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
    }

    @Test
    public void f_readMailAndReply() throws Exception {
        int m = h.server.mark();
        // bob mails alice with 5/5 (recipient, body); waiting for the request and ten frames lets
        // the client receive it before the mailbox opens.
        bob.send108(5, 5, new Object[] {"alice", "Tối nay đi chơi nhé (y)"});
        h.awaitRequest("108/5/5", m);
        h.frames(10);
        // the world's option slots: "Khác" then the mailbox
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        // LEFT moves from the first option slot to the mailbox; the label check confirms the slot
        // before fire.
        h.press(GameHarness.LEFT);
        assertEquals("Hộp thư", ((NavigableScreen) h.screen()).centerCommand.label);
        h.press(GameHarness.FIRE);
        h.waitScreen("MESSAGE_SCREEN");
        // The mailbox opens on its new-mail view, where fire reads the newest entry as "sender:
        // body".
        assertEquals("Thư mới", ((NavigableScreen) h.screen()).statusText);
        h.press(GameHarness.FIRE); // read the newest
        assertEquals("bob: Tối nay đi chơi nhé (y)", h.popupText());
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_LEFT);
        choose("Trả lời");
        int seen = bob.mark();
        h.type("Ok :)");
        // Re-marking after bob's own 5/5 means the awaited 5/5 must be alice's reply.
        m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("to=bob", h.awaitRequest("108/5/5", m).note);
        waitPopup("Gửi tin nhắn thành công.");
        assertTrue(text(bob.await(5, 1, seen)).indexOf("Ok :)") >= 0);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
    }

    @Test
    public void f_twoPagesOfMailNextPageStillOfferedAfterAnotherBox() throws Exception {
        int m = h.server.mark();
        // Eleven more mails from bob are meant to give the in-box a next page, so the menu must
        // offer "Trang sau".
        for (int i = 0; i < 11; i++) {
            bob.send108(5, 5, new Object[] {"alice", "Thư số " + i});
        }
        h.awaitRequest("108/5/5", m);
        h.frames(10);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.LEFT);
        h.press(GameHarness.FIRE); // "Hộp thư"
        h.waitScreen("MESSAGE_SCREEN");
        h.press(GameHarness.SOFT_LEFT);
        choose("Thư đến");
        h.waitFor("a page of the in-box", new Callable<Boolean>() {
            public Boolean call() { return "Thư đến".equals(((NavigableScreen) h.screen()).statusText); }
        });
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(menuLabels().contains("Trang sau"));
        choose("Thư đã gửi");
        h.waitFor("the sent box", new Callable<Boolean>() {
            // Also waits for Display2.busy to clear, so the sent box has finished loading before
            // the menu is opened again.
            public Boolean call() { return "Thư đã gửi".equals(((NavigableScreen) h.screen()).statusText) && !Display2.busy; }
        });
        h.press(GameHarness.SOFT_LEFT);
        choose("Thư đến"); // the page kept for the box: it still has a next one
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(menuLabels().contains("Trang sau"));
        h.press(GameHarness.SOFT_LEFT); // the menu's "Hủy"
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
    }

    @Test
    public void g_chatWithPickedSmileyInTheMessageView() throws Exception {
        // the world's option slots: "Khác" then the chat view
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        // UP moves to the chat slot, and the label check confirms it before fire.
        h.press(GameHarness.UP);
        assertEquals("Trò chuyện", ((NavigableScreen) h.screen()).centerCommand.label);
        h.press(GameHarness.FIRE);
        h.waitScreen("CLASSIC_VIEW");
        int m = h.server.mark();
        // A 9/1 with alice's id (1001) puts bob in her home, the room the chat view shows.
        bob.send108(9, 1, new Object[] {new Integer(idOf("alice"))}); // bob comes to alice's home and talks
        h.awaitRequest("108/9/1", m);
        h.frames(10);
        // 9/6 carries the room id and the text; the client adds it to the view as one entry.
        bob.send108(9, 6, new Object[] {new Integer(idOf("alice")), "Nhà đẹp quá :D"});
        final MessageList view = messageList();
        h.waitFor("bob's line in the view", new Callable<Boolean>() {
            public Boolean call() { return view.messages.size() == 1; }
        });
        // Each entry is a Strings holding a sender and the text already split into lines.
        assertEquals("bob", ((Strings) view.messages.elementAt(0)).sender);
        assertEquals("Nhà đẹp quá :D", ((Strings) view.messages.elementAt(0)).lines[0]);
        // The trailing space keeps the picked smiley apart from the typed word.
        h.type("Cảm ơn ");
        h.press(GameHarness.SOFT_LEFT); // the field's "Tùy chọn"
        choose("Soạn thảo");
        assertTrue(h.popup() instanceof IconPanel);
        // Two RIGHT presses from the first icon reach the third, which adds ":)" to the typed
        // text.
        h.press(GameHarness.RIGHT, 2);
        h.press(GameHarness.FIRE); // the third smiley
        assertEquals("Cảm ơn :)", ((NavigableScreen) h.screen()).inputField.getText());
        int seen = bob.mark();
        h.press(GameHarness.FIRE); // "Gửi"
        // Only the end of bob's copy is checked against the text; what comes before it in the body
        // is not.
        assertTrue(text(bob.await(9, 6, seen)).endsWith("Cảm ơn :)"));
        // Sending also adds alice's line to the view locally, as the second entry.
        assertEquals(2, view.messages.size());
        assertEquals("alice", ((Strings) view.messages.elementAt(1)).sender);
        assertEquals("Cảm ơn :)", ((Strings) view.messages.elementAt(1)).lines[0]);
        // a second, long line of hers joins her entry wrapped to the view like the first
        h.type("Mai sang nhà mình chơi nhé, có cả carol và dave nữa đó");
        h.press(GameHarness.FIRE);
        // The long line is expected to join the same entry (index 1), so its lines grow past two
        // while the entry count stays at two.
        String[] lines = ((Strings) view.messages.elementAt(1)).lines;
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            // Each wrapped line must fit the screen width as measured with the client's font.
            assertTrue(lines[i], Fonts.font.stringWidth(lines[i]) <= Display2.width);
        }
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
    }

    // ------------------------------------------------------------------ helpers

    /** Home menu, "Bạn bè": the list comes from the stand-in (6/1). */
    private static void openFriends() throws Exception {
        // Picks the friends entry by label; the ten frames after the screen appears let the rows
        // be built before tests read them.
        h.press(GameHarness.SOFT_LEFT);
        choose("Bạn bè");
        h.waitScreen("BUDDY_SCREEN");
        h.frames(10);
    }

    /**
     * Confirms "Về nhà" with fire, then waits until the session's room is alice's own (1001) and
     * the home screen is up.
     */
    private static void goHome() throws Exception {
        h.press(GameHarness.SOFT_RIGHT); // "Về nhà"
        h.press(GameHarness.FIRE);
        h.waitFor("alice's home", new Callable<Boolean>() {
            public Boolean call() { return Session.roomId == idOf("alice") && "PROFILE_SCREEN".equals(h.screenName()); }
        });
    }

    /** Chooses a row of the menu shown, by its label, with the keys. */
    private static void choose(String label) throws Exception {
        // The row is reached with index DOWN presses counted from the top, so the menu must open
        // on its first row; a missing label fails an assertion that names it.
        int i = menuLabels().indexOf(label);
        assertTrue(label, i >= 0);
        h.press(GameHarness.DOWN, i);
        h.press(GameHarness.FIRE);
    }

    /** The labels of the menu shown, in order. */
    private static java.util.List<String> menuLabels() throws Exception {
        // MenuList keeps its rows in a private field, so reflection reads it; each row is a
        // Command2 whose label is collected.
        java.lang.reflect.Field f = MenuList.class.getDeclaredField("rows");
        f.setAccessible(true);
        Vector rows = (Vector) f.get(((NavigableScreen) h.screen()).menu);
        java.util.List<String> labels = new java.util.ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            labels.add(((Command2) rows.elementAt(i)).label);
        }
        return labels;
    }

    /** The names of the friend rows shown. */
    private static java.util.List<String> rows() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Looks exactly one level deep: every direct child container of the root and, inside it,
        // every AnimatedPanel, whose source carries the friend's name; other children are skipped.
        ComponentContainer root = ((NavigableScreen) h.screen()).rootContainer;
        for (int i = 0; i < root.childCount(); i++) {
            if (root.getChild(i) instanceof ComponentContainer) {
                ComponentContainer list = (ComponentContainer) root.getChild(i);
                for (int j = 0; j < list.childCount(); j++) {
                    if (list.getChild(j) instanceof AnimatedPanel) {
                        names.add(((ServerInfo) ((AnimatedPanel) list.getChild(j)).source).name);
                    }
                }
            }
        }
        return names;
    }

    /** The chat history view of the CLASSIC_VIEW screen. */
    private static MessageList messageList() {
        // Returns the first MessageList directly under the root, or null when the screen has none.
        ComponentContainer root = ((NavigableScreen) h.screen()).rootContainer;
        for (int i = 0; i < root.childCount(); i++) {
            if (root.getChild(i) instanceof MessageList) {
                return (MessageList) root.getChild(i);
            }
        }
        return null;
    }

    /**
     * Succeeds only when the popup's text equals the given text exactly.
     */
    private static void waitPopup(final String text) throws Exception {
        h.waitFor("a popup saying " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception { return text.equals(h.popupText()); }
        });
    }

    /** The stand-in numbers accounts from 1001 in the order they were added. */
    private static int idOf(String nick) {
        // For example carol is index 2, giving 1003; a nick not in the list gives index -1 and so
        // 1000.
        return 1001 + Arrays.asList("alice", "bob", "carol", "dave").indexOf(nick);
    }

    /**
     * Bodies bob receives are decoded as UTF-8, so Vietnamese text and smileys compare as typed.
     */
    private static String text(OtherPlayer.Received r) throws Exception {
        return new String(r.body, "UTF-8");
    }
}
