package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shop and the inventory, tried as a user would from the start against the stand-in: the farm shop
 * and the warehouse, the market (grocery, renting a stall, selling there), the wardrobe, the inventory (clothes
 * put on and taken off, a thing used) and the furniture shop. One game per JVM: the tests run in order, each
 * from where the one before ended (farm, market, home).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {
    /**
     * Static because the game keeps static state, so one harness and one login serve all tests of
     * the class in order.
     */
    private static GameHarness h;
    private static OtherPlayer bob;
    /** What the frame and paint loops print (they catch and print exceptions). */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream stderr = System.err;
        // Every byte written to System.err goes both into the buffer and to the real stderr, so
        // output stays visible while c_ can search the buffer. Autoflush is on, so each println
        // reaches the buffer at once.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                stderr.write(b);
            }
        }, true));
        h = GameHarness.start();
        h.server.addAccount("ann", "pw");
        h.server.addAccount("bob", "pw");
        // Ten pieces of entry 1 at 30 each: a_ sells 4, expects 4 * 30 = 120 coins back and 6 left
        // in the warehouse.
        h.server.putInWarehouse("ann", 1, 10); // 10 "Cải xanh", 30 xu each
        // Also listed on ann's stall in b_ ("Nước ngọt" before "Bánh mì"), and used up in d_.
        h.server.giveItem("ann", 142); // "Nước ngọt", to use
        bob = OtherPlayer.login(h, "bob", "pw");
        h.login("ann", "pw");
    }

    @AfterClass
    public static void stop() throws Exception {
        bob.close();
        h.stop();
    }

    @Test
    public void a_farmShopBuySeedsThenSellFromTheWarehouse() throws Exception {
        // map: "Nông trại"; the farm's menu (right soft key) > "Cửa hàng": its three tabs
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.waitScreen("FARM_SCREEN");
        // Mark 0 matches any request since the server started.
        h.awaitRequest("108/1/89", 0);
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.FIRE);
        h.waitScreen("SHOP_SCREEN");
        assertEquals(Arrays.asList("Hạt giống", "Cây ăn quả", "Vật phẩm"), rows());
        // The mark is taken before the key press, so the awaited request can only be one sent
        // after it.
        int m = h.server.mark();
        h.press(GameHarness.FIRE); // "Vào"
        h.awaitRequest("108/3/121", m);
        h.waitFor("the seeds", new Callable<Boolean>() {
            public Boolean call() { return h.focused() instanceof Panel && rows().get(0).equals("Cải xanh"); }
        });
        assertTrue(rows().containsAll(Arrays.asList("Cà rốt", "Cà chua", "Dưa hấu")));

        // "Thông tin" (left soft key): the entry's lines; then "Mua", 3 pieces, paid in coins, confirmed
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(h.popup() instanceof Page);
        h.press(GameHarness.SOFT_RIGHT);
        long coins = Session.player.coins;
        h.press(GameHarness.FIRE);
        h.replaceText("3");
        h.press(GameHarness.SOFT_RIGHT); // the payment dialog slides in
        assertTrue(h.popupOnScreen());
        m = h.server.mark();
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        // Three pieces for 600 coins: 200 each as the server prices entry 1.
        assertEquals("entry=1 x3 method=0 paid 600 coins", h.awaitRequest("108/3/94", m).note);
        // The coin total changes only when the server's answer is handled, so it is polled, not
        // read at once.
        waitCoins(coins - 600);
        assertTrue(h.server.farm("ann", "bag").contains("1:3"));
        h.press(GameHarness.FIRE); // the notice
        h.press(GameHarness.SOFT_RIGHT); // the tabs
        h.press(GameHarness.SOFT_RIGHT); // the farm
        h.waitScreen("FARM_SCREEN");

        // menu > "Kho hàng": the warehouse; a row > "Thông tin" > "Bán" 4 of the 10
        m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/18/120", m);
        h.waitScreen("SHOP_SCREEN");
        waitRows(Arrays.asList("Cải xanh"));
        assertEquals("Số lượng: 10", ((Panel) h.focused()).source.getSubtitle());
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.replaceText("4");
        m = h.server.mark();
        h.press(GameHarness.SOFT_RIGHT);
        h.awaitRequest("108/18/93", m);
        waitPopupText("Giao dịch thành công.");
        // Starting total minus 600 for the seeds plus 120 for the four sold: start - 480.
        waitCoins(coins - 600 + 4 * 30);
        assertTrue(h.server.farm("ann", "warehouse").contains("1:6"));
        // The notice still holds the focus here (the next FIRE closes it), so the row is read
        // through the screen's root container.
        assertEquals("Số lượng: 6", ((Panel) ((NavigableScreen) h.screen()).rootContainer.getFocusedChild(true)).source.getSubtitle());

        // leave: back to the farm, "Thoát" > "Đồng ý": the map
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("FARM_SCREEN");
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.waitScreen("AREA_SELECT_SCREEN");
    }

    @Test
    public void b_marketGroceryRentAStallAndSell() throws Exception {
        // map: "Đường phố" > "Chợ"
        java.lang.reflect.Field area = AreaSelectScreen.class.getDeclaredField("selectedIndex");
        area.setAccessible(true);
        // At most 7 presses toward index 3; the assertion below fails if it was never reached.
        for (int i = 0; i < 7 && area.getInt(null) != 3; i++) {
            h.press(GameHarness.DOWN);
        }
        assertEquals(3, area.getInt(null));
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.waitFor("the market", new Callable<Boolean>() {
            // All three must hold before walking: the market stage, the first stall slot filled,
            // and no popup covering the keys.
            public Boolean call() { return SceneManager.stage == 33 && MenuData.pageSlots[0] != null && h.popup() == null; }
        });

        // "Tiệm tạp hóa" (8/1 list 4): buy a bread
        walkTo(grocery());
        int m = h.server.mark();
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/8/1", m);
        h.waitScreen("SHOP_SCREEN");
        waitRows(Arrays.asList("Bánh mì", "Nước ngọt", "Hoa hồng"));
        long coins = Session.player.coins;
        buyFocused();
        // 500 coins for the bread.
        waitCoins(coins - 500);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PUBLIC_MAP");

        // stall 0 is free: "Thuê sạp" > OK: 9/17 {0}, answered 9/24; the stall is mine
        ChoiceButton stall = MenuData.pageSlots[0];
        walkTo(stall);
        // A free stall offers Strings.get(537) as its center command; once rented it offers
        // Strings.get(542).
        assertEquals(Strings.get(537), centerLabel());
        m = h.server.mark();
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        assertEquals("rent stall 0", h.awaitRequest("108/9/17", m).note);
        h.waitFor("the stall rented", new Callable<Boolean>() {
            public Boolean call() { return Strings.get(542).equals(centerLabel()); }
        });

        // "Sạp của tôi" (9/25): my things not worn; the bread: "Tùy chọn" > "Định giá" 800, "Tùy chọn" > "Chọn"; "Bán" (9/26)
        m = h.server.mark();
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/9/25", m);
        h.waitScreen("SHOP_SCREEN");
        assertEquals("Cửa hàng của ann", ((NavigableScreen) h.screen()).statusText);
        // The soda is first, so one DOWN reaches the bread.
        waitRows(Arrays.asList("Nước ngọt", "Bánh mì"));
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.replaceText("800");
        h.press(GameHarness.SOFT_RIGHT);
        assertEquals("Giá bán: 800 xu", ((Panel) h.focused()).source.getSubtitle());
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("1 on sale", h.awaitRequest("108/9/26", m).note);
        waitPopupText("Đã bày 1 món hàng");
        assertTrue(h.server.items("ann").contains("Bánh mì (on sale 800)"));
        h.press(GameHarness.FIRE);

        // bob buys it (9/27): the row goes (9/28), the money comes (1/88)
        coins = Session.player.coins;
        // The item's key names the listing that bob buys.
        String key = ((Item) ((Panel) h.focused()).source).key;
        // bob buys from ann's stall, named by her player id and the item key.
        bob.send108(9, 27, new Object[] {new Integer(Session.player.id), key});
        // The price set above with "Định giá".
        waitCoins(coins + 800);
        h.waitFor("the row sold", new Callable<Boolean>() {
            public Boolean call() { return !(h.focused() instanceof Panel); }
        });
        assertFalse(h.server.items("ann").contains("Bánh mì (on sale 800)"));
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PUBLIC_MAP");
    }

    @Test
    public void c_wardrobeBrowseAndBuy() throws Exception {
        // market: Menu > "Nhà của tôi" > "Đồng ý"; home: Menu > "Mua sắm" > "Thời trang": the wardrobe's categories
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.waitScreen("PROFILE_SCREEN");
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.waitScreen("SHOP_SCREEN");
        assertEquals(Arrays.asList("Mắt", "Tóc nam", "Tóc nữ", "Quần áo nam", "Quần áo nữ", "Giày dép", "Vật phẩm"), rows());

        // "Quần áo nam" (8/1 list 2): clothes for men and for both, not "Váy ngắn", "Áo hoa" (women)
        int m = h.server.mark();
        // Three DOWN from "Mắt" reach "Quần áo nam", the fourth of the seven rows.
        h.press(GameHarness.DOWN, 3);
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/8/1", m);
        waitRows(Arrays.asList("Áo sơ mi trắng", "Áo phông xanh", "Quần jean"));
        h.press(GameHarness.SOFT_LEFT); // "Xem thử": the lines and the avatar wearing it
        assertTrue(h.popup() instanceof Page);
        h.press(GameHarness.SOFT_RIGHT);

        // too little money for 25.000 xu: the server's alert, nothing paid
        long coins = Session.player.coins;
        // The first row costs 25000, more than ann holds; the server refuses and the total must
        // stay as it was.
        buyFocused();
        waitPopupText("Bạn không đủ xu (cần 25000)");
        assertEquals(coins, Session.player.coins);
        h.press(GameHarness.FIRE);

        // 2.000 xu: paid, and the avatar puts the shirt on at once
        h.press(GameHarness.DOWN);
        m = h.server.mark();
        buyFocused();
        // Item 121 is the shirt, the row below the refused one.
        assertEquals("item=121 method=0 paid 2000 coins", h.awaitRequest("108/8/2", m).note);
        waitCoins(coins - 2000);
        assertEquals(coins - 2000, h.server.coins("ann"));
        assertTrue("the avatar wears the shirt", wears("Áo phông xanh"));
        assertTrue(h.server.items("ann").contains("Áo phông xanh (worn)"));

        // trousers: the avatar draws them cut into a standing and a walking frame; home, walking: painted whole
        h.press(GameHarness.DOWN);
        // Cleared so only output from buying the jeans and from the walk below is checked.
        printed.reset();
        buyFocused();
        // Shirt 2000 plus jeans 3000.
        waitCoins(coins - 5000);
        assertTrue("the avatar wears the jeans", wears("Quần jean"));
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitScreen("PROFILE_SCREEN");
        // Held long enough for the walking frames to be painted, not only the standing one.
        h.hold(GameHarness.LEFT, 10);
        h.hold(GameHarness.RIGHT, 10);
        // The paint loop catches and prints exceptions, so a failing paint shows only in this
        // buffer, never as a thrown error.
        assertFalse("printed while the room was painted:\n" + printed, printed.toString().contains("Exception"));
    }

    @Test
    public void d_inventoryTakeOffPutOnAndUse() throws Exception {
        // "Hành trang" > "Thay đồ" (8/3): the shirt is worn; take it off, "Hủy" > save (8/4)
        openInventory(false);
        assertTrue("the panel slides in from the right", h.popupOnScreen());
        // The row's command label goes from Strings.get(254) to Strings.get(255) when FIRE toggles
        // the shirt.
        assertEquals(Strings.get(254), h.focused().command.label);
        h.press(GameHarness.FIRE);
        assertEquals(Strings.get(255), h.focused().command.label);
        // The avatar changes at once, before anything is saved.
        assertFalse("the avatar shows its own shirt", wears("Áo phông xanh"));
        save();
        // The server's list changes only after the save (8/4), so it is polled.
        waitItem("Áo phông xanh");
        assertFalse(wears("Áo phông xanh"));

        // put it on again
        openInventory(false);
        h.press(GameHarness.FIRE);
        assertTrue("the avatar shows the shirt", wears("Áo phông xanh"));
        save();
        waitItem("Áo phông xanh (worn)");
        assertTrue(wears("Áo phông xanh"));

        // "Vật phẩm": the soda, chosen and saved: used up
        openInventory(true);
        // The "Vật phẩm" tab lists the soda first.
        assertEquals("Nước ngọt", ((Item) h.focused().command.data).name);
        h.press(GameHarness.FIRE);
        save();
        waitPopupText("Bạn đã dùng Nước ngọt");
        assertFalse(h.server.items("ann").contains("Nước ngọt"));
        h.press(GameHarness.FIRE);
    }

    @Test
    public void e_furnitureBoughtStandsInTheRoom() throws Exception {
        // Menu > "Mua sắm" > "Nội thất" (8/6); a row > "Tùy chọn" > "Mua", coins, confirm (8/7)
        int m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/8/6", m);
        h.waitFor("the furniture list", new Callable<Boolean>() {
            public Boolean call() { return h.focused() instanceof CharacterLabel; }
        });
        assertEquals("Ghế gỗ", ((Item) h.focused().command.data).name);
        long coins = Session.player.coins;
        // FIRE opens "Tùy chọn", DOWN reaches "Mua", FIRE; then coins and the confirmation.
        h.press(GameHarness.FIRE);
        h.press(GameHarness.DOWN);
        h.press(GameHarness.FIRE);
        m = h.server.mark();
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        assertEquals("furniture=161 method=0 paid 3000 coins", h.awaitRequest("108/8/7", m).note);
        waitCoins(coins - 3000);
        h.waitFor("the chair in the room", new Callable<Boolean>() {
            public Boolean call() {
                // The bought furniture appears as an Item actor in the scene.
                for (int i = 0; i < SceneManager.actors.size(); i++) {
                    Object a = SceneManager.actors.elementAt(i);
                    if (a instanceof Item && "Ghế gỗ".equals(((Item) a).name)) return true;
                }
                return false;
            }
        });
        assertTrue(h.server.items("ann").contains("Ghế gỗ (placed)"));
    }

    // ------------------------------------------------------------------ helpers

    /** The titles of the rows of the list that has the focus (shop tabs, items). */
    private static List<String> rows() {
        // Every sibling of the focused row must be a Panel, or the cast fails.
        ComponentContainer list = (ComponentContainer) h.focused().parent;
        String[] titles = new String[list.childCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((Panel) list.getChild(i)).source.getTitle();
        }
        return Arrays.asList(titles);
    }

    private static void waitRows(final List<String> titles) throws Exception {
        try {
            h.waitFor("the rows " + titles, new Callable<Boolean>() {
                public Boolean call() { return h.focused() instanceof Panel && titles.equals(rows()); }
            });
        } catch (AssertionError e) {
            // On timeout the message lists the rows shown, or the focused component when it is not
            // a Panel.
            throw new AssertionError(e.getMessage() + "; rows shown: " + (h.focused() instanceof Panel ? rows() : h.focused()));
        }
    }

    private static void waitCoins(final long coins) throws Exception {
        h.waitFor("coins " + coins, new Callable<Boolean>() {
            public Boolean call() { return Session.player.coins == coins; }
        });
    }

    private static void waitPopupText(final String text) throws Exception {
        try {
            h.waitFor("the notice " + text, new Callable<Boolean>() {
                public Boolean call() throws Exception { return text.equals(h.popupText()); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + h.popupText());
        }
    }

    private static void waitItem(final String item) throws Exception {
        h.waitFor("the stand-in's " + item, new Callable<Boolean>() {
            public Boolean call() { return h.server.items("ann").contains(item); }
        });
    }

    /** FIRE on the focused row ("Mua"), FIRE on the coin price, FIRE on "Bạn có chắc chắn muốn mua không?". */
    private static void buyFocused() throws Exception {
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
    }

    private static boolean wears(String name) {
        Vector items = Avatar.localPlayer.items;
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(((Item) items.elementAt(i)).name)) {
                return true;
            }
        }
        return false;
    }

    /** Fire on the avatar: the ring; up: "Hành trang"; then "Thay đồ" (the first) or "Vật phẩm" (right). */
    private static void openInventory(boolean things) throws Exception {
        h.press(GameHarness.FIRE);
        h.press(GameHarness.UP);
        h.press(GameHarness.FIRE);
        // The mark comes after the ring and before the last presses, so the awaited 8/3 comes from
        // this opening.
        int m = h.server.mark();
        if (things) {
            h.press(GameHarness.RIGHT);
        }
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/8/3", m);
        h.waitFor("the item list", new Callable<Boolean>() {
            public Boolean call() { return h.focused() instanceof CharacterLabel; }
        });
    }

    /** "Hủy" (left soft key), "Bạn có muốn lưu lại thay đổi không?" > "Đồng ý": 8/4. */
    private static void save() throws Exception {
        int m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        h.press(GameHarness.FIRE);
        h.awaitRequest("108/8/4", m);
    }

    private static String centerLabel() {
        Command2 c = ((NavigableScreen) h.screen()).centerCommand;
        return c == null ? null : c.label;
    }

    /**
     * The grocery is the first ChoiceButton actor that is not one of the three stall slots.
     */
    private static Sprite grocery() {
        for (int i = 0; i < SceneManager.actors.size(); i++) {
            Object a = SceneManager.actors.elementAt(i);
            if (a instanceof ChoiceButton && a != MenuData.pageSlots[0] && a != MenuData.pageSlots[1]
                    && a != MenuData.pageSlots[2]) {
                return (Sprite) a;
            }
        }
        throw new AssertionError("no grocery in the market");
    }

    /** Holds the arrows toward a sprite of the scene until the avatar stands by it. */
    private static void walkTo(Sprite target) throws Exception {
        // At most 300 one-frame steps, along the axis with the larger gap. The loop stops when the
        // scene reports the target as nearest, not at its exact position.
        for (int i = 0; i < 300 && SceneManager.nearestActor != target; i++) {
            int dx = target.x - Avatar.localPlayer.x, dy = target.y - Avatar.localPlayer.y;
            h.hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
                    : (dy > 0 ? GameHarness.DOWN : GameHarness.UP), 1);
        }
        // Fails if 300 steps did not bring the avatar next to the target.
        assertTrue("the avatar reached the sprite", SceneManager.nearestActor == target);
    }
}
