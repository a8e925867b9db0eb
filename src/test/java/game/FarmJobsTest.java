package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The farm: own farm, plant / water / harvest, the farm shop, a friend's farm; one job per test, in
 * order, on one session (the game keeps static state). alice logs in from the start; bob is her close friend
 * (the farm's friend list, 6/14). Each test after the first starts and ends on alice's farm, menu bar shown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmJobsTest {
    /**
     * The game keeps static state, so all tests share this harness, and each test after the first
     * relies on where the previous one left the farm.
     */
    private static GameHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.start();
        h.server.addAccount("alice", "pw");
        h.server.addAccount("bob", "pw");
        // The flag makes bob a close friend, so he appears in the farm's friend list (6/14).
        h.server.addFriend("alice", "bob", true);
        h.login("alice", "pw");
    }

    @AfterClass
    public static void stop() {
        h.stop();
    }

    /** Map -> "Nông trại" (the second area; DOWN moves there from the first): 1/91, the farm 1/96, its scene 1/89. */
    private static void enterFarm(GameHarness h, boolean moveToIt) throws Exception {
        // After the farm is left, the map's focus is already on the farm, so test b passes false.
        if (moveToIt) {
            h.press(GameHarness.DOWN);
        }
        h.press(GameHarness.FIRE);
        h.waitScreen("FARM_SCREEN");
        h.waitFor("the farm", new Callable<Boolean>() {
            // A non-null parent means the menu bar is on screen, and the tests wait for it with no
            // popup left.
            public Boolean call() { return FarmScreen.getInstance().mainMenu.parent != null && h.popup() == null; }
        });
        h.frames(20);
    }

    /** The farm's menu bar: moves to tool n (0 uproot, 1 bag, 2 water, 3 bugs, 4 harvest, 5 friends) and chooses it. */
    private static void tool(GameHarness h, int n) throws Exception {
        FarmScreen farm = FarmScreen.getInstance();
        // At most seven presses, so a focus that never reaches n fails the assert instead of
        // looping forever.
        for (int i = 0; i < 7 && farm.mainMenu.getFocusIndex() != n; i++) {
            h.press(GameHarness.RIGHT);
        }
        assertEquals("the menu bar's tool", n, farm.mainMenu.getFocusIndex());
        h.press(GameHarness.FIRE);
    }

    /** A tool that works on the plots: the menu bar slides out, then the soft keys are the tool's. */
    private static void plotTool(GameHarness h, int n) throws Exception {
        tool(h, n);
        h.waitFor("the menu bar to slide out", new Callable<Boolean>() {
            // A null parent means the bar has slid out and the soft keys now belong to the tool.
            public Boolean call() { return FarmScreen.getInstance().mainMenu.parent == null; }
        });
    }

    private static Plot plot(int slot) {
        return FarmData.getInstance().getPlot(slot);
    }

    private static void waitPlot(GameHarness h, final int slot, final String what, final Callable<Boolean> c, long ms)
            throws Exception {
        h.waitFor("plot " + slot + " " + what, c, ms);
    }

    @Test
    public void a_openOwnFarm() throws Exception {
        enterFarm(h, true);
        // Mark 0 searches from the session's first request, including those made at login.
        assertEquals("mode=27", h.awaitRequest("108/1/91", 0).note);
        assertEquals("owner=alice 6 plots", h.awaitRequest("108/1/96", 0).note);
        h.awaitRequest("108/8/5", 0); // the avatar placed on the farm before any room: its look is asked for
        assertTrue(MainMenu.enabled);
        FarmData farm = FarmData.getInstance();
        assertTrue(farm.ownFarm);
        assertEquals(h.server.farm("alice", "plots").size(), farm.plotCount);
        for (int i = 0; i < farm.plotCount; i++) {
            assertTrue("plot " + i + " shown", farm.changed[i]);
            assertEquals(0, plot(i).cropId);
        }
        assertEquals(27, Session.state);
    }

    @Test
    public void b_plantWaterHarvest() throws Exception {
        final FarmScreen farm = FarmScreen.getInstance();

        // the bag (15/120): the seed bar; the first cell is the starting seeds, 5 bean sprouts
        int m = h.server.mark();
        plotTool(h, 1);
        h.awaitRequest("108/15/120", m);
        h.waitFor("the seed bar", new Callable<Boolean>() {
            public Boolean call() {
                return farm.popupMenu != null && farm.popupMenu.childCount() > 0;
            }
        });
        h.press(GameHarness.DOWN); // into the bar
        h.press(GameHarness.FIRE); // "Chọn"
        assertEquals("Giá đỗ", farm.selectedEntry.label);
        assertEquals(9, farm.currentMode);

        // plant on the empty plot under the cursor (the first): 2/85, the plot answers 2/80
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT); // "Thực hiện"
        assertEquals("action=85 1/1 plots", h.awaitRequest("108/2/85", m).note);
        // The time is taken after the planting request was seen, so 21 s from here is at least 20
        // s after sowing.
        final long planted = System.currentTimeMillis();
        waitPlot(h, 0, "planted", new Callable<Boolean>() {
            public Boolean call() { return plot(0).cropId == 5; }
        }, GameHarness.TIMEOUT);
        assertEquals(Arrays.asList("5", "0", "0", "0", "0", "0"), h.server.farm("alice", "plots"));
        // The bean sprouts cell now holds 4 of the 5.
        assertEquals(4, farm.popupMenu.getItemCount());

        // planting again on it: the farm's own notice, nothing sent
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("Mảnh đất này đã có cây", notice(0));
        h.frames(60);
        // Sixty frames with no new request since the mark: the repeated planting was refused on
        // the phone.
        assertTrue(h.server.requests().subList(m, h.server.requests().size()).isEmpty());

        // water (the seedling is thirsty): 2/94
        h.press(GameHarness.SOFT_RIGHT); // "Hủy": back to the menu bar
        m = h.server.mark();
        plotTool(h, 2);
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("action=94 1/1 plots", h.awaitRequest("108/2/94", m).note);
        h.waitFor("the watering notice", new Callable<Boolean>() {
            public Boolean call() { return "+1 kn".equals(notice(0)); }
        });

        // bean sprouts are ripe 20 s after sowing; the farm shows it when it is loaded again (leave, come back)
        h.waitFor("the crop to ripen", new Callable<Boolean>() {
            public Boolean call() { return System.currentTimeMillis() > planted + 21000; }
        }, 30000);
        h.press(GameHarness.SOFT_RIGHT);
        h.press(GameHarness.SOFT_LEFT); // "Thoát"
        h.press(GameHarness.FIRE); // "Bạn có chắc muốn thoát không?" "Đồng ý"
        h.waitScreen("AREA_SELECT_SCREEN");
        enterFarm(h, false);
        // Stage 5 is the ripe stage that the reloaded farm shows.
        assertEquals(5, plot(0).stage);
        m = h.server.mark();
        plotTool(h, 4);
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("action=88 1/1 plots", h.awaitRequest("108/2/88", m).note);
        waitPlot(h, 0, "harvested", new Callable<Boolean>() {
            public Boolean call() { return plot(0).cropId == 0; }
        }, GameHarness.TIMEOUT);
        assertEquals("+5 Giá đỗ", notice(0));
        // Warehouse entries read "crop:count": five bean sprouts of crop 5.
        assertEquals(Arrays.asList("5:5"), h.server.farm("alice", "warehouse"));
        h.press(GameHarness.SOFT_RIGHT);
    }

    @Test
    public void c_buyInTheFarmShopAndPlant() throws Exception {
        final FarmScreen farm = FarmScreen.getInstance();
        long coins = h.server.coins("alice");
        h.press(GameHarness.SOFT_RIGHT); // "Menu"
        h.press(GameHarness.FIRE); // "Cửa hàng"
        h.waitScreen("SHOP_SCREEN");
        int m = h.server.mark();
        h.press(GameHarness.FIRE); // tab "Hạt giống": 3/121
        h.awaitRequest("108/3/121", m);
        h.waitFor("the seeds", new Callable<Boolean>() {
            public Boolean call() { return ShopScreen.itemLists[0] != null && h.popup() == null; }
        });
        assertEquals("Cải xanh", ((ShopEntry) ShopScreen.itemLists[0].elementAt(0)).label);

        h.press(GameHarness.SOFT_LEFT); // "Thông tin": the crop's box, with its picture
        assertTrue(h.popup() instanceof Page);
        h.press(GameHarness.FIRE); // "Mua": the quantity (1)
        assertTrue(h.popup() instanceof MessageBox);
        h.press(GameHarness.SOFT_RIGHT); // "Mua": coins or gold
        h.press(GameHarness.FIRE); // coins
        m = h.server.mark();
        h.press(GameHarness.FIRE); // "Bạn có chắc chắn muốn mua không?"
        assertEquals("entry=1 x1 method=0 paid 200 coins", h.awaitRequest("108/3/94", m).note);
        h.waitFor("the purchase notice", new Callable<Boolean>() {
            public Boolean call() { return h.popup() instanceof InfoBox; }
        });
        assertEquals(coins - 200, h.server.coins("alice"));
        // The bag shows 4 bean sprouts left from test b, the 21:2 entry, and the one seed just
        // bought (1:1).
        assertEquals(Arrays.asList("5:4", "21:2", "1:1"), h.server.farm("alice", "bag"));
        h.press(GameHarness.FIRE); // OK
        h.press(GameHarness.SOFT_RIGHT); // "Quay lại": the tabs
        h.press(GameHarness.SOFT_RIGHT); // "Trở về": the farm
        h.waitScreen("FARM_SCREEN");

        // the bought seed in the bag, planted on the first plot
        m = h.server.mark();
        plotTool(h, 1);
        h.awaitRequest("108/15/120", m);
        h.waitFor("the seed bar", new Callable<Boolean>() {
            // Three cells, one for each bag entry; the bought seed is the third, two steps right.
            public Boolean call() { return farm.popupMenu.childCount() == 3; }
        });
        h.press(GameHarness.DOWN);
        h.press(GameHarness.RIGHT, 2);
        h.press(GameHarness.FIRE);
        assertEquals("Cải xanh", farm.selectedEntry.label);
        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT);
        h.awaitRequest("108/2/85", m);
        waitPlot(h, 0, "planted", new Callable<Boolean>() {
            public Boolean call() { return plot(0).cropId == 1; }
        }, GameHarness.TIMEOUT);
        assertEquals("1", h.server.farm("alice", "plots").get(0));
        // The entry is removed once its last seed is planted, and the bar on the farm shrinks with
        // it.
        assertEquals(Arrays.asList("5:4", "21:2"), h.server.farm("alice", "bag"));
        h.press(GameHarness.SOFT_RIGHT);

        // the bar that lost its last seed is off the farm: the water tool's cursor moves down a row and back
        plotTool(h, 2);
        h.press(GameHarness.DOWN);
        assertEquals(4, field(farm, "cursorIndex"));
        h.press(GameHarness.UP);
        assertEquals(0, field(farm, "cursorIndex"));
        h.press(GameHarness.SOFT_RIGHT);
    }

    @Test
    public void d_visitFriendFarmAndComeBack() throws Exception {
        int m = h.server.mark();
        tool(h, 5); // friends: 6/14 (close friends)
        h.awaitRequest("108/6/14", m);
        h.waitScreen("BUDDY_SCREEN");
        h.press(GameHarness.FIRE); // bob's row
        h.press(GameHarness.FIRE); // the first entry of its menu: visit (AppMidlet.showInfo)
        assertEquals("owner=bob 6 plots", h.awaitRequest("108/1/96", m).note);
        h.waitScreen("FARM_SCREEN");
        h.waitFor("bob's farm", new Callable<Boolean>() {
            public Boolean call() { return !FarmData.getInstance().ownFarm && h.popup() == null; }
        });
        assertEquals("bob", Session.visitedPlayer.name);
        assertEquals(6, FarmData.getInstance().plotCount);
        assertEquals(0, plot(0).cropId);
        // The scene request comes after the owner's farm (1/96), so the earlier mark still finds
        // it.
        assertEquals("owner=bob", h.awaitRequest("108/1/89", m).note);

        m = h.server.mark();
        h.press(GameHarness.SOFT_LEFT); // "Về nhà"
        h.press(GameHarness.FIRE); // "Bạn có muốn quay về nông trại của mình không?" "Đồng ý"
        assertEquals("owner=alice 6 plots", h.awaitRequest("108/1/96", m).note);
        h.waitFor("alice's farm", new Callable<Boolean>() {
            // Plot 0 still holds the seed planted in test c, which shows this is alice's own farm
            // again.
            public Boolean call() { return FarmData.getInstance().ownFarm && plot(0).cropId == 1; }
        });
        h.waitScreen("FARM_SCREEN");
    }

    @Test
    public void e_uprootAfterTheQuestion() throws Exception {
        plotTool(h, 0);
        h.press(GameHarness.SOFT_LEFT); // on the planted first plot: "Bạn có chắc muốn nhổ bỏ cây này không?"
        assertEquals(Strings.get(109), h.popupText());
        int m = h.server.mark();
        h.press(GameHarness.FIRE); // "Đồng ý"
        assertEquals("action=93 1/1 plots", h.awaitRequest("108/2/93", m).note);
        assertEquals(null, h.popup());
        waitPlot(h, 0, "cleared", new Callable<Boolean>() {
            public Boolean call() { return plot(0).cropId == 0; }
        }, GameHarness.TIMEOUT);
        assertEquals("0", h.server.farm("alice", "plots").get(0));
        h.press(GameHarness.SOFT_RIGHT);
    }

    /** The notice floating over a plot (FarmScreen.showMessage), or null. */
    private static String notice(int slot) {
        // With a null instance, messages is read as a static field, one array of lines per plot.
        String[] lines = ((String[][]) field(null, "messages"))[slot];
        return lines == null ? null : String.join(" ", lines);
    }

    /** A private field of the farm screen (of the class when farm is null). */
    private static Object field(FarmScreen farm, String name) {
        try {
            java.lang.reflect.Field f = FarmScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(farm);
        } catch (Exception e) {
            // Reflection failures become AssertionError, so notice can be called from a call()
            // that declares no checked exception.
            throw new AssertionError(e);
        }
    }
}
