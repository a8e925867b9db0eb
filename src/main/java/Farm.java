/*
 * Holds the farm scene's state in static fields and draws it in one of two ways. In the first, a
 * 3x3 grid of scene images with props on top is shown when sceneReady is set. In the second, a
 * strip of 64-pixel tiles scrolls sideways when tilesReady is set. loadScene fills images from the
 * bundled resource pack by scene type; enterScene takes them from ImageStore or requests a
 * download, and onImageLoaded fills the slots when bytes arrive. The objects Vector holds units
 * and items: updateObjects ticks them, picks the object touching the current unit, and expires
 * effects queued by scheduleEffect, while drawObjects sorts and paints them. cinitclone must run
 * before any other method, and clears undoes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is one farm scene per process and callers share its Vectors
 * directly.
 */
public final class Farm {
    /**
     * Matched against IsoTile.type: decorations are never drawn by drawObjects, players are
     * skipped by isBlocked and cast to Unit, and structures are cast to Item and keyed by slotId.
     */
    public static final byte TYPE_DECORATION = 0;
    public static final byte TYPE_PLAYER = 1;
    public static final byte TYPE_STRUCT = 2;
    /**
     * Side length of the scene-image grid, so MAP_H * MAP_H gives the nine slots in sceneImages
     * and TILE_POSITIONS.
     */
    private static final int MAP_H = 3;
    /**
     * Number of tile rows drawTiles paints, so any tiles array it uses needs at least five rows.
     */
    private static final int MAP_ROW = 5;
    /**
     * Row-major indexes into tileImages, referring to a StageLayout array rather than a copy of
     * it.
     */
    private static byte[][] tiles;
    public static int mapWidth;
    /**
     * One less than the length of a tiles row; drawTiles never reads a column at or beyond this.
     */
    private static int tileColumns;
    /**
     * Index 0 is a directory name and 1 to 3 are image names; paths in this list resolve to
     * bundled Assets images instead of the cache or a download.
     */
    private static String[] imagePaths;
    /**
     * Top-left corner of each grid image in row-major order; columns and rows start at 0, 107 and
     * 213, so the steps are 107 then 106 pixels.
     */
    private static short[][] TILE_POSITIONS;
    /**
     * Prefix for grid image names, which are built as imageDir + "," + number + ".png".
     */
    private static String imageDir;
    /**
     * Nine grid images, indexed row * MAP_H + column; a slot stays null until its image is loaded.
     */
    private static Image[] sceneImages;
    /**
     * Tile images indexed by tiles values; scene 32 replaces this 11-slot array with a 12-slot
     * one.
     */
    private static Image[] tileImages;
    /**
     * Props drawn over the grid; enterScene replaces this with the caller's Vector.
     */
    private static Vector props;
    public static Vector objects;
    /**
     * Scene type last set by loadScene or enterScene; it picks image numbers, blocking rules and x
     * limits.
     */
    public static byte sceneType;
    /**
     * Scroll offsets; every draw method translates by them and then translates back, leaving the
     * graphics origin as it was.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Only consulted by isBlocked in scene 29, where they wall off both sides.
     */
    private static IsoTile leftBoundary;
    private static IsoTile rightBoundary;
    public static Unit focusTarget;
    public static Item selectedStructure;
    /**
     * Recomputed on each updateObjects call; drawHighlight outlines it and its command can become
     * the soft key.
     */
    public static IsoTile nearbyObject;
    /**
     * Cleared while an effect involving a local unit runs, which hides the highlight until
     * resetInteraction sets it again.
     */
    public static boolean interactionEnabled;
    /**
     * Structure shown as a preview by selectStructure, and the one it displaced in the same slot,
     * which deselectStructure puts back.
     */
    private static Item pendingStructure;
    private static Item previousStructure;
    /**
     * Timed StateRecord effects that updateObjects expires and drawObjects animates.
     */
    private static Vector pendingEffects;
    public static boolean sceneReady;
    public static boolean tilesReady;
    /**
     * How far the screen falls short of 320 pixels on each axis, or 0 if it is at least that
     * large.
     */
    public static int extraWidth;
    public static int extraHeight;

