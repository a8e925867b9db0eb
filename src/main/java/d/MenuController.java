/*
 * Turns the world view's selection and key input into a four-button pop-up menu and into avatar
 * movement, and turns the chosen command into network messages, screen changes or flag updates.
 * initCommands builds the shared Command2 objects, all routed to one singleton whose handle method
 * switches on the command id. A menu-building case fills the buttons, lays them out, then calls
 * setMenuActive(true), which rewires the screen's soft keys; each action case ends with
 * setMenuActive(false), which restores the saved soft keys and drops the world selection. The
 * static initializer allocates the arrays, so initCommands may run only while they exist, and the
 * screen field must be set before any menu opens.
 */
package d;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuController  implements Callback {
   
  /**
   * Creates the singleton and every command, each with an id that handle switches on. It writes
   * into the icons and buttons arrays, so cinitclone must have run since the last clears.
   */
  public static void initCommands() {
    
    instance = new MenuController();
    
    profileCommand    = new Command2( 8,  StringTable.get( 76 ), instance );
    optionsCommand    = new Command2( 9,  StringTable.get( 249 ), instance );
    continueCommand   = new Command2( 19, StringTable.get( 183 ), instance );
    exitCommand       = new Command2( 11, StringTable.get( 246 ), instance );
    helpCommand       = new Command2( 32, StringTable.get( 176 ), instance );
    shopCommand       = new Command2( 33, StringTable.get( 518 ), instance );
    // Drops the last two characters of string 310 for the label, so that string must be at least
    // two characters long.
    saveCommand       = new Command2( 40, StringTable.get( 310 ).substring(0, StringTable.get( 310 ).length()-2 ), instance );
    
    prevPageCommand   = new Command2( 15, StringTable.get( 63 ), instance );
    nextPageCommand   = new Command2( 16, StringTable.get( 63 ), instance );
    logoutCommand     = new Command2( 17, StringTable.get( 521 ), instance );
    inventoryCommand  = new Command2( 13, StringTable.get( 54 ), instance );
    
    attackCommand  = new Command2( 25, StringTable.get( 304 ), instance );
    defendCommand  = new Command2( 26, StringTable.get( 305 ), instance );
    fleeCommand    = new Command2( 27, StringTable.get( 36 ), instance );
    useItemCommand = new Command2( 28, StringTable.get( 306 ), instance );
    
    slot0Command   = new Command2( 34, StringTable.get( 46 ), instance );
    slot1Command   = new Command2( 35, StringTable.get( 502 ), instance );
    slot2Command   = new Command2( 36, StringTable.get( 503 ), instance );
    slot3Command   = new Command2( 37, StringTable.get( 500 ), instance );
    mapCommand     = new Command2( 14, StringTable.get( 70 ), instance );
    
    craftCommand   = new Command2( 12, StringTable.get( 248 ), instance );
    
    tradeCommand   = new Command2( 38, StringTable.get( 504 ), instance );
    questCommand   = new Command2( 39, StringTable.get( 505 ), instance );
    rankCommand    = new Command2( 41, StringTable.get( 520 ), instance );
    
    backCommand    = new Command2( 22, StringTable.get( 10 ), instance );
    
    newGameCommand = new Command2( 6,  StringTable.get( 247 ), instance );
    
    ImageLoader.preload( "/profile.dat" );
    
    // The icon slot order does not follow the loader indexes; the menu cases below pick icons by
    // slot, so the two must change together.
    icons[0] = ImageLoader.loadIcon( 5 );
    icons[1] = ImageLoader.loadIcon( 4 );
    icons[2] = ImageLoader.loadIcon( 8 );
    icons[3] = ImageLoader.loadIcon( 11 );
    icons[4] = ImageLoader.loadIcon( 12 );
    icons[5] = ImageLoader.loadIcon( 9 );
    
    icons[6] = ImageLoader.loadIcon( 16 );
    icons[7] = ImageLoader.loadIcon( 15 );
    icons[8] = ImageLoader.loadIcon( 6 );
    icons[9] = ImageLoader.loadIcon( 14 );
    
    icons[10] = ImageLoader.loadIcon( 7 );
    
    icons[11] = ImageLoader.loadIcon( 10 );
    icons[12] = ImageLoader.loadIcon( 13 );
    
    // Exactly four buttons exist; every menu case and key mapping assumes slots 0 to 3.
    for (int i = 0;i < 4;i++)
      buttons[i] = new AnimatedSprite();
  }
  
  /**
   * Opening puts a close command (id 7) on the middle soft key and clears the left key. Closing
   * restores the saved commands and clears both the focused actor and the selected item, so
   * callers must read those before closing.
   */
  public static void setMenuActive( final boolean active ){
    
    MenuController.menuActive = active;
    
    if (active) {
      ((Screen)screen).middleCommand = new Command2( 7, StringTable.get( 46 ), instance );
      screen.leftCommand = null;
    } else {
      
      ((Screen)screen).middleCommand = savedHomeCommand;
      screen.leftCommand = savedBackCommand;
      WorldScene.focusActor = null;
      WorldScene.selectedItem = null;
    }
    
    for (int i = 0;i < 4;i++){
      
      buttons[i].moveState = (byte)(active ? 1 : 0);
      buttons[i].selected = false;
    }
    
    // Slot 2 gets focus when visible, otherwise slot 0. If slot 0 is hidden too, selectSlot
    // returns early and nothing stays selected.
    if (buttons[2].visible)
      selectSlot( (byte)2 );
    
    else selectSlot( (byte)0 );
  }
  
  /**
   * Hidden slots are ignored, so pressing toward an empty slot keeps the current choice. Otherwise
   * the chosen button's command becomes the right soft key.
   */
  private static void selectSlot( final int index ){
    
    if (!buttons[index].visible)
      return;
    
    for (int i = 0;i < 4;i++) {
      
      buttons[i].selected = false;
    }
    
    ((Screen)screen).rightCommand = buttons[index].item;
    
    buttons[index].selected = true;
  }
  
  // key codes -1..-4 are up, down, left and right; state 0 means pressed
  public static void handleKey( int state, int action ){
    
    // In menu mode only presses count: up picks slot 0, right slot 1, down slot 2, left slot 3.
    if (menuActive) { // menu select
      
      if (state != 0)
        return;
      
      switch (action){
        
        case -4 :
          selectSlot( 1 );
          return;
          
        case -3 :
          selectSlot( 3 );
          return;
          
        case -2 :
          selectSlot( 2 );
          return;
          
        case -1 :
          selectSlot( 0 );
          break;
          
        default :
          break;
      }
      
      return;
    }
    
    // Outside the menu, a press sets the held flag for the direction and any other state clears
    // it; updateKeys reads these flags.
    switch (action){
      case -4 :
        keyStates[rightKey] = (state == 0);
        return;
        
      case -3 :
        keyStates[leftKey] = (state == 0);
        return;
        
      case -2 :
        keyStates[downKey] = (state == 0);
        return;
        
      case -1 :
        keyStates[upKey] = (state == 0);
        break;
        
      default :
        break;
    }
  }
  
  /**
   * Only draws; nothing here moves. Buttons are anchored above the selected item when there is
   * one, otherwise above the player's avatar, then shifted by the view offset.
   */
  public static void updateCursor(){
    
    // process menu
    if (menuActive){
      
      int x, y;
      
      if (WorldScene.selectedItem != null){
        x = WorldScene.selectedItem.x;
        y = WorldScene.selectedItem.y - WorldScene.selectedItem.halfHeight;
        
      } else {
        x = Avatar.current.x;
        y = Avatar.current.y - Avatar.halfScreenHeight;
      }
      
      for (int i = 0;i < 4;i++)
        if (buttons[i].visible)
          buttons[i].draw(  x + WorldScene.viewX,
                y + WorldScene.viewY  );
      
    }
  }
  
  /**
   * Runs once per tick. An active handler takes all input, so the avatar does not move while one
   * is set.
   */
  public static void updateKeys(){
    
    if (!keysEnabled)
      return;
    
    // an active handler takes the input instead of the avatar
    if (activeHandler != null) {
      activeHandler.handleInput();
      return;
    }
    
    // For each held direction, the straight step is tried first, then two diagonal steps; && stops
    // at the first that succeeds. With up held and (0,-4) blocked, (-4,-2) is tried, then (4,-2).
    // Directions are checked separately, so up and left held together can each move once per tick.
    if ( keyStates[upKey] &&
      !Avatar.current.tryMoveTo( 0, -4, 0 ) &&
      !Avatar.current.tryMoveTo( -4, -2, -1 ) )
      Avatar.current.tryMoveTo( 4, -2, 1 );
    
    if ( keyStates[downKey] &&
      !Avatar.current.tryMoveTo( 0, 4, 0 ) &&
      !Avatar.current.tryMoveTo( -4, 2, -1 ) )
      Avatar.current.tryMoveTo( 4, 2, 1 );
    
    if ( keyStates[leftKey] &&
      !Avatar.current.tryMoveTo( -4, 0, -1 ) &&
      !Avatar.current.tryMoveTo( -4, -2, 0 ) )
      Avatar.current.tryMoveTo( -4, 2, 0 );
    
    if ( keyStates[rightKey] &&
      !Avatar.current.tryMoveTo( 4, 0, 1 ) &&
      !Avatar.current.tryMoveTo( 4, -2, 0 ) )
      Avatar.current.tryMoveTo( 4, 2, 0 );
    
  }
  
  /**
   * Undoes selectEntry: choice -1 with ready false means nothing is chosen.
   */
  public static void clearSelection(){
    
    AppConfig.farmInfo.ready = false;
    AppConfig.farmInfo.choice = -1;
  }
  
  /**
   * Every command built in this class names this instance, so each menu click lands here.
   * Menu-building cases return with the menu open; action cases close it.
   */
  public final void handle( final Object param ) {
    
    // The parameter must be an Object[] whose first element is the Command2 that fired.
    final Command2 command = (Command2) ( (Object[]) param )[0];
    
    switch (command.id){
      
      // main menu
      case 6 : {
        
        // Id 6 opens the top menu with continue, options, save and help.
        buttons[0].setIconItem( icons[3], continueCommand );
        buttons[1].setIconItem( icons[1], optionsCommand );
        buttons[2].setIconItem( icons[12], saveCommand );
        buttons[3].setIconItem( icons[10], helpCommand );
        
        AnimatedSprite.applyLayout( buttons, 0 );
        
        setMenuActive(true);
        return;
      }
      
      // The close command created by setMenuActive(true); it clears the actor highlight before the
      // menu closes.
      case 7 : {
        
        if (WorldScene.focusActor != null)
          WorldScene.focusActor.setSelected( false );
        
        setMenuActive( false );
        return;
      }
      
      case 8 : {
        
        new MainScreen().open( 0, true );
        
        setMenuActive( false );
        return;
      }
      
      case 9 : {
        
        Rect.clear();
        
        BaseScreen.setDirty( true );
        
        setMenuActive( false );
        return;
      }
      
      // Enters profile mode only when the current screen's title is "PROFILE_SCREEN"; anywhere
      // else it shows a message and leaves the menu open.
      case 10 : {
        
        if (((Screen)GameCanvas.current).title.equals( "PROFILE_SCREEN" )) {
          
          profileMode = true;
          
          Dispatcher.refreshList();
          
          Rect.cancel();
          
          BaseScreen.setDirty( true );
          
          setMenuActive(false);
          return;
        }
        
        final String msg = StringTable.get( 543 );
        
        BaseScreen.showDialog( msg, false );
        
        return;
      }
      
      case 11 : {
        
        new InboxScreen().open( 1, true );
        
        setMenuActive( false );
        return;
      }
      
      case 12 : {
        
        if (WorldScene.focusActor != null) {
          
          final int idk = WorldScene.focusActor.playerId;
          
          // Message 108 with op 9 is shared by all the network cases here; the sub-op selects the
          // request (7 here, 14, 15, 19, 20, and 6 for chat). A write failure is swallowed and the
          // message is still sent.
          final Message msg2 = new Message( 108 );
          try {
            msg2.output().writeByte( 9 ); //op
            msg2.output().writeByte( 7 ); //sub-op
            msg2.output().writeInt( idk );
          } catch (Exception e) {}
          Network2.client.send(msg2);
          msg2.close();
        }
        
        setMenuActive( false );
        return;
      }
      
      case 13 : {
        
        if (WorldScene.focusActor != null)
          Rect.sendText( WorldScene.focusActor.name );
        
        setMenuActive( false );
        return;
      }
      
      case 14 : {
        
        final String text = StringTable.get( 355 );
        BaseScreen.showDialog( text, false );
        
        setMenuActive( false );
        return;
      }
      
      case 15 : {
        
        if (WorldScene.focusActor != null) {
          
          Rect.sendValue( WorldScene.focusActor.playerId );
          
          BaseScreen.setDirty( true );
        }
        
        setMenuActive( false );
        return;
      }
      
      case 16 : {
        
        Rect.sendValue( AppConfig.farmInfo.appName );
        
        setMenuActive( false );
        return;
      }
      
      // leave farm
      case 17 : {
        
        // Needs no target, so unlike the other sends it does not depend on a focused actor.
        final Message msg = new Message( 108 );
        
        try {
          
          msg.output().writeByte( 9 );
          msg.output().writeByte( 20 );
          
        } catch (Exception e) {}
        
        Network2.client.send( msg );
        
        msg.close();
        
        setMenuActive( false );
        break;
      }
      
      case 18 : {
        
        profileMode = false;
        
        Rect.cancel();
        
        BaseScreen.setDirty( true );
        
        setMenuActive( false );
        return;
      }
      
      // Hiding all buttons first keeps slots 2 and 3 empty, since only slots 0 and 1 get commands
      // here.
      case 19 : {
        
        for (int i = 0;i < 4;i++)
          buttons[i].visible = false;
        
        buttons[0].setItem( new Command2( 10, StringTable.get( 535 ), this ) );
        buttons[1].setItem( new Command2( 18, StringTable.get( 264 ), this ) );
        
        AnimatedSprite.applyLayout( buttons, 2 );
        
        setMenuActive(true);
        return;
      }
      
      // builds the menu for the picked object
      case 22 : {
        
        // A kind of 1 means the pick is an Avatar; anything else is treated as a MapObject.
        if (WorldScene.selectedInfo.kind == 1) {
          
          // Role 0 avatars get the fixed icon menu and become the focus without being highlighted.
          if (((Avatar)WorldScene.selectedInfo).role == 0) {
            
            WorldScene.focusActor = (Avatar)WorldScene.selectedInfo;
            
            buttons[0].setIconItem( icons[4], inventoryCommand );
            buttons[1].setIconItem( icons[5], prevPageCommand );
            buttons[2].setIconItem( icons[11], shopCommand );
            buttons[3].setIconItem( icons[10], helpCommand );
            
            AnimatedSprite.applyLayout( buttons, 0 );
            
          } else {
            
            (WorldScene.focusActor = (Avatar)WorldScene.selectedInfo).setSelected( true );
            
            Avatar.current.faceTowards( WorldScene.focusActor.x );
            
            for (int i = 0;i < 4;i++)
              buttons[i].visible = false;
            
            // Each actionFlags bit shows one button; slot 1 always opens the extra actions submenu
            // (id 49).
            if ((WorldScene.focusActor.actionFlags & 1) != 0)
              buttons[0].setItem( new Command2( 42, StringTable.get( 516 ), this ) );
            
            if ((WorldScene.focusActor.actionFlags & 2) != 0)
              buttons[3].setItem( new Command2( 43, StringTable.get( 307 ), this ) );
            
            if ((WorldScene.focusActor.actionFlags & 0x40) != 0)
              buttons[2].setItem( new Command2( 48, StringTable.get( 517 ), this ) );
            
            buttons[1].setItem( new Command2( 49, StringTable.get( 518 ), this ) );
            
            AnimatedSprite.applyLayout( buttons, 2 );
          }
          
          setMenuActive(true);
          return;
        }
        
        // For objects, bit 4 shows flee, 2 defend, 1 attack and 8 use-item; cases 25 to 28 send
        // back that same bit.
        WorldScene.selectedItem = (MapObject)WorldScene.selectedInfo;
        
        for (int i = 0;i < 4;i++)
          buttons[i].visible = false;
        
        if ((WorldScene.selectedItem.actionFlags & 4) != 0)
          buttons[0].setIconItem( icons[8], fleeCommand );
        
        if ((WorldScene.selectedItem.actionFlags & 2) != 0)
          buttons[1].setIconItem( icons[7], defendCommand );
        
        if ((WorldScene.selectedItem.actionFlags & 1) != 0)
          buttons[2].setIconItem( icons[6], attackCommand );
        
        if ((WorldScene.selectedItem.actionFlags & 8) != 0)
          buttons[3].setIconItem( icons[9], useItemCommand );
        
        AnimatedSprite.applyLayout( buttons, 0 );
        
        setMenuActive(true);
        
        // Must follow setMenuActive(true), which clears the left soft key; swapping the two lines
        // would lose the details command.
        screen.leftCommand = new Command2( 29, StringTable.get( 79 ), this );
        return;
      }
      
      case 25:
        {
        
        // The id is read before setMenuActive(false), because closing clears selectedItem.
        if (WorldScene.selectedItem != null) {
         
          FarmController.applyFlag( WorldScene.selectedItem.id,
                (byte)1 );
        }
        
          setMenuActive( false );
        }
        return;
        
      case 26:
        {
        
        if (WorldScene.selectedItem != null) {
        
          FarmController.applyFlag( WorldScene.selectedItem.id,
                (byte)2 );
        }
        
          setMenuActive( false );
          
        }
        return;
        
      case 27:
        {
        
        if (WorldScene.selectedItem != null) {
        
          FarmController.applyFlag( WorldScene.selectedItem.id,
                (byte)4 );
        }
        
          setMenuActive( false );
        }
        return;
        
      case 28:
        {
        
        if (WorldScene.selectedItem != null) {
        
          FarmController.applyFlag( WorldScene.selectedItem.id,
                (byte)8 );
        }
        
          setMenuActive( false );
        }
        return;
        
      case 29:
        {
        
        // With an item selected, details open and the menu stays up; otherwise this does nothing.
        if (WorldScene.selectedItem != null) {
          
          WorldScene.selectedItem.openDetails( true, null, null, null );
          return;
        }
        }
        break;
        
      // help menu cmds
      case 32:
        {
        
          // Slot 2 stays hidden unless the avatar's action is non-zero; setMenuActive then focuses
          // slot 0 instead of slot 2.
          buttons[2].visible = false;
          
          buttons[0].setItem( slot1Command );
          buttons[1].setItem( slot2Command );
          buttons[3].setItem( slot3Command );
          
          if (Avatar.current.action != 0)
            buttons[2].setItem( slot0Command );
          
          AnimatedSprite.applyLayout( buttons, 2 );
          
          setMenuActive(true);
        }
        return;
        
      // shop menu
      case 33:
        {
          
          buttons[0].visible = false;
          
          // Slot 0 shows craft when the farm's appName equals assignId, else rank while no entry
          // is ready, else stays hidden.
          if (AppConfig.farmInfo.appName == AppConfig.assignId)
            buttons[0].setItem( craftCommand );
          else if (!AppConfig.farmInfo.ready)
            buttons[0].setItem( rankCommand );
          
          buttons[1].setItem( tradeCommand );
          buttons[2].setItem( mapCommand );
          
          buttons[3].setItem( questCommand );
          
          AnimatedSprite.applyLayout( buttons, 2 );
          
          setMenuActive(true);
        }
        return;
        
      case 34:
        {
        
          // Cases 34 to 37 send actions 0 to 3 for slot0Command through slot3Command.
          Avatar.current.sendAction( 0, true );
          
          setMenuActive( false );
        }
        return;
        
      case 35:
        {
        
          Avatar.current.sendAction( 1, true );
          
          setMenuActive( false );
        }
        return;
        
      case 36:
        {
        
          Avatar.current.sendAction( 2, true );
          
          setMenuActive( false );
        }
        return;
        
      case 37:
        {
        
          Avatar.current.sendAction( 3, true );
          
          setMenuActive( false );
        }
        return;
        
      case 38: {
        
        if (WorldScene.focusActor != null) {
          
          final int idk = WorldScene.focusActor.playerId;
          
          final Message msg2 = new Message( 108 );
          try {
            msg2.output().writeByte( 9 ); //op
            msg2.output().writeByte( 14 ); //sub-op
            msg2.output().writeInt( idk );
          } catch (Exception e) {}
          Network2.client.send(msg2);
          msg2.close();
        }
        
        setMenuActive(false);
        return;
      }
        
      case 39: {
        
        if (WorldScene.focusActor != null) {
          
          final int idk = WorldScene.focusActor.playerId;
          
          final Message msg2 = new Message( 108 );
          try {
            msg2.output().writeByte( 9 ); //op
            msg2.output().writeByte( 15 ); //sub-op
            msg2.output().writeInt( idk );
          } catch (Exception e) {}
          Network2.client.send(msg2);
          msg2.close();
        }
        
        setMenuActive(false);
        return;
      }
      
      // file menu cmds
      case 40:
        {
        
        // Logout is offered only while farmInfo.ready is true.
        if (AppConfig.farmInfo.ready)
          buttons[2].setItem( logoutCommand );
        
        else buttons[2].visible = false;
        
        buttons[0].setItem( profileCommand );
        buttons[1].setItem( nextPageCommand );
        buttons[3].setItem( exitCommand );
        
        AnimatedSprite.applyLayout( buttons, 2 );
        
        setMenuActive(true);
        }
        return;
        
      case 41: {
        
        if (WorldScene.focusActor != null) {
          
          final int idk = WorldScene.focusActor.playerId;
          
          final Message msg2 = new Message( 108 );
          try {
            msg2.output().writeByte( 9 ); //op
            msg2.output().writeByte( 19 ); //sub-op
            msg2.output().writeInt( idk );
          } catch (Exception e) {}
          Network2.client.send(msg2);
          msg2.close();
        }
        
        setMenuActive(false);
        return;
      }
      
      // Cases 42 to 48 send flag 1 << (id - 42) for the focused actor; for example, id 45 gives 1
      // << 3 = 8. They read focusActor before closing and expect case 22 to have set it.
      case 42:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)1 );
        setMenuActive( false );
        return;
        
      case 43:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)2 );
        setMenuActive( false );
        return;
        
      case 44:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)4 );
        setMenuActive( false );
        return;
        
      case 45:
        // Role 3 actors open a popup instead of sending flag 8.
        if (WorldScene.focusActor.role == 3)
          new PopupScreen( (byte)1 ).open( 1, true );
        else
          FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)8 );
        setMenuActive( false );
        return;
        
      case 46:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)16 );
        setMenuActive( false );
        return;
        
      case 47:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)32 );
        setMenuActive( false );
        return;
        
      case 48:
        FarmController.applyFlag( WorldScene.focusActor.playerId, (byte)64 );
        setMenuActive( false );
        return;
        
      case 49: {
        
        // Submenu from case 22: bit 4 shows id 44, bit 8 or role 3 shows 45, 0x10 shows 46 and
        // 0x20 shows 47. Slots with no matching bit stay hidden.
        for (int i = 0;i < 4;i++)
          buttons[i].visible = false;
        
        if ((WorldScene.focusActor.actionFlags & 4) != 0)
          buttons[0].setItem( new Command2( 44, StringTable.get( 511 ), this ) );
        
        if ((WorldScene.focusActor.actionFlags & 8) != 0 || WorldScene.focusActor.role == 3)
          buttons[1].setItem( new Command2( 45, StringTable.get( 512 ), this ) );
        
        if ((WorldScene.focusActor.actionFlags & 0x10) != 0)
          buttons[2].setItem( new Command2( 46, StringTable.get( 70 ), this ) );
        
        if ((WorldScene.focusActor.actionFlags & 0x20) != 0)
          buttons[3].setItem( new Command2( 47, StringTable.get( 519 ), this ) );
        
        AnimatedSprite.applyLayout( buttons, 2 );
        
        setMenuActive(true);
        return;
      }
      
      default:
        break;
    }
    
  }
  
  /**
   * Shows the text over the player's own avatar, sends it as sub-op 6, and logs it under the
   * player's name.
   */
  public static void sendMessage(final String s) {
    
    Avatar.current.showBubble( s );
    
    final Message msg = new Message( 108 );
    try {
      msg.output().writeByte( 9 );
      msg.output().writeByte( 6 );
      // Sends AppConfig.fallbackPort as the int field ahead of the UTF text.
      msg.output().writeInt( AppConfig.fallbackPort );
      msg.output().writeUTF( s );
    } catch (Exception e) {}
    Network2.client.send(msg);
    msg.close();
    
    appendHistory( Avatar.current.name, s );
    
    final Screen scr = (Screen)GameCanvas.current;
    
    if (scr.title.equals("CLASSIC_VIEW"))
      ((MainScreen)scr).refreshList();
  }
  
  public static void selectEntry( final int internalIndex ){
    
    AppConfig.farmInfo.choice = internalIndex;
    
    AppConfig.farmInfo.ready = true;
  }
  
  
  /**
   * Keeps a chat log grouped by speaker. Consecutive lines from the same key are merged into the
   * last entry, keeping the newest ten.
   */
  private static void appendHistory( final String ctx, final String text ) {
    
    StringTable entry = null;
    
    try {
      
      // Vector.lastElement throws on an empty vector; the catch leaves entry null, so the first
      // line starts a new entry.
      entry = (StringTable)history.lastElement();
    } catch (Exception e) {}
    
    if ((entry != null) && entry.key.equals( ctx )) {
      
      // Only the first line of an entry is wrapped to the screen width; lines merged in later are
      // stored as given.
      final String[] newValues = new String[entry.values.length+1];
      
      System.arraycopy( entry.values, 0,
        newValues, 0, entry.values.length );
      
      newValues[newValues.length-1] = text;
      
      entry.values = newValues;
      
      // Example: with 10 stored lines, the new one makes 11, and copying from index 1 drops the
      // oldest and keeps 10.
      if (entry.values.length > 10) {
        
        final String[] newValues2 = new String[10];
        
        System.arraycopy( entry.values, entry.values.length-10,
              newValues2, 0, 10 );
        
        entry.values = newValues2;
      }
      
      return;
    }
    
    entry = new StringTable( ctx,
          Assets.textFormatter.wrap(text, GameCanvas.maxWidth) );
    
    history.addElement( entry );
  }
  
  /**
   * Handles a line from another player: if that actor is on the map, it shows the bubble, logs the
   * line and refreshes the classic list view.
   */
  public static void updateEntryText( final int playerId, final String text ){
   
    final Avatar actor = WorldScene.findActorById( playerId );
    
    if (actor != null)
    if (actor.playerId == playerId) {
      
      actor.showBubble( text );
      
      appendHistory( actor.name, text );
      
      final Screen scr = (Screen)GameCanvas.current;
      
      if (scr.title.equals("CLASSIC_VIEW"))
        ((MainScreen)scr).refreshList();
    }
    
  }
  
  public static void clearHistory(){
    
    history.removeAllElements();    
  }
  
  /**
   * screen is checked first because setMenuActive casts and writes to it.
   */
  public static void reset() {
    
    if (screen != null)
      setMenuActive( false );
    
    history.removeAllElements();
  }
  
  /**
   * keyStates has five entries and index 0 is unused; the key fields index 1 to 4.
   */
  public static void cinitclone() {
    
    keyStates = new boolean[5];
    
    // indexes into keyStates
    upKey = 1;
    downKey = 2;
    leftKey = 3;
    rightKey = 4;
    
    buttons = new AnimatedSprite[4];
    icons = new Image[13];
    history = new Vector();
    
    menuActive = false;
    keysEnabled = true;
  }
  
  /**
   * Nulls everything and disables keys; cinitclone must run again before initCommands or any key
   * handling.
   */
  public static void clears() {
    
    keyStates = null;
    upKey = 0;
    downKey = 0;
    leftKey = 0;
    rightKey = 0;
    backCommand = null;
    newGameCommand = null;
    profileCommand = null;
    optionsCommand = null;
    continueCommand = null;
    exitCommand = null;
    helpCommand = null;
    shopCommand = null;
    saveCommand = null;
    craftCommand = null;
    inventoryCommand = null;
    mapCommand = null;
    prevPageCommand = null;
    nextPageCommand = null;
    logoutCommand = null;
    slot0Command = null;
    slot1Command = null;
    slot2Command = null;
    slot3Command = null;
    tradeCommand = null;
    questCommand = null;
    rankCommand = null;
    attackCommand = null;
    defendCommand = null;
    fleeCommand = null;
    useItemCommand = null;
    buttons = null;
    icons = null;
    screen = null;
    history = null;
    savedBackCommand = null;
    savedHomeCommand = null;
    instance = null;
    menuActive = false;
    keysEnabled = false;
    activeHandler = null;
    profileMode = false;
  }
  
  /**
   * Held-direction flags written by handleKey and read by updateKeys.
   */
  public static boolean[] keyStates;
  
  public static byte upKey;
  public static byte downKey;
  public static byte leftKey;
  public static byte rightKey;
  
  /**
   * Built once in initCommands and reused across menus; cleared by clears.
   */
  private static Command2 profileCommand,
  optionsCommand, continueCommand, exitCommand,
  helpCommand, shopCommand, saveCommand, craftCommand, inventoryCommand,
  mapCommand, prevPageCommand, nextPageCommand, logoutCommand,
  slot0Command, slot1Command, slot2Command, slot3Command,
  tradeCommand, questCommand, rankCommand;

  /**
   * savedBackCommand and savedHomeCommand go back onto the screen's soft keys each time the menu
   * closes.
   */
  public static Command2 backCommand,
  savedBackCommand, savedHomeCommand, newGameCommand;
  
  private static Command2 attackCommand, defendCommand,
  fleeCommand, useItemCommand;
  
  /**
   * The four menu slots; the index is the slot that handleKey and the layouts refer to.
   */
  private static AnimatedSprite[] buttons;

  private static Image[] icons;
  
  /**
   * Soft keys of this screen are rewritten while the menu is open; it must be set before
   * setMenuActive runs.
   */
  public static Screen screen;
  /**
   * Holds StringTable entries, one per run of lines from the same speaker.
   */
  public static Vector history;
  
  /**
   * Target of every command this class creates.
   */
  private static MenuController instance;
  
  public static boolean profileMode;
  public static boolean keysEnabled, menuActive;
  
  /**
   * When non-null, updateKeys calls its handleInput instead of moving the avatar.
   */
  public static DraggableUnit activeHandler;
  
  static {
    // Allocates the arrays when the class loads, so initCommands can fill them.
    Static.regClass(3);
    cinitclone();
  }
  
}
