/*
 * Keeps one static scene: background tiles, decorative sprites, actors and timed interaction
 * effects, all drawn with a shared scroll offset. loadScene chooses a scene by mode and loads
 * either a fixed 3x3 tile grid or a scrolling tile map. setScene takes a server-given directory
 * and sprite list and loads each image from record storage or requests it over the network;
 * onImageLoaded fills in the images as replies arrive. updateActors finds the actor under the
 * local creature, picks the right soft command and expires effects created by startInteraction.
 * cinitclone allocates the arrays and vectors the other methods dereference, and clears sets them
 * back to null.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Background {
    /**
     * Each byte is an index into mapImages; drawTiles reads rows 0 to 4 and columns up to mapCols.
     */
    private static byte[][] tileMap;
    public  static int     mapWidth;
    /**
     * One less than the row length, e.g. rows of 21 bytes give 20 columns and a mapWidth of 1280
     * pixels (20 << 6).
     */
    private static int     mapCols;
    /**
     * isBackgroundKey matches names against every entry; setScene maps entries 1 to 3 to the
     * bundled house, sign and tree icons.
     */
    private static String[] bgPaths;
    /**
     * Top-left corners of the nine grid cells, laid out row by row, so slot col + row * 3 belongs
     * to column col of row row.
     */
    private static short[][] tilePositions;
    private static String  bgDir;
    private static Image[] tileImages;
    /**
     * Its slots are indexed by tileMap values; cinitclone makes 11 slots, and mode 32 replaces the
     * array with 12.
     */
    private static Image[] mapImages;
    /**
     * setScene replaces this vector with the caller's vector, so later edits to either one are
     * seen by both.
     */
    private static Vector  sprites;
    /**
     * Holds Contact objects; the casts assume type 1 entries are Creatures and type 2 entries are
     * SceneObjects.
     */
    public  static Vector  actors;
    /**
     * Set by loadScene and setScene; it selects the tile key offset, the wall checks and the
     * blocked-cell rule.
     */
    public  static byte    mode;
    public  static int     offsetX;
    public  static int     offsetY;
    /**
     * The two walls are only checked by isBlocked in mode 29.
     */
    private static Contact leftWall;
    private static Contact rightWall;
    public  static Creature hero;
    public  static SceneObject selectedItem;
    public  static Contact nearestActor;
    /**
     * Set false while the local creature is in an effect, which also hides the nearest-actor
     * marker.
     */
    public  static boolean interactionEnabled;
    private static SceneObject heldItem;
    /**
     * Holds the actor that heldItem displaced, so clearHeldItem can put it back.
     */
    private static SceneObject savedItem;
    /**
     * ItemRecord entries appended by startInteraction and removed by updateActors once their time
     * runs out.
     */
    private static Vector  effects;
    public  static boolean bgLoaded;
    public  static boolean mapReady;
    /**
     * How far the screen falls short of 320 pixels, e.g. a 240-pixel-wide display gives 80.
     */
    public  static int     padX;
    public  static int     padY;

    static { Static.regClass(28); cinitclone(); }

    /**
     * Records an effect for updateActors to finish later. Kind 1 hides both creatures and keeps
     * the point (cx, cy) where drawActors draws an icon. Kind 2 turns a toward b, and also turns b
     * toward a when mode is 1.
     */
    public static void startInteraction(int sfx, int cx, int cy, Creature a, Creature b, byte mode) {
        ItemRecord i = new ItemRecord();
        i.kind = sfx;
        i.timestamp = System.currentTimeMillis();
        i.primary = a;
        i.secondary = b;
        i.flags = mode;
        // Input stays off until finishInteraction turns it back on after the effect's timeout.
        if (i.primary.isLocalPlayer || i.secondary.isLocalPlayer) {
            interactionEnabled = false;
            MainMenu.inputEnabled = false;
        }

        switch (sfx) {
            case 1:
                i.top = cx;
                i.depth = cy;
                a.drawable = false;
                b.drawable = false;
                break;
            case 2:
                a.faceTowardX(b.x);
                a.sendAction(4, false);
                if (mode == 1) {
                    b.faceTowardX(a.x);
                    b.sendAction(4, false);
                }
                break;
            default:
                break;
        }

        effects.addElement(i);
    }

    /**
     * Both ready flags are cleared first so the draw methods skip the scene while it loads. Modes
     * 27 and 2 reach the final line and set bgLoaded; modes 1 and 29 set it and return; modes 30
     * to 33 set mapReady; mode 28 and unknown modes leave both flags false.
     */
    public static void loadScene(byte sceneMode, boolean flag) {
        bgLoaded = false;
        mapReady = false;
        mode = sceneMode;
        ResourceLoader.loadResource("/bg.dat");
        // Sprites are emptied before any case adds its own entries, so entries from the old scene
        // never remain.
        sprites.removeAllElements();

        switch (sceneMode) {
            case 27: // resources 2..10
                clearMapImages();
                // Resource i goes into slot i - 2, so resources 2 to 10 fill slots 0 to 8.
                for (int i = 2; i <= 10; i++) tileImages[i - 2] = ResourceLoader.loadImage(i);
                ListEntry house = new ListEntry(82, 96, 0, 0, 0, 0);
                house.image = Resources.icons.house;
                sprites.addElement(house);
                ListEntry tree_coconut = new ListEntry(290, 265, 0, 0, 0, 0);
                tree_coconut.image = Resources.icons.tree;
                sprites.addElement(tree_coconut);
                ListEntry farmsign = new ListEntry(39, 281, 0, 0, 0, 0);
                farmsign.image = Resources.icons.sign;
                sprites.addElement(farmsign);
                break;

            case 1:
            case 29: // resources 22..30, 9 tiles
                clearMapImages();
                for (int i = 22; i <= 30; i++) tileImages[i - 22] = ResourceLoader.loadImage(i);
                bgLoaded = true;
                return;

            case 2: // resources 12..20, 9 tiles
                clearMapImages();
                for (int i = 12; i <= 20; i++) tileImages[i - 12] = ResourceLoader.loadImage(i);
                break;

            case 28:
                return;
                
            case 30:
            case 31:
            case 33:
                clearTiles();
                // Resources 31 to 41 fill 11 slots, which fits both the 11-slot array and the
                // 12-slot array made for mode 32.
                for (int i = 31; i <= 41; i++) mapImages[i - 31] = ResourceLoader.loadImage(i);
                tileMap  = StageItems.spriteTable;
                mapCols  = tileMap[0].length - 1;
                // Shifting left by 6 multiplies by the 64-pixel tile width.
                mapWidth = mapCols << 6;
                mapReady = true;
                return;

            case 32: // resources 31..42, 12 tiles
                clearTiles();
                // Resources 31 to 42 need 12 slots, one more than cinitclone allocates.
                mapImages = new Image[12];
                for (int i = 31; i <= 42; i++) mapImages[i - 31] = ResourceLoader.loadImage(i);
                tileMap  = StageItems.colorTable;
                mapCols  = tileMap[0].length - 1;
                mapWidth = mapCols << 6;
                mapReady = true;
                StageItems.loadStage();
                return;

            default:
                return;
        }

        bgLoaded = true;
    }

    /**
     * Offset added to the slot number in tile file keys, e.g. in mode 28 slot 4 uses the key bgDir
     * + ",13.png".
     */
    private static int sceneTileOffset(int mode) {
        switch (mode) {
            case 27: return 0;
            case 28: return 9;
            case 29: return 18;
            default: return 0;
        }
    }

    /**
     * Expects a two-element array holding a path and image bytes. It first compares the path with
     * the nine tile keys of the current mode, then with each sprite name ignoring case. The first
     * match is decoded, stored in its slot or entry, cached in record storage and the method
     * returns.
     */
    public static void onImageLoaded(Object result) {
        Object[] data = (Object[]) result;
        if (data == null || data.length != 2) return;

        String path       = data[0].toString();
        byte[] imageBytes = (byte[]) data[1];
        int offset = sceneTileOffset(mode);

        for (int i = 0; i < 9; i++) {
            String key = bgDir + "," + (i + offset) + ".png";
            if (path.toLowerCase().equals(key)) {
                tileImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
                // Caching under the shortened key lets a later setScene load the tile from storage
                // instead of the network.
                RecordStorage.writeImage(shortName(key), imageBytes);
                return;
            }
        }

        for (int i = 0; i < sprites.size(); i++) {
            ListEntry entry = (ListEntry) sprites.elementAt(i);
            if (!entry.name.toLowerCase().equals(path.toLowerCase())) continue;
            entry.image = Image.createImage(imageBytes, 0, imageBytes.length);
            RecordStorage.writeImage(shortName(entry.name), imageBytes);
            return;
        }
    }

    /**
     * The handler is registered before the request is sent, so it is already in place when the
     * reply comes back.
     */
    private static void requestImage(String path) {
        Network.connect();
        NetworkDispatcher.getInstance().register(path, new DispatchAction());
        NetworkDispatcher.getInstance().sendRequest(GameConfig.currentHost.id, path);
    }

    /**
     * Keeps the last 20 characters, e.g. a 25-character name loses its first 5; names of 20
     * characters or fewer are returned as they are.
     */
    private static String shortName(String name) {
        int len = name.length();
        return (len <= 20) ? name : name.substring(len - 20);
    }


    /**
     * Each tile or sprite image is loaded from storage when it is cached there; otherwise a
     * network request is sent and onImageLoaded fills it in later. mode is assigned only at the
     * end, and onImageLoaded uses mode to build its tile keys.
     */
    public static void setScene(byte sceneMode, String dir, Vector entries) {
        // Counted before a house entry may be appended, so the loop below skips that entry; it
        // already carries its icon.
        int entryCount = entries.size();
        bgDir   = dir;
        sprites = entries;

        // scene mode: ensure house entry exists
        if (sceneMode == 27) {
            boolean found = false;
            for (int i = sprites.size() - 1; i >= 0; i--) {
                ListEntry e = (ListEntry) sprites.elementAt(i);
                // An entry with group 1 counts as the house.
                if (e.group != 1) continue;
                found = true;
                break;
            }
            if (!found) {
                ListEntry house = new ListEntry(82, 96, 0, 0, 0, 0);
                house.group = 1;
                house.image = Resources.icons.house;
                sprites.addElement(house);
            }
        }

        // load bg tiles (mode 27: offset+0, mode 28: offset+9, mode 29: offset+18) from storage or network
        if (!isBackgroundKey(bgDir)) {
            int offset = sceneTileOffset(sceneMode);
            for (int i = 0; i < 9; i++) {
                String key = bgDir + "," + (i + offset) + ".png";
                // A cache miss leaves the slot as it was and asks the network; the reply arrives
                // through onImageLoaded.
                Image img = RecordStorage.loadImage(shortName(key));
                if (img != null) {
                    try { tileImages[i] = img; } catch (Exception e) { e.printStackTrace(); }
                } else {
                    requestImage(key);
                }
            }
        }

        // load sprite images from storage or network
        for (int i = 0; i < entryCount; i++) {
            ListEntry entry = (ListEntry) sprites.elementAt(i);
            if (!isBackgroundKey(entry.name)) {
                Image img = RecordStorage.loadImage(shortName(entry.name));
                if (img == null) { requestImage(entry.name); continue; }
                entry.image = img;
            } else {
                // Bundled names map to bundled icons; bgPaths[0] and any other name give null, and
                // drawSprites skips null images.
                String n = entry.name;
                entry.image = n.toLowerCase().equals(bgPaths[1].toLowerCase()) ? Resources.icons.house
                            : n.toLowerCase().equals(bgPaths[2].toLowerCase()) ? Resources.icons.sign
                            : n.toLowerCase().equals(bgPaths[3].toLowerCase()) ? Resources.icons.tree
                            : null;
            }
        }

        mode = sceneMode;
    }

    private static boolean isBackgroundKey(String name) {
        int count = bgPaths.length;
        for (int i = 0; i < count; i++) {
            if (bgPaths[i].toLowerCase().equals(name.toLowerCase())) return true;
        }
        return false;
    }

    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Translating by offsetX % 64 moves the view by less than one tile, and startCol skips whole
     * tiles. E.g. offsetX -150 gives a shift of -22 and startCol 150 >> 6 = 2, so column 2 is
     * drawn at x -22. drawCols is the screen width in tiles plus two, cut back so it never reads
     * past mapCols.
     */
    public static void drawTiles() {
        if (!mapReady) return;
        Display2.graphics.translate(offsetX % 64, offsetY);
        int startCol = -offsetX >> 6;
        int drawCols = (Display2.width >> 6) + 2;
        if (startCol + drawCols > mapCols) drawCols = mapCols - startCol;
        // The map is always drawn five rows of 64 pixels high.
        for (int row = 0; row < 5; row++) {
            for (int i = 0; i < drawCols; i++) {
                Display2.graphics.drawImage(mapImages[tileMap[row][i + startCol]], i << 6, row << 6, 0);
            }
        }
        // The partial shift is undone and the full offset applied, so the marker is drawn in world
        // coordinates like the actors.
        Display2.graphics.translate(-(offsetX % 64), -offsetY);
        Display2.graphics.translate(offsetX, offsetY);
        drawNearestActor();
        Display2.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Each tile is drawn in its own try block, so an exception from one slot, such as an image
     * still missing, does not stop the other slots.
     */
    public static void drawTileGrid() {
        if (!bgLoaded) return;
        Display2.graphics.translate(offsetX, offsetY);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int i = col + (row * 3);
                try {
                    Display2.graphics.drawImage(tileImages[i], tilePositions[i][0], tilePositions[i][1], 0);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
        drawNearestActor();
        Display2.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * The marker is drawn only for an actor whose special is 1, and only while interaction is
     * enabled.
     */
    private static void drawNearestActor() {
        if (nearestActor == null || !interactionEnabled) return;
        if (nearestActor.special != 1) return;
        nearestActor.draw();
    }

    /**
     * Walks actors from last to first, calling reset on each. The first actor found, other than
     * the local creature, that contains the creature's centre or one of four points around it
     * becomes nearestActor. The horizontal points are offset by halfHeight and the vertical points
     * by halfWidth.
     */
    public static void updateActors() {
        Contact nearest = null;
        long now = System.currentTimeMillis();
        Contact hero = Creature.localCreature;
        int count = actors.size();

        while (--count >= 0) {
            Contact c = (Contact) actors.elementAt(count);
            c.reset();
            if (nearest == null && c != Creature.localCreature &&
                    (c.contains(hero.x, hero.y) ||
                     c.contains(hero.x - hero.halfHeight, hero.y) ||
                     c.contains(hero.x + hero.halfHeight, hero.y) ||
                     c.contains(hero.x, hero.y - hero.halfWidth) ||
                     c.contains(hero.x, hero.y + hero.halfWidth))) {
                nearest = c;
            }
        }
        nearestActor = nearest;

        Command2 cmd = null;
        // With no actor or a type 3 actor the new-game item is used. In online mode only a type 2
        // actor gets the default item; otherwise the default item is used. An actor's own action
        // overrides either choice. While input is disabled, cmd stays null.
        if (MainMenu.inputEnabled) {
            if (nearestActor == null || nearestActor.type == 3) {
                cmd = MainMenu.newGameItem;
            } else if (OnlineMode.active) {
                if (nearestActor.type == 2) cmd = MainMenu.defaultItem;
            } else {
                cmd = MainMenu.defaultItem;
            }
            if (nearestActor != null && nearestActor.action != null) {
                cmd = nearestActor.action;
            }
        }
        if (!MainMenu.inGame) ((Screen) Display2.currentScreen).rightCommand = cmd;

        int ei = effects.size();
        // Iterating backwards lets removeElementAt take out the current record without skipping
        // the next one.
        while (--ei >= 0) {
            ItemRecord record = (ItemRecord) effects.elementAt(ei);
            switch (record.kind) {
                case 1: // finishes after 3000 ms
                    // E.g. a record stamped at time t is finished by the first update after t +
                    // 3000.
                    if (now - record.timestamp > 3000L) {
                        record.primary.drawable  = true;
                        record.secondary.drawable = true;
                        record.primary.sendAction(1, false);
                        record.secondary.sendAction(5, false);
                        finishInteraction(record);
                        effects.removeElementAt(ei);
                    }
                    break;

                case 2: // finishes after 2000 ms
                    if (now - record.timestamp > 2000L) {
                        // flags holds the mode given to startInteraction; with 1 both creatures
                        // get the closing action, otherwise only the primary.
                        if (record.flags == 1) {
                            record.primary.sendAction(6, false);
                            record.secondary.sendAction(6, false);
                        } else {
                            record.primary.sendAction(7, false);
                        }
                        finishInteraction(record);
                        effects.removeElementAt(ei);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Turns input back on only when the local creature took part, matching the check in
     * startInteraction.
     */
    private static void finishInteraction(ItemRecord record) {
        if (record.primary == Creature.localCreature || record.secondary == Creature.localCreature) {
            interactionEnabled = true;
            MainMenu.inputEnabled = true;
        }
    }

    /**
     * The nested loop moves higher anchorY values to lower indices, so the list ends up in
     * descending order. Drawing then runs from the last index to the first, so actors with a
     * higher anchorY are painted later and appear in front.
     */
    public static void drawActors() {
        try {
            for (int i = actors.size() - 1; i >= 0; i--) {
                for (int j = i - 1; j >= 0; j--) {
                    Contact a = (Contact) actors.elementAt(i);
                    Contact b = (Contact) actors.elementAt(j);
                    // Equal anchorY values are not swapped, so they keep their relative order.
                    if (a.anchorY <= b.anchorY) continue;
                    actors.setElementAt(b, i);
                    actors.setElementAt(a, j);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {}

        Display2.graphics.translate(offsetX, offsetY);

        int count = actors.size();
        while (--count >= 0) {
            try {
                Contact item = (Contact) actors.elementAt(count);
                // Type 0 actors are never drawn.
                if (item.type != 0) item.drawImage();
            } catch (ArrayIndexOutOfBoundsException ignored) {}
        }

        int ei = effects.size();
        while (--ei >= 0) {
            ItemRecord effect = (ItemRecord) effects.elementAt(ei);
            if (effect.kind == 1) {
                // alternates between two frames
                int frameIdx = (Display2.frame >> 2) % 2;
                // Anchor 33 is HCENTER | BOTTOM in MIDP Graphics, so the icon's bottom centre sits
                // at the stored point.
                Display2.graphics.drawImage(Creature.iconImages[0][frameIdx], effect.top, effect.depth, 33);
            }
        }

        Display2.graphics.translate(-offsetX, -offsetY);
    }

    public static void drawSprites() {
        Display2.graphics.translate(offsetX, offsetY);
        int count = sprites.size();
        while (--count >= 0) {
            ListEntry entry = (ListEntry) sprites.elementAt(count);
            // Entries still waiting for a network image have a null image and are skipped.
            if (entry.image == null) continue;
            Display2.graphics.drawImage(entry.image, entry.x, entry.y, 33);
        }
        Display2.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Only non-creature actors block a point, plus the two walls in mode 29.
     */
    public static boolean isBlocked(int px, int py) {
        if (mode == 29 && (leftWall.contains(px, py) || rightWall.contains(px, py))) return true;
        int i = actors.size();
        while (--i >= 0) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type == 1 || !actor.contains(px, py)) continue;
            return true;
        }
        return false;
    }

    /**
     * Tests nine points on the line toward (160, 160), each a tenth of the way further, using
     * integer division. E.g. from (60, 260) the step is (10, -10), so (70, 250) through (150, 170)
     * are tried. If all are blocked, (160, 160) itself is returned.
     */
    public static int[] findFreeSpot(int startX, int startY) {
        int stepX = (160 - startX) / 10;
        int stepY = (160 - startY) / 10;
        for (int i = 1; i < 10; i++) {
            int tx = startX + stepX * i;
            int ty = startY + stepY * i;
            if (!isBlocked(tx, ty)) return new int[]{tx, ty};
        }
        return new int[]{160, 160};
    }

    /**
     * Replaces the type 2 actor that has the same index, or appends the item when none has it.
     */
    public static void placeItem(SceneObject item) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 2) continue;
            SceneObject entry = (SceneObject) actor;
            if (entry.index != item.index) continue;
            actors.setElementAt(item, i);
            return;
        }
        actors.addElement(item);
    }

    /**
     * Only one item is held at a time; any previous item is restored before the new one takes its
     * slot.
     */
    public static void setHeldItem(SceneObject item) {
        if (heldItem != null) clearHeldItem();
        heldItem = item;
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 2) continue;
            SceneObject entry = (SceneObject) actor;
            if (entry.index != item.index) continue;
            savedItem = entry;
            actors.setElementAt(item, i);
            return;
        }
        savedItem = null;
        actors.addElement(item);
    }

    /**
     * Finds the slot by heldItem's index and puts back the displaced actor, or removes the slot
     * when nothing was displaced.
     */
    public static void clearHeldItem() {
        if (heldItem == null) return;
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 2) continue;
            SceneObject entry = (SceneObject) actor;
            if (entry.index != heldItem.index) continue;
            if (savedItem != null) {
                actors.setElementAt(savedItem, i);
            } else {
                actors.removeElementAt(i);
            }
            heldItem = null;
            return;
        }
    }

    public static void clearActors() {
        actors.removeAllElements();
        // Clearing the actors also marks the stage items as not loaded, so they are loaded again.
        StageItems.loaded = false;
    }

    /**
     * In online mode the lookup goes to OnlineMode; otherwise it returns the first type 1 actor
     * with that playerId, or null.
     */
    public static Creature findActorById(int id) {
        if (OnlineMode.active) return OnlineMode.findActorById(id);
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 1 || ((Creature) actor).playerId != id) continue;
            return (Creature) actor;
        }
        return null;
    }

    /**
     * Starts a fresh actor list with only the host creature. It stands at x 60 facing right when
     * random(100) is above 35, otherwise at x 255 facing left. Its y is 125 plus random(90).
     * Passing true to addActor keeps this position.
     */
    public static void spawnPlayer() {
        clearActors();
        Creature host = new Creature(GameConfig.currentHost.id, 0);
        host.itemTier = GameConfig.currentHost.tier;
        host.y = 125 + MathUtil.random(180 >> 1);
        if (MathUtil.random(100) > 35) {
            host.x = 60;
            host.facingDir = 1;
        } else {
            host.x = 255;
            host.facingDir = -1;
        }
        host.spawn();
        addActor(host, true);
        Bounds.reportSpawn(GameConfig.currentHost.id);
    }

    /**
     * When a creature with the same playerId is already present, only a kind 0 creature updates
     * its position and facing; others are ignored. A new creature gets a random position unless
     * suppressed, is announced through Notifier and is appended. If it belongs to the current
     * host, it becomes the local creature and input is enabled.
     */
    public static void addActor(Creature creature, boolean suppressed) {
        if (OnlineMode.active) { OnlineMode.addActor(creature); return; }
        int i = actors.size();
        for (; --i >= 0; ) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 1) continue;
            Creature existing = (Creature) actor;
            if (existing.playerId != creature.playerId) continue;
            if (creature.kind != 0) return;
            Creature hero = existing;
            hero.x = creature.x;
            hero.y = creature.y;
            hero.facingDir = creature.facingDir;
            return;
        }

        if (!suppressed) {
            if (mode == 29) {
                creature.x = 70 + MathUtil.random(180);
                creature.y = 175 + MathUtil.random(40);
                creature.facingDir = MathUtil.random(100) > 50 ? 1 : -1;
            } else if (creature.kind == 0) {
                creature.x = 120 + MathUtil.random(400);
                creature.y = 120 + MathUtil.random(60);
                creature.facingDir = MathUtil.random(100) > 50 ? 1 : -1;
            }
        }

        creature.resolvePosition();

        short[][] payload = new short[1][2];
        // The casts keep only the low 16 bits of each coordinate.
        payload[0][0] = (short) creature.x;
        payload[0][1] = (short) creature.y;
        Notifier.sendUpdate(GameConfig.screenHeight, creature.playerId, (byte) creature.facingDir, 1, payload);

        actors.addElement(creature);
        creature.drawable = true;

        if (creature.playerId == GameConfig.currentHost.id) {
            Creature.setLocalCreature(creature);
            MainMenu.setMenuMode(false);
            MainMenu.inputEnabled = true;
        }
        if (creature.playerId == GameConfig.unusedCounter) {
            GameConfig.currentUser = creature;
        }
    }

    /**
     * Removes every type 1 actor with this id; iterating backwards keeps the remaining indexes
     * valid.
     */
    public static void removeActor(int id) {
        if (OnlineMode.active) { OnlineMode.removeActor(id); return; }
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact actor = (Contact) actors.elementAt(i);
            if (actor.type != 1 || ((Creature) actor).playerId != id) continue;
            actors.removeElementAt(i);
        }
    }

    /**
     * The first loop replaces each local type 2 item with the incoming item that has the same id.
     * The second loop turns incoming entries with index -1 into creatures and appends any other
     * item not yet present. Tile-map modes then reload the stage.
     */
    public static void syncActors(Vector incoming) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            Contact c = (Contact) actors.elementAt(i);
            if (c.type != 2) continue;

            SceneObject current = (SceneObject) c;
            for (int j = incoming.size() - 1; j >= 0; j--) {
                Contact other = (Contact) incoming.elementAt(j);
                if (other.type != 2 || ((SceneObject) other).id != current.id) continue;
                actors.setElementAt(other, i);
                break;
            }
            if (!incoming.contains(current)) {
                actors.removeElementAt(i);
            }
        }

        for (int i = incoming.size() - 1; i >= 0; i--) {
            SceneObject item = (SceneObject) incoming.elementAt(i);
            if (item.index == -1) {
                int type = 2;
                // id -10002 becomes type 1 and id -10003 becomes type 3; every other id becomes
                // type 2.
                if (item.id == -10002) {
                    type = 1;
                } else if (item.id == -10003) {
                    type = 3;
                }

                Creature npc = new Creature(item.id, type);
                npc.name = item.name;
                npc.direction = item.direction;
                npc.nodeIndex = MathUtil.random(Creature.routePoints.length);
                if (type == 3) npc.routeIndex = 1;
                // Places the creature within 10 pixels of a random route point, e.g. a point at x
                // 100 gives x = 90 + random(20); type 3 uses route 1.
                npc.x = npc.targetX = Creature.routePoints[npc.routeIndex][npc.nodeIndex][0] - 10 + MathUtil.random(20);
                npc.y = npc.targetY = Creature.routePoints[npc.routeIndex][npc.nodeIndex][1] - 10 + MathUtil.random(20);
                addActor(npc, false);
            } else if (!actors.contains(item)) {
                actors.addElement(item);
            }
        }
        // Modes 30 to 33 are the tile-map scenes set up by loadScene.
        if (mode == 30 || mode == 31 || mode == 32 || mode == 33) StageItems.loadStage();
    }

    public static void resetRefs() {
        hero = null;
        selectedItem = null;
        nearestActor = null;
        heldItem = null;
        savedItem = null;
    }

    public static void enableHud(Screen screen) {
        screen.isActive = true;
        screen.font = Resources.fonts;
    }

    /**
     * The screen is filled with black only when the debugFill flag is set.
     */
    public static void drawBackdrop() {
        if (CommandDialogs.debugFill) {
            Display2.graphics.setColor(0);
            Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        }
    }

    public static void reset() {
        clearTiles();
        clearMapImages();
        clearActors();
    }

    /**
     * Clearing bgLoaded first makes drawTileGrid skip the grid while its slots are empty.
     */
    private static void clearTiles() {
        bgLoaded = false;
        for (int i = 0; i < 9; i++) tileImages[i] = null;
    }

    private static void clearMapImages() {
        mapReady = false;
        for (int i = 0; i < mapImages.length; i++) mapImages[i] = null;
    }

    /**
     * Only in map modes 30, 31 and 33 does a value below 30 or above 235 count as blocked, e.g. 20
     * gives true and 100 gives false.
     */
    public static boolean isBlockedCell(int type) {
        switch (mode) {
            case 30:
            case 31:
            case 33:
                return type < 30 || type > 235;
        }
        return false;
    }

    /**
     * Continues only when screenHeight is negative and its quotient by 10000 equals itemId; Java
     * division truncates toward zero, so -30005 / 10000 gives -3. The found creature's y is passed
     * to isBlockedCell as the flag value. Online mode returns before the packet is built.
     */
    public static void sendPlacement(int itemId, int blockIndex) {
        if (GameConfig.screenHeight >= 0) return;
        if (GameConfig.screenHeight / 10000 != itemId) return;

        Creature block = findActorById(blockIndex);
        if (block == null) return;

        byte value = (byte) (isBlockedCell(block.y) ? 1 : 0);
        int destIdx = blockIndex;
        int index = itemId;
        if (OnlineMode.active) return;
        Packet pkt = new Packet(108);
        try {
            pkt.output().writeByte(9);
            pkt.output().writeByte(101);
            pkt.output().writeInt(index);
            pkt.output().writeInt(destIdx);
            pkt.output().writeByte(value);
        } catch (Exception ignored) {}
        Connection.sender.send(pkt);
        pkt.finish();
    }

    /**
     * Runs from the static initializer; every vector and array the other methods dereference is
     * allocated here.
     */
    public static void cinitclone() {
        bgPaths       = new String[]{"data,gofarm,bg,default", "data,gofarm,bg,default,1house.png", "data,gofarm,bg,default,farmsign.png", "data,gofarm,bg,default,tree_coconut.png"};
        tilePositions = new short[][]{{0, 0}, {107, 0}, {213, 0}, {0, 107}, {107, 107}, {213, 107}, {0, 213}, {107, 213}, {213, 213}};
        tileImages    = new Image[9];
        mapImages     = new Image[11];
        sprites       = new Vector();
        actors        = new Vector();
        leftWall  = new Contact((byte) 0, 0, 0, -110, 45, 220, 110, null);
        rightWall = new Contact((byte) 0, 0, 0, 210, 45, 220, 110, null);
        interactionEnabled = true;
        effects   = new Vector();
        bgLoaded  = false;
        mapReady  = false;
        padX = (Display2.width  < 320) ? (320 - Display2.width)  : 0;
        padY = (Display2.height < 320) ? (320 - Display2.height) : 0;
    }

    /**
     * Afterwards the methods that dereference these fields need cinitclone to run again before
     * they are called.
     */
    public static void clears() {
        tileMap     = null;
        mapWidth    = 0;
        mapCols     = 0;
        bgPaths     = null;
        tilePositions = null;
        bgDir       = null;
        tileImages  = null;
        mapImages   = null;
        sprites     = null;
        actors      = null;
        mode        = 0;
        offsetX     = 0;
        offsetY     = 0;
        leftWall    = null;
        rightWall   = null;
        hero        = null;
        selectedItem = null;
        nearestActor = null;
        interactionEnabled = false;
        heldItem    = null;
        savedItem   = null;
        effects     = null;
        bgLoaded    = false;
        mapReady    = false;
        padX        = 0;
        padY        = 0;
    }

}