    /**
     * Queues a timed effect between two units and applies its start state at once; updateObjects
     * later ends it after a type-specific delay.
     */
    public static void scheduleEffect(int effectType, int actionType, int param1, Unit primaryCursor,
                             Unit secondaryCursor, byte param2) {
        StateRecord actionData;
        (actionData = new StateRecord()).left = effectType;
        actionData.timestamp = System.currentTimeMillis();
        actionData.primaryCursor = primaryCursor;
        actionData.secondaryCursor = secondaryCursor;
        actionData.flags = param2;
        // If either unit is local, input stays off until resetInteraction runs for this effect.
        if (actionData.primaryCursor.isLocal || actionData.secondaryCursor.isLocal) {
            interactionEnabled = false;
            MenuController.inputEnabled = false;
        }

        switch (effectType) {
            // Type 1 keeps actionType and param1 as the x and y where drawObjects animates the
            // effect, and hides both units until it ends.
            case 1:
                actionData.top = actionType;
                actionData.depth = param1;
                primaryCursor.visible = false;
                secondaryCursor.visible = false;
                break;
            // Type 2 turns the first unit toward the second; when param2 is 1, the second unit
            // turns back and gets the same command.
            case 2:
                primaryCursor.faceTarget(secondaryCursor.originX);
                primaryCursor.sendCommand(4, false);
                if (param2 == 1) {
                    secondaryCursor.faceTarget(primaryCursor.originX);
                    secondaryCursor.sendCommand(4, false);
                }
                break;
            default:
                break;
        }

        pendingEffects.addElement(actionData);
    }

    /**
     * Loads the images for a scene type from the resource pack. Grid types 1, 2, 27 and 29 clear
     * the tile images and set sceneReady. Strip types 30 to 33 clear the grid and set tilesReady.
     * Type 28 and unknown types return with both flags still false.
     */
    public static void loadScene(byte stateType, boolean force) {
        sceneReady = false;
        tilesReady = false;
        sceneType = stateType;
        // Must be opened before any ResourcePack.getImage call below.
        ResourcePack.open("/bg.dat");
        props.removeAllElements();
        int begin;
        switch (stateType) {
            case 1:
            // Resource images 22 to 30 go into slots 0 to 8; types 1 and 29 keep no props, because
            // props was just emptied.
            case 29:
                clearTiles();
                for (begin = 22; begin <= 30; ++begin) {
                    sceneImages[begin - 22] = ResourcePack.getImage(begin);
                }

                sceneReady = true;
                return;
            case 2:
                clearTiles();
                for (begin = 12; begin <= 20; ++begin) {
                    sceneImages[begin - 12] = ResourcePack.getImage(begin);
                }
                break;
            // Resource images 2 to 10 fill the grid, and three built-in props are placed with
            // their bottom-centre points at the given coordinates.
            case 27:
                clearTiles();
                for (begin = 2; begin <= 10; ++begin) {
                    sceneImages[begin - 2] = ResourcePack.getImage(begin);
                }

                Prop prop0 = new Prop(82, 96, 0, 0, 0, 0);
                prop0.image = Assets.farm.houseImage;
                props.addElement(prop0);

                Prop prop1 = new Prop(290, 265, 0, 0, 0, 0);
                prop1.image = Assets.farm.coconutTreeImage;
                props.addElement(prop1);

                Prop prop2 = new Prop(39, 281, 0, 0, 0, 0);
                prop2.image = Assets.farm.farmSignImage;
                props.addElement(prop2);
                break;
            case 28:
                return;
            // These types reuse the 11-slot tileImages array for resource images 31 to 41.
            case 30:
            case 31:
            case 33:
                clearSlots();
                for (begin = 31; begin <= 41; ++begin) {
                    tileImages[begin - 31] = ResourcePack.getImage(begin);
                }
                tiles = StageLayout.paletteIndexes;
                // For example, a row of 21 entries gives 20 columns and a mapWidth of 20 << 6 =
                // 1280 pixels.
                tileColumns = tiles[0].length - 1;
                mapWidth = tileColumns << 6;
                tilesReady = true;
                return;
            case 32:
                clearSlots();
                // Scene 32 needs one more tile image, number 42, so the array grows to 12 slots
                // and stays that size afterwards.
                tileImages = new Image[12];
                for (begin = 31; begin <= 42; ++begin) {
                    tileImages[begin - 31] = ResourcePack.getImage(begin);
                }
                tiles = StageLayout.paletteOffsets;
                tileColumns = tiles[0].length - 1;
                mapWidth = tileColumns << 6;
                tilesReady = true;
                StageLayout.buildStageObjects();
                return;
            default:
                return;
        }

        // Only types 2 and 27 reach this point, because their cases break instead of returning.
        sceneReady = true;
    }

    /**
     * Offset added to slot numbers when building downloaded grid image names; for example, scene
     * 28 slot 4 becomes imageDir + ",13.png".
     */
    private static int getImageBase(int stateType) {
        switch (stateType) {
            case 27:
                return 0;
            case 28:
                return 9;
            case 29:
                return 18;
            default:
                return 0;
        }
    }

