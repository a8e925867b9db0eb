/*
 * Keeps the game world's scene state in static fields and draws it: backdrop tiles, props, actors
 * and timed two-avatar effects. loadStage and setupStage fill either a fixed 3x3 backdrop or a
 * wide scrolling tile strip, taking images from bundled assets, the record store or a network
 * request whose reply onImageLoaded decodes and caches. Each frame updateWorld advances actors,
 * finds the actor touching the local player and expires effects. drawTiles or drawBackground,
 * paintSprites and paintWorld then paint in world coordinates shifted by viewX and viewY.
 * cinitclone must have filled the collections before any other method runs, and clears empties
 * them again.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SceneManager {
  /**
   * Built-in path names; index 0 is the default backdrop prefix, and indexes 1 to 3 are prop
   * labels that map to bundled icons instead of downloaded images.
   */
  private static String[] bgPaths;
  
  /**
   * Prefix of the nine backdrop tile names, which are built as prefix + "," + number + ".png".
   */
  private static String bgPrefix;
  
  /**
   * Top-left corner of each of the nine backdrop tiles, indexed row by row in the same order as
   * backTiles.
   */
  private static short[][] tilePositions;
  
  private static Image[] backTiles;
  
  private static Image[] mapTiles;
  
  /**
   * Scenery props shown by paintSprites; setupStage replaces this Vector with the caller's own.
   */
  private static Vector sprites;
  
  /**
   * Width of the tile strip in pixels, at 64 pixels per column.
   */
  public static int mapPixelWidth;
  
  /**
   * Rows of tile image indexes into mapTiles; drawTiles reads five rows.
   */
  private static byte[][] tileMap;
  
  private static int mapColumns;
  
  public static Vector actors;
  
  /**
   * Current stage number; many methods branch on it, and onImageLoaded uses it to find the tile
   * offset.
   */
  public static byte stage;
  
  public static int viewX;
  
  public static int viewY;
  
  private static Sprite leftBlocker;
  
  private static Sprite rightBlocker;
  
  public static Avatar selectedPlayer;
  
  public static Item pendingItem;
  
  public static Sprite nearestActor;
  
  /**
   * Cleared while an effect involving the local player runs, which hides the outline drawn by
   * tryAutoAction.
   */
  public static boolean canInteract;
  
  private static Item draggedItem;
  
  /**
   * Item that selectItem replaced, so deselectItem can put it back; null when the selection was
   * appended.
   */
  private static Item savedItem;
  
  /**
   * Pending timed effects; updateWorld retires them and paintWorld draws their markers.
   */
  private static Vector effects;
  
  public static boolean backReady;
  
  public static boolean mapReady;
  
  public static int offsetX;
  
  public static int offsetY;
  
  /**
   * Picks the tile images for stage b and raises backReady or mapReady once they are loaded; draw
   * methods skip the layer until then. b is reused as the loop counter after the switch has read
   * it. Stage 28 returns without loading anything, so neither flag is raised.
   */
  public static void loadStage(byte b, boolean paramBoolean) {
    backReady = false;
    mapReady = false;
    stage = b;
    // Runs before any loadImage call in the switch below.
    Assets.open("/bg.dat");
    // Emptied first because stage 27 adds its own three props again below.
    sprites.removeAllElements();
    switch (b) {
      case 1:
      case 29:
        clearMapTiles();
        for (b = 22; b <= 30; b++)
          backTiles[b - 22] = Assets.loadImage(b); 
        backReady = true;
        return;
      case 2:
        clearMapTiles();
        for (b = 12; b <= 20; b++)
          backTiles[b - 12] = Assets.loadImage(b); 
        break;
      case 27: {
        clearMapTiles();
        for (b = 2; b <= 10; b++)
          backTiles[b - 2] = Assets.loadImage(b); 
        ImageLabel prop = new ImageLabel(82, 96, 0, 0, 0, 0);
        prop.image = (Fonts.icons ).houseImage;
        sprites.addElement(prop);
        prop = new ImageLabel(290, 265, 0, 0, 0, 0);
        prop.image = (Fonts.icons ).treeImage;
        sprites.addElement(prop);
        prop = new ImageLabel(39, 281, 0, 0, 0, 0);
        prop.image = (Fonts.icons ).signImage;
        sprites.addElement(prop);
        break;
      }
      case 28:
        return;
      case 30:
      case 31:
      case 33:
        clearBackTiles();
        for (b = 31; b <= 41; b++)
          mapTiles[b - 31] = Assets.loadImage(b); 
        // One column is left out of mapColumns; a row of 21 entries gives 20 columns and a
        // mapPixelWidth of 20 << 6 = 1280.
        tileMap = StageBuilder.frameIndexes;
        mapColumns = tileMap[0].length - 1;
        mapPixelWidth = mapColumns << 6;
        mapReady = true;
        return;
      case 32:
        clearBackTiles();
        // Stage 32 needs one more tile image than the 11 slots made by cinitclone, so the array is
        // replaced and stays 12 long afterwards.
        mapTiles = new Image[12];
        for (b = 31; b <= 42; b++)
          mapTiles[b - 31] = Assets.loadImage(b); 
        tileMap = StageBuilder.colorIndexes;
        mapColumns = tileMap[0].length - 1;
        mapPixelWidth = mapColumns << 6;
        mapReady = true;
        StageBuilder.populateStage();
        return;
      default:
        return;
    } 
    // Reached only by stages 2 and 27, which break out of the switch instead of returning.
    backReady = true;
  }
  
  // first image number of the nine background tiles used by a stage
  private static int getTileOffset(int paramInt) {
    switch (paramInt) {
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
   * Expects an Object[2] holding a name and the image bytes. The name is compared without regard
   * to case, first with the nine backdrop tile names and then with each prop label. The first
   * match is decoded, shown and written to the record store under its trimmed name. Any other
   * shape of input, or a name that matches nothing, is ignored.
   */
  public static void onImageLoaded(Object paramObject) {
    if (paramObject != null && ((Object[])paramObject).length == 2) {
      String str1 = ((Object[])paramObject)[0].toString();
      byte[] arrayOfByte = (byte[])((Object[])paramObject)[1];
      // With prefix P on stage 28 the offset is 9, so the names tried are P,9.png through
      // P,17.png.
      int i = getTileOffset(stage);
      for (byte b = 0; b < 9; b++) {
        String tileName = bgPrefix + "," + (b + i) + ".png";
        if (str1.toLowerCase().equals(tileName.toLowerCase())) {
          backTiles[b] = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
          RecordStorage.writeImage(trimPath(tileName), arrayOfByte);
          return;
        } 
      } 
      for (byte b1 = 0; b1 < sprites.size(); b1++) {
        ImageLabel prop = (ImageLabel)sprites.elementAt(b1);
        String str2 = (prop ).label;
        if (str2.toLowerCase().equals(str1.toLowerCase())) {
          (prop ).image = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
          RecordStorage.writeImage(trimPath((prop ).label), arrayOfByte);
          return;
        } 
      } 
    } 
  }
  
  /**
   * Registers a DispatchCommand for the path before the request is sent, then asks the server for
   * the file in the local player's name.
   */
  private static void requestImage(String paramString) {
    ServerConfig.connect();
    NetworkManager.getInstance().registerCallback(paramString, new DispatchCommand());
    NetworkManager.getInstance().sendRequest(Session.player.id, paramString);
  }
  
  // record store keys keep only the last 20 characters of a path
  private static String trimPath(String paramString) {
    int i = paramString.length();
    if (i <= 20)
      return paramString; 
    return paramString.substring(i - 20);
  }
  
  /**
   * Installs the backdrop prefix and prop list for a stage, then resolves the images. A
   * non-built-in prefix loads its nine tiles from the record store and requests each one that is
   * missing. Each prop label that is a built-in path gets a bundled icon (null for the default
   * prefix itself); any other label is read from the record store or requested, and keeps its
   * current image until a reply arrives.
   */
  public static void setupStage(byte paramByte, String paramString, Vector paramVector) {
    // Counted before the farm house may be appended, so the loop below never visits that added
    // house, which already has its icon.
    int i = paramVector.size();
    bgPrefix = paramString;
    sprites = paramVector;
    if (paramByte == 27) {
      // the farm house must always be present
      boolean bool = false;
      int j = sprites.size();
      while (--j >= 0) {
        if (((ImageLabel)sprites.elementAt(j)).kind == 1) {
          bool = true;
          break;
        } 
      } 
      if (!bool) {
        ImageLabel prop = new ImageLabel(82, 96, 0, 0, 0, 0);
        (prop ).kind = 1;
        (prop ).image = (Fonts.icons ).houseImage;
        sprites.addElement(prop);
      } 
    } 
    if (!isBackgroundPath(bgPrefix)) {
      int b = getTileOffset(paramByte);
      for (byte b1 = 0; b1 < 9; b1++) {
        paramString = bgPrefix + "," + (b1 + b) + ".png";
        Image image;
        if ((image = RecordStorage.readImage(trimPath(paramString))) == null) {
          requestImage(paramString);
        } else {
          try {
            backTiles[b1] = image;
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } 
      } 
    } 
    for (int b2 = 0; b2 < i; b2++) {
      Image image;
      ImageLabel prop = (ImageLabel)sprites.elementAt(b2);
      if (isBackgroundPath((prop ).label)) {
        paramString = (prop ).label;
        if (paramString.toLowerCase().equals(bgPaths[1].toLowerCase())) {
          image = (Fonts.icons ).houseImage;
        } else if (paramString.toLowerCase().equals(bgPaths[2].toLowerCase())) {
          image = (Fonts.icons ).signImage;
        } else if (paramString.toLowerCase().equals(bgPaths[3].toLowerCase())) {
          image = (Fonts.icons ).treeImage;
        } else {
          image = null;
        } 
      } else {
        image = RecordStorage.readImage(trimPath((prop ).label));
        if (image == null) {
          requestImage((prop ).label);
          // The prop keeps whatever image it had; onImageLoaded sets it when the reply arrives.
          continue;
        } 
      } 
      (prop ).image = image;
    } 
    // Assigned only after both loops, while onImageLoaded takes its tile offset from stage.
    stage = paramByte;
  }
  
  /**
   * Case-insensitive test for membership in bgPaths.
   */
  private static boolean isBackgroundPath(String paramString) {
    int i = bgPaths.length;
    for (byte b = 0; b < i; b++) {
      if (bgPaths[b].toLowerCase().equals(paramString.toLowerCase()))
        return true; 
    } 
    return false;
  }
  
  public static void setViewOffset(int paramInt1, int paramInt2) {
    viewX = paramInt1;
    viewY = paramInt2;
  }
  
  /**
   * Draws the visible part of the tile strip, 64-pixel columns and five rows. With viewX = -200
   * and a width of 240, the shift is -200 % 64 = -8 (Java keeps the sign), the first column is 200
   * >> 6 = 3 and 240/64 + 2 = 5 columns are drawn, so column 3 starts at 192 - 200 = -8. The count
   * is clipped so the last column drawn stays below mapColumns.
   */
  public static void drawTiles() {
    if (!mapReady)
      return; 
    Display2.graphics.translate(viewX % 64, viewY);
    int i = -viewX;
    int j = (Display2.width >> 6) + 2;
    int k = i >> 6;
    if (k + j > mapColumns)
      j = mapColumns - k; 
    i = 0;
    while (i < 5) {
      byte b = 0;
      while (b < j) {
        Display2.graphics.drawImage(mapTiles[tileMap[i][b + k]], b << 6, i << 6, 0);
        b++;
      } 
      i++;
    } 
    // Undoes the partial shift, then applies the full view offset so the outline is drawn in world
    // coordinates.
    Display2.graphics.translate(-viewX % 64, -viewY);
    Display2.graphics.translate(viewX, viewY);
    tryAutoAction();
    Display2.graphics.translate(-viewX, -viewY);
  }
  
  public static void drawBackground() {
    if (!backReady)
      return; 
    Display2.graphics.translate(viewX, viewY);
    for (byte b = 0; b < 3; b++) {
      for (byte b1 = 0; b1 < 3; b1++) {
        int index = b * 3 + b1;
        // A missing tile throws inside drawImage; the exception is logged and the other tiles are
        // still drawn.
        try {
          Display2.graphics.drawImage(backTiles[index], tilePositions[index][0], tilePositions[index][1], 0);
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
    } 
    tryAutoAction();
    Display2.graphics.translate(-viewX, -viewY);
  }
  
  private static void tryAutoAction() {
    if (nearestActor != null && canInteract && (nearestActor ).interactive == 1)
      (nearestActor ).drawOutline(); 
  }
  
  /**
   * Updates every actor, from last to first, and takes as nearestActor the first one reached,
   * other than the local player, that contains the player's centre or one of four points around
   * it. The x offsets use halfHeight and the y offsets halfWidth. When the menu is enabled it then
   * picks the centre command: start when nothing is near or the actor is of kind 3, otherwise
   * exit. In compact layout exit applies only to kind 2. An actor's own action overrides either
   * choice.
   */
  public static void updateWorld() {
    long l = System.currentTimeMillis();
    Sprite sprite = null;
    Avatar avatar = Avatar.localPlayer;
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite1 = (Sprite) actors.elementAt(i);
      sprite1.update();
      if (sprite == null && sprite1 != Avatar.localPlayer && (sprite1 .contains(avatar.x, avatar.y) || sprite1.contains(avatar.x - avatar.halfHeight, avatar.y) || sprite1.contains(avatar.x + avatar.halfHeight, avatar.y) || sprite1.contains(avatar.x, avatar.y - avatar.halfWidth) || sprite1.contains(avatar.x, avatar.y + avatar.halfWidth)))
        sprite = sprite1; 
    } 
    nearestActor = sprite;
    Command2 command2 = null;
    if (MainMenu.enabled) {
      if (nearestActor == null || (nearestActor ).kind == 3) {
        command2 = MainMenu.startCommand;
      } else if (MenuData.compactLayout) {
        if ((nearestActor ).kind == 2)
          command2 = MainMenu.exitCommand; 
      } else {
        command2 = MainMenu.exitCommand;
      } 
      if (nearestActor != null && (nearestActor ).action != null)
        command2 = (nearestActor ).action; 
    } 
    if (!MainMenu.inGame)
      ((NavigableScreen)Display2.current).centerCommand = command2; 
    // Walked backwards so removing index i does not skip entries. A break falls through to
    // finishEffect and removal; a continue keeps the effect for a later frame.
    i = effects.size();
    while (--i >= 0) {
      StateHolder stateHolder = (StateHolder)effects.elementAt(i);
      switch ((stateHolder ).x) {
        case 1:
          if (l - (stateHolder ).timestamp > 3000L) {
            (stateHolder ).first.visible = true;
            (stateHolder ).second.visible = true;
            (stateHolder ).first.sendEmote(1, false);
            (stateHolder ).second.sendEmote(5, false);
            break;
          } 
          continue;
        case 2:
          if (l - (stateHolder ).timestamp > 2000L) {
            if ((stateHolder ).flags == 1) {
              (stateHolder ).first.sendEmote(6, false);
              (stateHolder ).second.sendEmote(6, false);
            } else {
              (stateHolder ).first.sendEmote(7, false);
            } 
            break;
          } 
          continue;
        default:
          continue;
      } 
      finishEffect(stateHolder);
      effects.removeElementAt(i);
    } 
  }
  
  /**
   * Undoes the lock set by startInteraction, but only when the local player took part.
   */
  private static void finishEffect(StateHolder paramStateHolder) {
    if ((paramStateHolder ).first == Avatar.localPlayer || (paramStateHolder ).second == Avatar.localPlayer) {
      canInteract = true;
      MainMenu.enabled = true;
    } 
  }
  
  /**
   * After the sort, larger centerY values sit at lower indexes, and drawing runs from the end, so
   * actors lower on the screen are painted last and on top. Values 30, 80, 50 become 80, 50, 30
   * and are drawn in the order 30, 50, 80. Actors of kind 0 are never drawn.
   */
  public static void paintWorld() {
    int i;
    try {
      // order actors by their vertical position before drawing
      i = actors.size();
      while (--i >= 0) {
        int b = i;
        while (--b >= 0) {
          Sprite sprite = (Sprite)actors.elementAt(i );
          Sprite sprite1 = (Sprite)actors.elementAt(b );
          if (sprite.centerY > sprite1.centerY) {
            actors.setElementAt(sprite1, i);
            actors.setElementAt(sprite, b);
          } 
        } 
      } 
    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {}
    Display2.graphics.translate(viewX, viewY);
    for (i = actors.size(); --i >= 0;) {
      try {
        Sprite sprite = (Sprite)actors.elementAt(i);
        if ((sprite ).kind != 0)
          sprite.drawImage(); 
      } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {}
    } 
    i = effects.size();
    while (--i >= 0) {
      StateHolder stateHolder = (StateHolder)effects.elementAt(i);
      if ((stateHolder ).x == 1) {
        // Alternates between two portrait frames every four display frames: frames 0 to 3 use
        // image 0 and frames 4 to 7 use image 1.
        int n = (Display2.frame >> 2) % 2;
        // Anchor 33 is HCENTER | BOTTOM, so y and count give the bottom centre of the marker.
        Display2.graphics.drawImage(Avatar.portraitImages[0][n], (stateHolder ).y, (stateHolder ).count, 33);
      } 
    } 
    Display2.graphics.translate(-viewX, -viewY);
  }
  
  public static void paintSprites() {
    Display2.graphics.translate(viewX, viewY);
    for (int i = sprites.size(); --i >= 0;) {
      ImageLabel prop = (ImageLabel)sprites.elementAt(i);
      // Props whose image is still being downloaded are skipped.
      if ((prop ).image != null)
        Display2.graphics.drawImage((prop ).image, (prop ).x, (prop ).y, 33); 
    } 
    Display2.graphics.translate(-viewX, -viewY);
  }
  
  /**
   * On stage 29 two fixed rectangles block movement. On any stage, every actor whose kind is not 1
   * blocks the points it contains, so avatars of kind 1 never block.
   */
  public static boolean isBlocked(int paramInt1, int paramInt2) {
    if (stage == 29 && (leftBlocker.contains(paramInt1, paramInt2) || rightBlocker.contains(paramInt1, paramInt2)))
      return true; 
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i );
      if ((sprite ).kind != 1 && (sprite ).contains(paramInt1, paramInt2))
        return true; 
    } 
    return false;
  }
  
  // walks from the given point towards (160, 160) looking for a free spot
  public static int[] findFreeSpot(int paramInt1, int paramInt2) {
    int k;
    // Integer steps of a tenth of the distance. From (60, 200) the steps are 10 and -4, so the
    // points tried are (70, 196), (80, 192) and on to (150, 164). From closer than 10 pixels a
    // step is 0 and the same point is tried each time.
    int b = (160 - paramInt1) / 10;
    int j = (160 - paramInt2) / 10;
    int i = 1;
    while (i < 10) {
      k = paramInt1 + b * i;
      int m = paramInt2 + j * i;
      if (!isBlocked(k, m))
        return new int[] { k, m }; 
      i++;
    } 
    return new int[] { 160, 160 };
  }
  
  /**
   * Searches from the end for a kind-2 actor with the same kind value as the new item and puts the
   * new item in its slot; if none is found the item is appended.
   */
  public static void addOrReplaceItem(Item paramItem) {
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i );
      if ((sprite ).kind == 2) {
        Item item = (Item) sprite;
        if ((item ).kind == paramItem.kind) {
          actors.setElementAt(paramItem, i);
          return;
        } 
      } 
    } 
    actors.addElement(paramItem);
  }
  
  /**
   * Shows paramItem in place of the matching item, or appends it, and remembers what it replaced.
   * A previous selection is undone first, so only one replaced item is held at a time.
   */
  public static void selectItem(Item paramItem) {
    if (draggedItem != null)
      deselectItem(); 
    draggedItem = paramItem;
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i );
      if ((sprite ).kind == 2) {
        Item item = (Item) sprite;
        if ((item ).kind == paramItem.kind) {
          savedItem = item;
          actors.setElementAt(paramItem, i);
          return;
        } 
      } 
    } 
    savedItem = null;
    actors.addElement(paramItem);
  }
  
  /**
   * Matches by the selected item's kind, then restores savedItem or removes the appended preview.
   * If no matching actor is found, draggedItem stays set.
   */
  public static void deselectItem() {
    if (draggedItem == null)
      return; 
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i );
      if ((sprite ).kind == 2) {
        Item item = (Item) sprite;
        if ((item ).kind == draggedItem.kind) {
          if (savedItem != null) {
            actors.setElementAt(savedItem, i);
          } else {
            actors.removeElementAt(i);
          } 
          draggedItem = null;
          return;
        } 
      } 
    } 
  }
  
  public static void clearActors() {
    actors.removeAllElements();
    // Reset together with the actor list, so StageBuilder knows the stage content is gone.
    StageBuilder.loaded = false;
  }
  
  public static Avatar findActorById(int paramInt) {
    if (MenuData.compactLayout)
      return MenuData.findPlayerById(paramInt); 
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i );
      if ((sprite ).kind == 1 && ((Avatar) sprite).playerId == paramInt)
        return (Avatar) sprite; 
    } 
    return null;
  }
  
  /**
   * Rebuilds the actor list with just the local player at a random height: x 60 facing 1 when
   * MathUtil.random(100) exceeds 35, otherwise x 255 facing -1. true keeps that position inside
   * addActor.
   */
  public static void spawnRandomActor() {
    clearActors();
    Avatar avatar = new Avatar(Session.player.id, 0);
    (avatar ).itemStyle = Session.player.gender;
    (avatar ).y = 125 + MathUtil.random(90);
    if (MathUtil.random(100) > 35) {
      (avatar ).x = 60;
      (avatar ).facing = 1;
    } else {
      (avatar ).x = 255;
      (avatar ).facing = -1;
    } 
    avatar.placeRandomNode();
    addActor(avatar, true);
    PacketSender.sendRequest(Session.player.id);
  }
  
  /**
   * A second avatar with the same playerId is never added; for type 0 the existing avatar takes
   * the new position and facing instead. When paramBoolean is false the position is randomised:
   * inside a fixed area on stage 29, or for type 0 on other stages. The avatar is then snapped to
   * walkable ground and announced as a one-point path before it is listed.
   */
  public static void addActor(Avatar paramAvatar, boolean paramBoolean) {
    if (MenuData.compactLayout) {
      MenuData.spawnPlayer(paramAvatar);
      return;
    } 
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i);
      if ((sprite ).kind == 1 && ((Avatar) sprite).playerId == paramAvatar.playerId) {
        if (paramAvatar.type == 0) {
          Avatar existing = (Avatar) sprite;
          (existing ).x = paramAvatar.x;
          (existing ).y = paramAvatar.y;
          (existing ).facing = paramAvatar.facing;
        } 
        return;
      } 
    } 
    if (!paramBoolean)
      if (stage == 29) {
        (paramAvatar ).x = 70 + MathUtil.random(180);
        (paramAvatar ).y = 175 + MathUtil.random(40);
        (paramAvatar ).facing = (MathUtil.random(100) > 50) ? 1 : -1;
      } else if (paramAvatar.type == 0) {
        (paramAvatar ).x = 120 + MathUtil.random(400);
        (paramAvatar ).y = 120 + MathUtil.random(60);
        (paramAvatar ).facing = (MathUtil.random(100) > 50) ? 1 : -1;
      }  
    paramAvatar.snapToWalkable();
    short[][] arrayOfShort = new short[1][2];
    arrayOfShort[0][0] = (short)paramAvatar.x;
    arrayOfShort[0][1] = (short)paramAvatar.y;
    Navigator.sendPath(Session.roomId, paramAvatar.playerId, (byte)paramAvatar.facing, 1, arrayOfShort);
    actors.addElement(paramAvatar);
    paramAvatar.visible = true;
    // The local player's arrival sets the local avatar and enables the menu.
    if (paramAvatar.playerId == Session.player.id) {
      Avatar.setLocalPlayer(paramAvatar);
      if (MainMenu.backScreen != null)
        MainMenu.setGameMode(false);
      MainMenu.enabled = true;
    } 
    if (paramAvatar.playerId == Session.roomOwnerId)
      Session.roomOwner = paramAvatar; 
  }
  
  /**
   * Does not stop at the first match, so every avatar with the id is removed; walking backwards
   * keeps the indexes valid.
   */
  public static void removeActor(int paramInt) {
    if (MenuData.compactLayout) {
      MenuData.removePlayer(paramInt);
      return;
    } 
    int i = actors.size();
    while (--i >= 0) {
      Sprite sprite = (Sprite)actors.elementAt(i);
      if ((sprite ).kind == 1 && ((Avatar) sprite).playerId == paramInt)
        actors.removeElementAt(i); 
    } 
  }
  
  /**
   * For each kind-2 actor the incoming item with the same id takes its slot, and the contains test
   * then decides whether index i stays. Entries of kind -1 become avatars, and any other item not
   * already listed is appended. Stages 30 to 33 are repopulated afterwards.
   */
  public static void syncItems(Vector paramVector) {
    int i = actors.size();
    while (--i >= 0) {
      if (((Sprite)actors.elementAt(i)).kind == 2) {
        Item item = (Item)actors.elementAt(i);
        int k = paramVector.size();
        while (--k >= 0) {
          Item other;
          if (((Sprite)paramVector.elementAt(k)).kind == 2 && (other = (Item)paramVector.elementAt(k)).id == item.id) {
            actors.setElementAt(other, i);
            break;
          } 
        } 
        if (!paramVector.contains(item))
          actors.removeElementAt(i); 
      } 
    } 
    int k = paramVector.size();
    while (--k >= 0) {
      Item item = (Item)paramVector.elementAt(k);
      if (item.kind == -1) {
        // entries without a slot stand for non-player characters
        int type = 2;
        // Id -10002 gives type 1, id -10003 gives type 3 on waypoint map 1, and every other id
        // gives type 2.
        if (item.id == -10002) {
          type = 1;
        } else if (item.id == -10003) {
          type = 3;
        } 
        Avatar avatar = new Avatar(item.id, type);
        avatar.name = item.name;
        avatar.colorIndex = item.flags;
        avatar.nodeIndex = MathUtil.random(Avatar.waypoints.length);
        if (type == 3)
          avatar.mapIndex = 1; 
        // Starts within about 10 pixels of the chosen waypoint; a waypoint at x 100 gives 90 +
        // MathUtil.random(20). The target is set to the same point.
        avatar.x = avatar.targetX = Avatar.waypoints[avatar.mapIndex][avatar.nodeIndex][0] - 10 + MathUtil.random(20);
        avatar.y = avatar.targetY = Avatar.waypoints[avatar.mapIndex][avatar.nodeIndex][1] - 10 + MathUtil.random(20);
        addActor(avatar, false);
        continue;
      } 
      if (!actors.contains(item))
        actors.addElement(item); 
    } 
    if (stage == 30 || stage == 31 || stage == 32 || stage == 33)
      StageBuilder.populateStage(); 
  }
  
  public static void resetRefs() {
    selectedPlayer = null;
    pendingItem = null;
    nearestActor = null;
    draggedItem = null;
    savedItem = null;
  }
  
  /**
   * Queues a timed effect for updateWorld. Type 1 hides both avatars and records the point where
   * paintWorld draws the marker. Type 2 turns the first avatar toward the second and plays emote
   * 4, and the second answers only when paramByte is 1. Involving the local player locks the menu
   * and interaction until finishEffect runs.
   */
  public static void startInteraction(int paramInt1, int paramInt2, int paramInt3, Avatar paramAvatar1, Avatar paramAvatar2, byte paramByte) {
    StateHolder stateHolder = new StateHolder();
    (stateHolder ).x = paramInt1;
    (stateHolder ).timestamp = System.currentTimeMillis();
    (stateHolder ).first = paramAvatar1;
    (stateHolder ).second = paramAvatar2;
    (stateHolder ).flags = paramByte;
    if (paramAvatar1.isLocalPlayer || paramAvatar2.isLocalPlayer) {
      canInteract = false;
      MainMenu.enabled = false;
    } 
    switch (paramInt1) {
      case 1:
        (stateHolder ).y = paramInt2;
        (stateHolder ).count = paramInt3;
        paramAvatar1.visible = false;
        paramAvatar2.visible = false;
        break;
      case 2:
        paramAvatar1.faceToward(paramAvatar2.x);
        paramAvatar1.sendEmote(4, false);
        if (paramByte == 1) {
          paramAvatar2.faceToward(paramAvatar1.x);
          paramAvatar2.sendEmote(4, false);
        } 
        break;
      default:
        break;
    } 
    effects.addElement(stateHolder);
  }
  
  public static void configureScreen(NavigableScreen paramNavigableScreen) {
    (paramNavigableScreen ).needsRedraw = true;
    (paramNavigableScreen ).theme = Fonts.hudFont;
  }
  
  public static void drawClearBackground() {
    // Fills the screen with black only when AppMidlet.drawBounds is set.
    if (AppMidlet.drawBounds) {
      Display2.graphics.setColor(0);
      Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    } 
  }
  
  public static void resetStage() {
    clearBackTiles();
    clearMapTiles();
    clearActors();
  }
  
  private static void clearBackTiles() {
    // Lowered first so that drawBackground stops using the slots being cleared.
    backReady = false;
    for (byte b = 0; b < 9; b++)
      backTiles[b] = null; 
  }
  
  /**
   * Clears every slot the array holds, which is 12 after stage 32 was loaded.
   */
  private static void clearMapTiles() {
    mapReady = false;
    for (byte b = 0; b < mapTiles.length; b++)
      mapTiles[b] = null; 
  }
  
  /**
   * On stages 30, 31 and 33 only values 30 to 235 inclusive count as free; every other stage
   * reports nothing blocked.
   */
  public static boolean isBlockedTile(int paramInt) {
    switch (stage) {
      case 30:
      case 31:
      case 33:
        if (paramInt >= 30 && paramInt <= 235)
          return false; 
        return true;
      default:
        return false;
    } 
  }
  
  /**
   * Sends only when the room id is negative and its ten-thousands part equals paramInt1. For
   * roomId -50003 that part is -5, because integer division truncates toward zero. The avatar must
   * also be found. The last byte is 1 when the avatar's y falls outside the free band of
   * isBlockedTile. Nothing is sent in compact layout.
   */
  public static void sendHarvestRequest(int paramInt1, int paramInt2) {
    Avatar avatar;
    if (Session.roomId < 0 && Session.roomId / 10000 == paramInt1 && (avatar = findActorById(paramInt2)) != null) {
      byte b = 0;
      if (isBlockedTile((avatar ).y))
        b = 1; 
      if (!MenuData.compactLayout) {
        ByteWriter byteWriter = new ByteWriter(108);
        try {
          (byteWriter.getOutput()).writeByte(9);
          (byteWriter.getOutput()).writeByte(101);
          (byteWriter.getOutput()).writeInt(paramInt1);
          (byteWriter.getOutput()).writeInt(paramInt2);
          (byteWriter.getOutput()).writeByte(b);
        } catch (Exception exception) {}
        Connection.connection.send(byteWriter);
        byteWriter.close();
      } 
    } 
  }
  
  /**
   * Builds the initial state; the static block runs it at class load. offsetX and offsetY hold how
   * far the screen falls short of 320 pixels, so a width of 240 gives 80, and a screen 320 or
   * wider gives 0.
   */
  public static void cinitclone() {
    bgPaths = new String[] { 
        "data,gofarm,bg,default", "data,gofarm,bg,default,1house.png", "data,gofarm,bg,default,farmsign.png", "data,gofarm,bg,default,tree_coconut.png" };
    tilePositions = new short[][] { 
        { 0, 0 }, { 107, 0 }, { 213, 0 }, { 0, 107 }, { 107, 107 }, { 213, 107 }, { 0, 213 }, { 107, 213 }, { 213, 213 } };
    backTiles = new Image[9];
    mapTiles = new Image[11];
    sprites = new Vector();
    actors = new Vector();
    // The two blocking rectangles that isBlocked uses on stage 29.
    leftBlocker = new Sprite((byte)0, 0, 0, -110, 45, 220, 110, null);
    rightBlocker = new Sprite((byte)0, 0, 0, 210, 45, 220, 110, null);
    canInteract = true;
    effects = new Vector();
    backReady = false;
    mapReady = false;
    offsetX = (Display2.width < 320) ? (320 - Display2.width) : 0;
    offsetY = (Display2.height < 320) ? (320 - Display2.height) : 0;
  }
  
  /**
   * Drops every reference and resets the flags; cinitclone must run again before any method that
   * uses the collections.
   */
  public static void clears() {
    tileMap = null;
    mapPixelWidth = 0;
    mapColumns = 0;
    bgPaths = null;
    tilePositions = null;
    bgPrefix = null;
    backTiles = null;
    mapTiles = null;
    sprites = null;
    actors = null;
    stage = 0;
    viewX = 0;
    viewY = 0;
    leftBlocker = null;
    rightBlocker = null;
    selectedPlayer = null;
    pendingItem = null;
    nearestActor = null;
    canInteract = false;
    draggedItem = null;
    savedItem = null;
    effects = null;
    backReady = false;
    mapReady = false;
    offsetX = 0;
    offsetY = 0;
  }
  
  static  {
    // The class registers with Static before its fields are built.
    Static.regClass(28);
    cinitclone();
  }
}