    /**
     * Handles a downloaded image given as a pair of {url, bytes}. The url is compared, ignoring
     * case, first with the nine grid names for the current sceneType and then with each prop path.
     * The first match gets the decoded image, and the bytes are cached under the same truncated
     * key that enterScene looks up. Data that is null or of another length is ignored.
     */
    public static void onImageLoaded(Object data) {
        Object[] pair;
        if ((pair = (Object[]) data) != null
                && pair.length == 2) {
            String url = pair[0].toString();
            byte[] imageData = (byte[]) pair[1];
            // Uses sceneType as it is when the bytes arrive, so the names rebuilt here follow
            // whatever scene is set then.
            int base = getImageBase(sceneType);

            for (int i = 0; i < MAP_H * MAP_H; i++) {
                String expectedUrl = imageDir + "," + (i + base) + ".png";
                if (url.toLowerCase().equals(expectedUrl.toLowerCase())) {
                    sceneImages[i] = Image.createImage(imageData, 0,
                            imageData.length);
                    ImageStore.saveImage(truncatePath(expectedUrl),
                            imageData);
                    return;
                }
            }

            for (int i = 0; i < props.size(); ++i) {
                Prop prop;
                if ((prop = (Prop) props.elementAt(i)).imagePath
                        .toLowerCase().equals(url.toLowerCase())) {
                    prop.image = Image.createImage(imageData, 0,
                            imageData.length);
                    ImageStore.saveImage(
                            truncatePath(prop.imagePath), imageData);
                    return;
                }
            }
        }

    }

    /**
     * Shows the loading indicator and registers a DownloadListener under the url before sending
     * the request for it under the local player's id, so the handler already exists when a reply
     * comes back.
     */
    private static void requestDownload(String imageUrl) {
        LoadingIndicator.show();
        MessageRouter.getInstance().registerHandler(imageUrl,
                new DownloadListener());
        MessageRouter.getInstance().sendRequest(Session.player.id,
                imageUrl);
    }

    // Stored images are keyed by at most the last 20 characters of their path.
    private static String truncatePath(String path) {
        // For example, a 25-character path keeps substring(5), its last 20 characters.
        int len;
        return (len = path.length()) <= 20 ? path
                : path.substring(len - 20);
    }

    /**
     * Installs props and the image directory for a downloadable scene, and fills grid and prop
     * images from the bundled assets, the ImageStore cache or new download requests.
     */
    public static void enterScene(byte stateType, String path,
          Vector propList) {
        // Counted before the avatar prop may be added below, so the loop never processes that
        // prop, which already has its image.
        int propCount = propList.size();
        imageDir = path;
        props = propList;

        // Scene 27 always ends up with a prop of kind 1; if the list has none, a house prop is
        // added at 82, 96.
        if (stateType == 27) {
            int hasPlayerAvatar = 0;

            for (int i = props.size() - 1; i >= 0; --i) {
                if (((Prop) props
                        .elementAt(i)).kind == 1) {
                    hasPlayerAvatar = 1;
                    break;
                }
            }

            if (hasPlayerAvatar == 0) {
                Prop avatarProp = new Prop(82,
                        96, 0, 0, 0, 0);
                avatarProp.kind = 1;
                avatarProp.image = Assets.farm.houseImage;
                props.addElement(avatarProp);
            }
        }

        // A directory found in imagePaths gets no grid loading here; otherwise each of the nine
        // names is read from the cache, and any that is missing is downloaded.
        if (!isSpecialImage(imageDir)) {
            int base = getImageBase(stateType);
            for (int i = 0; i < 9; i++) {
                String expectedUrl = imageDir + "," + (i + base) + ".png";
                Image stored;
                if ((stored = ImageStore.loadImage(truncatePath(expectedUrl))) == null) {
                    requestDownload(expectedUrl);
                } else {
                    try {
                        sceneImages[i] = stored;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        }

        int selected = 0;
        while (selected < propCount) // 加载对象
        {
            Prop prop;
            Image resolved;
            // A prop whose image is not cached is requested and skipped, so its current image
            // stays until onImageLoaded sets it.
            if (!isSpecialImage((prop = (Prop) props.elementAt(selected)).imagePath)) {
                if ((resolved = ImageStore.loadImage(truncatePath(prop.imagePath))) == null) {
                    requestDownload(prop.imagePath);
                    ++selected;
                    continue;
                }
            } else {
                // Index 0 of imagePaths or no match gives null, and drawProps then skips the prop.
                String candidate = prop.imagePath;
                resolved = candidate.toLowerCase().equals(imagePaths[1].toLowerCase()) ? Assets.farm.houseImage :
                        (candidate.toLowerCase().equals(imagePaths[2].toLowerCase()) ? Assets.farm.farmSignImage :
                                (candidate.toLowerCase().equals(imagePaths[3].toLowerCase()) ? Assets.farm.coconutTreeImage
                                        : null));
            }

            prop.image = resolved;
            ++selected;
        }

        // Set last; onImageLoaded reads it to rebuild grid names for arriving downloads.
        sceneType = stateType;
    }

    /**
     * Case-insensitive check of whether a path is one of the bundled names in imagePaths.
     */
    private static boolean isSpecialImage(String imagePath) {
        for (int i = 0, length = imagePaths.length; i < length; ++i) {
            if (imagePaths[i].toLowerCase().equals(imagePath.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Draws the tile strip scrolled by offsetX, then the highlight in world coordinates.
     */
    public static void drawTiles() {
        if (!tilesReady) {
            return;
        }

        // Only the part of the offset below one tile is translated, and whole tiles are skipped by
        // firstCol; for example, offsetX -150 gives firstCol 2 and a shift of -22.
        MainCanvas.graphics.translate(offsetX % 64, offsetY);
        int firstCol = -offsetX >> 6;
        // Two extra columns cover tiles cut off at both edges; the clamp below keeps col +
        // firstCol under tileColumns.
        int maxCol = (MainCanvas.width >> 6)
                + 2;
        if (firstCol + maxCol > tileColumns) {
            maxCol = tileColumns - firstCol;
        }

        for (int row = 0; row < MAP_ROW; ++row) {
            for (int col = 0; col < maxCol; ++col) {
                MainCanvas.graphics.drawImage(
                        tileImages[tiles[row][col + firstCol]],
                        col << 6, row << 6, 0);
            }
        }

        // The partial shift is undone first, and then the full offset is applied, because the
        // highlight outline is in scene coordinates.
        MainCanvas.graphics.translate(-offsetX % 64, -offsetY);
        MainCanvas.graphics.translate(offsetX, offsetY);
        drawHighlight();
        MainCanvas.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Draws the nine grid images at their fixed positions, then the highlight; each draw is
     * guarded, so a slot still waiting for its download does not stop the rest.
     */
    public static void drawSlots() {
        if (!sceneReady) {
            return;
        }
        MainCanvas.graphics.translate(offsetX, offsetY);

        for (int i = 0; i < MAP_H; ++i) {
            for (int j = 0; j < MAP_H; ++j) {
                try {
                    MainCanvas.graphics.drawImage(
                            sceneImages[i * MAP_H + j],
                            TILE_POSITIONS[i * MAP_H + j][0], TILE_POSITIONS[i * MAP_H + j][1], 0);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }

        drawHighlight();
        MainCanvas.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Outlines the nearby object only when interaction is enabled and the object's interactive
     * flag is 1.
     */
    private static void drawHighlight() {
        if (nearbyObject != null
                && interactionEnabled
                && nearbyObject.interactive == 1) {
            nearbyObject.drawOutline();
        }

    }

    /**
     * Runs one frame of scene logic. It ticks every object, finds the one touching the current
     * unit, chooses the soft command and ends any effect whose delay has passed.
     */
    public static void updateObjects() {
        long currentTime = System.currentTimeMillis();
        IsoTile targetObject = null;
        IsoTile playerTile = Unit.current;
        int idx = objects.size();

        IsoTile candidate;
        while (--idx >= 0) {
            (candidate = (IsoTile) objects
                    .elementAt(idx)).onUpdate();
            // The search runs from the end of the list. It keeps the first object other than the
            // current unit that contains the unit's origin or one of four points around it:
            // halfHeight to the left or right, or halfWidth up or down.
            if (targetObject == null
                    && candidate != Unit.current
                    && (candidate.contains(playerTile.originX,
                    playerTile.originY)
                    || candidate.contains(playerTile.originX
                            - playerTile.halfHeight, playerTile.originY)
                    || candidate.contains(playerTile.originX
                            + playerTile.halfHeight, playerTile.originY)
                    || candidate.contains(
                    playerTile.originX,
                    playerTile.originY - playerTile.halfWidth) || candidate
                    .contains(playerTile.originX,
                            playerTile.originY + playerTile.halfWidth))) {
                targetObject = candidate;
            }
        }

        nearbyObject = targetObject;
        MenuCommand menuCommand = null;
        // When nothing is nearby, or the object is of type 3, the exit command applies. In
        // SharedScene only structures get the primary command; elsewhere any nearby object does.
        // An object's own command overrides both.
        if (MenuController.inputEnabled) {
            if (nearbyObject != null
                    && nearbyObject.type != 3) {
                if (SharedScene.active) {
                    if (nearbyObject.type == TYPE_STRUCT) {
                        menuCommand = MenuController.primaryCommand;
                    }
                } else {
                    menuCommand = MenuController.primaryCommand;
                }
            } else {
                menuCommand = MenuController.exitCommand;
            }

            if (nearbyObject != null
                    && nearbyObject.command != null) {
                menuCommand = nearbyObject.command;
            }
        }

        if (!MenuController.isActive) {
            ((BaseScreen) MainCanvas.current).softCommand = menuCommand;
        }

        // Walking backwards lets removeElementAt take out the current effect without moving the
        // ones not yet visited.
        idx = pendingEffects.size();

        while (--idx >= 0) {
            StateRecord effect;
            switch ((effect = (StateRecord) pendingEffects.elementAt(idx)).left) {
                case 1:
                    // Type 1 ends after 3 seconds: both units reappear and get commands 1 and 5.
                    if (currentTime - effect.timestamp > 3000L) {
                        effect.primaryCursor.visible = true;
                        effect.secondaryCursor.visible = true;
                        effect.primaryCursor.sendCommand(1, false);
                        effect.secondaryCursor.sendCommand(5, false);
                        break;
                    }
                    continue;
                case 2:
                    // Type 2 ends after 2 seconds: with flag 1 both units get command 6, and
                    // otherwise only the first gets command 7.
                    if (currentTime - effect.timestamp > 2000L) {
                        if (effect.flags == 1) {
                            effect.primaryCursor.sendCommand(6, false);
                            effect.secondaryCursor.sendCommand(6, false);
                            break;
                        }
                        effect.primaryCursor.sendCommand(7, false);
                        break;
                    }
                    continue;
                default:
                    continue;
            }

            // Reached only through a break, so an effect still waiting takes a continue and stays
            // queued.
            resetInteraction(effect);
            pendingEffects.removeElementAt(idx);
        }
    }

    /**
     * Re-enables input only if the current unit took part in the finished effect.
     */
    private static void resetInteraction(StateRecord state) {
        if (state.primaryCursor == Unit.current
                || state.secondaryCursor == Unit.current) {
            interactionEnabled = true;
            MenuController.inputEnabled = true;
        }

    }

    /**
     * Sorts the objects by centerY, draws every object except decorations, and then draws the
     * animated marker for each type-1 effect.
     */
    public static void drawObjects() {
        int firstIndex;
        int secondIndex;
        try {
            // Sort by depth so nearer objects are drawn last.
            for (int scanI = objects.size(); --scanI >= 0; ) {
                // Each pass leaves the smallest centerY of indexes 0 to scanI at scanI, so the
                // list ends up in descending centerY order. Drawing from the end then paints the
                // largest centerY last. An index error stops the sort and leaves the order partly
                // sorted for this frame.
                for (int scanJ = scanI; --scanJ >= 0; ) {
                    IsoTile firstObj = (IsoTile) objects
                            .elementAt(scanI);
                    IsoTile secondObj = (IsoTile) objects
                            .elementAt(scanJ);
                    if (firstObj.centerY > secondObj.centerY) {
                        objects.setElementAt(secondObj, scanI);
                        objects.setElementAt(firstObj, scanJ);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException err) {
        }

        MainCanvas.graphics.translate(offsetX, offsetY);

        firstIndex = objects.size();
        while (--firstIndex >= 0) {
            try {
                IsoTile drawable;
                if ((drawable = (IsoTile) objects
                        .elementAt(firstIndex)).type != TYPE_DECORATION) {
                    drawable.drawImage();
                }
            } catch (ArrayIndexOutOfBoundsException err) {
            }
        }

        firstIndex = pendingEffects.size();
        while (--firstIndex >= 0) {
            StateRecord effect;
            if ((effect = (StateRecord) pendingEffects
                    .elementAt(firstIndex)).left == 1) {
                // Switches between two frames every four canvas frames; anchor 33 is HCENTER |
                // BOTTOM, so the effect's stored x, y is the bottom-centre.
                secondIndex = (MainCanvas.frameCount >> 2) % 2;
                MainCanvas.graphics.drawImage(
                        Unit.bigImage[0][secondIndex],
                        effect.top, effect.depth, 33);
            }
        }

        MainCanvas.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Draws props with their x, y as the bottom-centre point (anchor 33), skipping props whose
     * image is still null.
     */
    public static void drawProps() {
        MainCanvas.graphics.translate(offsetX, offsetY);
        int idx = props.size();

        while (--idx >= 0) {
            Prop prop;
            if ((prop = (Prop) props.elementAt(idx)).image != null) {
                MainCanvas.graphics.drawImage(prop.image, prop.x,
                        prop.y, 33);
            }
        }

        MainCanvas.graphics.translate(-offsetX, -offsetY);
    }

    /**
     * A point is blocked by the side walls in scene 29, or by any non-player object containing it;
     * units never block each other.
     */
    public static boolean isBlocked(int x, int y) {
        if (sceneType == 29 && (leftBoundary.contains(x, y)
                || rightBoundary.contains(x, y))) {
            return true;
        }

        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type != TYPE_PLAYER
                    && obj.contains(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries nine points stepping a tenth of the way toward (160, 160) each time. For example, from
     * (60, 260) the steps are (10, -10), trying (70, 250) up to (150, 170). If all nine are
     * blocked, it returns (160, 160) without checking it. Within 9 pixels on both axes, integer
     * division makes both steps zero, so every try is the origin.
     */
    public static int[] findFreeSpot(int originX, int originY) {
        int dx = (160 - originX) / 10;
        int dy = (160 - originY) / 10;

        for (int step = 1; step < 10; ++step) {
            int candidateX = originX + dx * step;
            int candidateY = originY + dy * step;
            if (!isBlocked(candidateX, candidateY)) {
                return new int[]{candidateX, candidateY};
            }
        }

        return new int[]{160, 160};
    }

    /**
     * Replaces the structure with the same slotId, found first from the end, or appends the new
     * one if that slot is empty.
     */
    public static void putStructure(Item structure) {
        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type == TYPE_STRUCT
                    && ((Item) obj).slotId == structure.slotId) {
                objects.setElementAt(structure, idx);
                return;
            }
        }

        objects.addElement(structure);
    }

    /**
     * Shows a structure as a preview in its slot. Any earlier preview is undone first; the
     * structure it displaces is kept in previousStructure, or null if the slot was empty.
     */
    public static void selectStructure(Item structure) {
        if (pendingStructure != null) {
            deselectStructure();
        }

        pendingStructure = structure;
        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type == TYPE_STRUCT
                    && ((Item) obj).slotId == structure.slotId) {
                previousStructure = (Item) obj;
                objects.setElementAt(structure, idx);
                return;
            }
        }

        previousStructure = null;
        objects.addElement(structure);
    }

    /**
     * Restores the slot of the pending preview by matching slotId. It puts previousStructure back,
     * or removes the preview if the slot was empty. If no structure is found in that slot, the
     * preview stays pending.
     */
    public static void deselectStructure() {
        if (pendingStructure == null) {
            return;
        }
        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type == TYPE_STRUCT
                    && ((Item) obj).slotId == pendingStructure.slotId) {
                if (previousStructure != null) {
                    objects.setElementAt(previousStructure,
                            idx);
                } else {
                    objects.removeElementAt(idx);
                }

                pendingStructure = null;
                return;
            }
        }
    }

    /**
     * Empties the object list and marks StageLayout as not initialized.
     */
    public static void clearObjects() {
        objects.removeAllElements();
        StageLayout.initialized = false;
    }

    /**
     * Delegates to SharedScene while it is active; otherwise returns the player unit with this
     * playerId, or null.
     */
    public static Unit findActor(int actorId) {
        if (SharedScene.active) {
            return SharedScene.findActor(actorId);
        }

        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type == TYPE_PLAYER
                    && ((Unit) obj).playerId == actorId) {
                return (Unit) obj;
            }
        }

        return null;
    }

    /**
     * Replaces every object with a new unit for the local player. Its y is 125 plus
     * RandomUtil.nextInt(90); it stands on the left at x 60 facing 1 when the roll exceeds 35,
     * otherwise at x 255 facing -1. Forced placement keeps that spot before the request is sent.
     */
    public static void spawnActor() {
        clearObjects();
        Unit unit;
        (unit = new Unit(Session.player.id, 0)).itemType = Session.player.itemType;
        unit.originY = 125 + RandomUtil.nextInt(90);
        if (RandomUtil.nextInt(100) > 35) {
            unit.originX = 60;
            unit.facing = 1;
        } else {
            unit.originX = 255;
            unit.facing = -1;
        }

        unit.randomSpawn();
        placeActor(unit, true);
        PacketSender.sendRequest(Session.player.id);
    }

    /**
     * Adds a unit to the scene, or to SharedScene while it is active. A unit with the same
     * playerId already present is updated instead, but only when the new unit's kind is 0. Without
     * force, scene 29 and kind-0 units get a random position and facing. The final grid-snapped
     * point is sent as a one-step path before the unit is added.
     */
    public static void placeActor(Unit actor, boolean force) {
        if (SharedScene.active) {
            SharedScene.placeActor(actor);
            return;
        }

        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile obj;
            if ((obj = (IsoTile) objects.elementAt(idx)).type == TYPE_PLAYER
                    && ((Unit) obj).playerId == actor.playerId) {
                if (actor.kind == 0) {
                    Unit existing;
                    (existing = (Unit) obj).originX = actor.originX;
                    existing.originY = actor.originY;
                    existing.facing = actor.facing;
                }
                return;
            }
        }

        if (!force) {
            if (sceneType == 29) {
                actor.originX = 70 + RandomUtil.nextInt(180);
                actor.originY = 175 + RandomUtil.nextInt(40);
                actor.facing = RandomUtil.nextInt(100) > 50 ? 1 : -1;
            } else if (actor.kind == 0) {
                actor.originX = 120 + RandomUtil.nextInt(400);
                actor.originY = 120 + RandomUtil.nextInt(60);
                actor.facing = RandomUtil.nextInt(100) > 50 ? 1 : -1;
            }
        }

        actor.snapToGrid();
        short[][] arrayPositions;
        (arrayPositions = new short[1][2])[0][0] = (short) actor.originX;
        arrayPositions[0][1] = (short) actor.originY;
        MoveSender.sendPath(Session.roomId,
                actor.playerId,
                (byte) actor.facing, 1,
                arrayPositions);
        objects.addElement(actor);
        actor.visible = true;
        // The local player's unit becomes current, with the menu closed and input enabled.
        if (actor.playerId == Session.player.id) {
            Unit.setCurrent(actor);
            MenuController.setActive(false);
            MenuController.inputEnabled = true;
        }

        if (actor.playerId == Session.trackedPlayerId) {
            Session.trackedUnit = actor;
        }
    }

    /**
     * Removes every player unit with this id, not just the first, or delegates to SharedScene.
     */
    public static void removeActor(int actorId) {
        if (SharedScene.active) {
            SharedScene.removeActor(actorId);
            return;
        }

        int idx = objects.size();

        while (--idx >= 0) {
            IsoTile current;
            if ((current = (IsoTile) objects.elementAt(idx)).type == TYPE_PLAYER
                    && ((Unit) current).playerId == actorId) {
                objects.removeElementAt(idx);
            }
        }
    }

    /**
     * Makes the objects match a server list of items. Structures with a matching objectId are
     * replaced by the new entry, and those that Vector.contains (via equals) does not find in
     * entries are removed. Entries without a slot become units, and other entries are appended if
     * not already present. Strip scenes then rebuild their stage objects.
     */
    public static void syncStructures(Vector entries) {
        int i = objects.size();

        while (--i >= 0) {
            if (((IsoTile) objects.elementAt(i)).type == TYPE_STRUCT) {
                Item existing = (Item) objects.elementAt(i);
                int j = entries.size();

                while (--j >= 0) {
                    Item updated;
                    if (((IsoTile) entries.elementAt(j)).type == TYPE_STRUCT
                            && (updated = (Item) entries.elementAt(j)).objectId == existing.objectId) {
                        objects.setElementAt(updated, i);
                        break;
                    }
                }

                if (!entries.contains(existing)) {
                    objects.removeElementAt(i);
                }
            }
        }

        i = entries.size();

        while (--i >= 0) {
            Item entry;
            // Entries without a slot describe characters that walk the scene.
            if ((entry = (Item) entries.elementAt(i)).slotId == -1) {
                // The second Unit argument is 1 for objectId -10002, 3 for -10003 and 2 otherwise;
                // value 3 also selects route 1.
                int matchIdx = 2;
                if (entry.objectId == -10002) {
                    matchIdx = 1;
                } else if (entry.objectId == -10003) {
                    matchIdx = 3;
                }

                Unit npcUnit;
                (npcUnit = new Unit(entry.objectId, matchIdx)).name = entry.displayName;
                npcUnit.phase = entry.phase;
                npcUnit.linkIndex = RandomUtil
                        .nextInt(Unit.routes.length);
                if (matchIdx == 3) {
                    npcUnit.routeIndex = 1;
                }

                // Starts on a random point of the chosen route, moved by RandomUtil.nextInt(20) -
                // 10 on each axis. Unforced placeActor may still reposition the unit in scene 29
                // or when its kind is 0.
                npcUnit.originX = npcUnit.targetX = Unit.routes[npcUnit.routeIndex][npcUnit.linkIndex][0]
                        - 10 + RandomUtil.nextInt(20);
                npcUnit.originY = npcUnit.targetY = Unit.routes[npcUnit.routeIndex][npcUnit.linkIndex][1]
                        - 10 + RandomUtil.nextInt(20);
                placeActor(npcUnit, false);
                continue;
            }

            if (!objects.contains(entry)) {
                objects.addElement(entry);
            }
        }

        if (sceneType == 30
                || sceneType == 31
                || sceneType == 32
                || sceneType == 33) {
            StageLayout.buildStageObjects();
        }
    }

    public static void resetRefs() {
        focusTarget = null;
        selectedStructure = null;
        nearbyObject = null;
        pendingStructure = null;
        previousStructure = null;
    }

    /**
     * Makes the screen use the shared scene background.
     */
    public static void configureView(BaseScreen view) {
        view.customBackground = true;
        view.background = Assets.sceneBackground;
    }

    /**
     * Clears the whole canvas to black only when the black-backdrop option is set.
     */
    public static void drawBackdrop() {
        if (Options.blackBackdrop) {
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        }

    }

    /**
     * Drops grid images, tile images and objects, leaving both ready flags false.
     */
    public static void resetScene() {
        clearSlots();
        clearTiles();
        clearObjects();
    }

    private static void clearSlots() {
        sceneReady = false;

        for (int i = 0; i < MAP_H * MAP_H; ++i) {
            sceneImages[i] = null;
        }

    }

    private static void clearTiles() {
        tilesReady = false;

        for (int i = 0; i < tileImages.length; ++i) {
            tileImages[i] = null;
        }

    }

    /**
     * Only strip scenes 30, 31 and 33 limit x, to the range 30 to 235 inclusive; every other scene
     * accepts any x.
     */
    public static boolean isOutOfBounds(int x) {
        switch (sceneType) {
            case 30:
            case 31:
            case 33:
                if (x >= 30 && x <= 235) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends packet 108 about an actor, only when roomId is negative and its quotient by 10000
     * equals playerId (for example, -50003 gives -5), and the actor is found and SharedScene is
     * inactive. Write errors are ignored, so the packet is still sent and then disposed.
     */
    public static void sendUseRequest(int playerId, int actorId) {
        Unit target;
        if (Session.roomId < 0
                && Session.roomId / 10000 == playerId
                && (target = findActor(actorId)) != null) {
            byte outOfBounds = (byte) (isOutOfBounds(target.originY) ? 1 : 0);
            final int actorIndex = actorId;
            final int playerIndex = playerId;
            if (!SharedScene.active) {
                Packet byteRequest = new Packet(108);

                try {
                    byteRequest.getOutput().writeByte(9);
                    byteRequest.getOutput().writeByte(101);
                    byteRequest.getOutput().writeInt(playerIndex);
                    byteRequest.getOutput().writeInt(actorIndex);
                    byteRequest.getOutput().writeByte(outOfBounds);
                } catch (Exception ignored) {
                }

                Connection.instance.send(byteRequest);
                byteRequest.dispose();
            }

        }
    }

    /**
     * Allocates every container and fixed table and sets both ready flags to false; it must run
     * before any other method, and again after clears.
     */
    public static void cinitclone() {
        imagePaths = new String[]{"data,gofarm,bg,default", "data,gofarm,bg,default,1house.png",
                "data,gofarm,bg,default,farmsign.png", "data,gofarm,bg,default,tree_coconut.png"};
        TILE_POSITIONS = new short[][]{
                {0, 0}, {100 + 7, 0}, {200 + 13, 0},
                {0, 100 + 7}, {100 + 7, 100 + 7}, {200 + 13, 100 + 7},
                {0, 200 + 13}, {100 + 7, 200 + 13}, {200 + 13, 200 + 13}
        };
        sceneImages = new Image[9];
        tileImages = new Image[11];
        props = new Vector();
        objects = new Vector();
        // Scene 29 walls, given the same sizes and placed at x -110 and 210.
        leftBoundary = new IsoTile((byte) 0, 0, 0, -110, 45,
                220, 110, null);
        rightBoundary = new IsoTile((byte) 0, 0, 0, 210, 45,
                220, 110, null);
        interactionEnabled = true;
        pendingEffects = new Vector();
        sceneReady = false;
        tilesReady = false;
        // For example, a 240-pixel-wide screen gives an extraWidth of 80.
        extraWidth = MainCanvas.width < 320
                ? 320 - MainCanvas.width : 0;
        extraHeight = MainCanvas.height < 320
                ? 320 - MainCanvas.height : 0;
    }

    /**
     * Resets every field to null, zero or false, so any method that reads a Vector or image array
     * throws until cinitclone runs again.
     */
    public static void clears() {
        tiles = null;
        mapWidth = 0;
        tileColumns = 0;
        imagePaths = null;
        TILE_POSITIONS = null;
        imageDir = null;
        sceneImages = null;
        tileImages = null;
        props = null;
        objects = null;
        sceneType = 0;
        offsetX = 0;
        offsetY = 0;
        leftBoundary = null;
        rightBoundary = null;
        focusTarget = null;
        selectedStructure = null;
        nearbyObject = null;
        interactionEnabled = false;
        pendingStructure = null;
        previousStructure = null;
        pendingEffects = null;
        sceneReady = false;
        tilesReady = false;
        extraWidth = 0;
        extraHeight = 0;
    }

    static {
        // Registers the class with Static under 28 before building the initial state.
        Static.regClass(28);
        cinitclone();
    }
}
