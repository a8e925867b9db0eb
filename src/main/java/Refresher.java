/*
 * Runs the screen registered as "PROFILE_SCREEN" over the farm scene. It builds soft-key menus
 * that differ for the farm owner (farmOwnerId equal to the player's id) and for visitors, and it
 * sends house lock, leave and reload requests. Each updateCamera sets scroll targets that follow
 * selectedProfile, or the current unit when none is selected, steps them smoothly, and
 * paintProfileScreen draws with the stepped offsets. Static helpers keep item vectors in order:
 * toggling selection by slot, merging by key and copying Unit.current.items into savedProfiles.
 * clears() resets the static state.
 */
import java.util.Vector;

public final class Refresher extends BaseScreen {

    /**
     * leftCommand (id 0) opens the main menu, and rightCommand (id 1) asks for confirmation before
     * reloading. setupSoftKeys hands both to MenuController.
     */
    private MenuCommand leftCommand, rightCommand;
    /**
     * Each frame updateCamera sets the targets and steps the offsets, and paintProfileScreen draws
     * using the negated current values.
     */
    private ScrollOffset scrollOffsetX, scrollOffsetY;
    private static Vector savedProfiles;
    public static Item selectedProfile;
    /**
     * Set by commands 18 and 19, and makes the badge blink while true.
     */
    public static boolean houseLocked;
    /**
     * While true, a visitor keeps rightCommand instead of getting the leave command.
     */
    public static boolean previewMode;
	
    static {
        Static.regClass(16);
        cinitclone();
    }

    /**
     * primaryCommand and softCommand are chosen before scene 29 loads. updateScreen skips the base
     * update until Farm.sceneReady is set.
     */
    public Refresher() {
        super(true);

        scrollOffsetX = new ScrollOffset();
        scrollOffsetY = new ScrollOffset();

        screenName = "PROFILE_SCREEN";

        Farm.configureView(this);
        setScrollbarEnabled(true);

        leftCommand = new MenuCommand(0, Strings2.get(37), this);
        rightCommand = new MenuCommand(1, Strings2.get(15), this);
        primaryCommand = leftCommand;
        updateRightCommand();

        Farm.loadScene((byte) 29, true);
    }

    public final void setupSoftKeys() {
        super.setupSoftKeys();
        MenuController.currentScreen = this;
        MenuController.savedMenuCommand = rightCommand;
        MenuController.savedSoftCommand = leftCommand;
    }

    public static void handleSoftKey(BaseScreen screen, int key) {
        switch (key) {
            // With empty text already in the validator, the field is dropped. With non-empty text
            // not yet in the validator, it is added and committed. A "*" entry opens the editor
            // and resets the text. Any other combination changes nothing.
            case -6:
                if (screen.focused.getText().length() == 0 && screen.validator.contains(screen.focused)) {
                    ((TextField) screen.focused).hasText = false;
                    screen.removeEntry(screen.focused);

                    return;
                } else if (screen.focused.getText().length() > 0 && !screen.validator.contains(screen.focused)) {
                    ((TextField) screen.focused).hasText = true;
                    screen.addEntry(screen.focused);
                    screen.focused.commitText();

                    if ("*".equals(screen.focused.getText())) {
                        new ItemEditor(screen.focused).show(false);
                        screen.focused.resetText();
                    }
                }
                break;
            case -5:
                new ItemEditor(screen.focused).show(false);
                return;
        }
    }

    public final void handleCommand(Object command) {
        MenuCommand menuCommand = (MenuCommand) ((Object[]) command)[0];

		switch (menuCommand.id) {
            case -6:
            case -5:
                handleSoftKey(this, menuCommand.id);
                return;
            case 0:
                // The owner gets five entries, including submenu 4 and house menu 17; visitors get
                // only the three entries handled by Debug.instance.
                if (Game.farmOwnerId == Game.player.id) {
                      Vector vx = new Vector();

                      vx.addElement(new MenuCommand(4, Strings2.get(284), this));
                      vx.addElement(new MenuCommand(24, Strings2.get(25), Debug.instance));
                      vx.addElement(new MenuCommand(31, Strings2.get(23), Debug.instance));
                      vx.addElement(new MenuCommand(0, Strings2.get(277), Debug.instance));
                      vx.addElement(new MenuCommand(17, Strings2.get(310), this));

                      ((BaseScreen)Display2.activeScreen).showMenu(vx, 0);
                } else {
        			Vector vx = new Vector();
                    vx.addElement(new MenuCommand(24, Strings2.get(25), Debug.instance));
                    vx.addElement(new MenuCommand(31, Strings2.get(23), Debug.instance));
        			vx.addElement(new MenuCommand(0, Strings2.get(277), Debug.instance));
        			
                    ((BaseScreen)Display2.activeScreen).showMenu(vx, 0);
                }
                break;

            case 24:
                Dialog2.showMessage(Strings2.get(355), false);
                break;
            case 2:
                // The current items are copied into savedProfiles before the shop opens on the
                // live list.
                snapshotProfiles();
                ShopScreen shop = new ShopScreen((byte) -1, (byte) 0, (byte) 1);
                shop.setItems(Unit.current.items);
                shop.open(1, true);
                break;
            case 3:
                snapshotProfiles();
                PacketSender.sendCancel();
                Dialog2.dismiss(true);
                break;
            case 4:
                Vector v = new Vector();
                Refresher thisScreen = this;

                v.addElement(new MenuCommand(2, Strings2.get(285), this));

                // Command 23 is offered only to the farm owner.
                if (Game.farmOwnerId == Game.player.id) {
                    v.addElement(new MenuCommand(23, Strings2.get(286), thisScreen));
                }

                v.addElement(new MenuCommand(24, Strings2.get(287), thisScreen));

                ((BaseScreen)Display2.activeScreen).showMenu(v, 0);
                break;
            case 17:
            {
            	Vector v1 = new Vector();

                v1.addElement(new MenuCommand(39, Strings2.get(24), Debug.instance));
                v1.addElement(new MenuCommand(4, Strings2.get(62), Debug.instance));
                v1.addElement(new MenuCommand(8, Strings2.get(231), Debug.instance));
                // Ids 19 and 18 come back to this screen as unlock and lock; the other entries go
                // to Debug.instance.
                v1.addElement(new MenuCommand(19, "Mở cửa nhà", this));
                v1.addElement(new MenuCommand(18, "Khóa cửa nhà", this));
                v1.addElement(new MenuCommand(23, Strings2.get(294), Debug.instance));
                ((BaseScreen)Display2.activeScreen).showMenu(v1, 0);
            }
            	break;
            case 18:
            	houseLocked = true;
            	// The local flag drives the blinking badge, and sendToggle sends the same state.
            	Flags.sendToggle(true);
            	break;
            case 19:
            	houseLocked = false;
            	Flags.sendToggle(false);
            	break;
            case 1:
    			Dialog2.showConfirm(Strings2.get(86), new MenuCommand(21, Strings2.get(59), this), MenuCommand.backCommand);
    			
    			break;
            case 21:
        		Dialog2.dismiss(true); 
        		
        		Flags.sendPair(Game.farmOwnerId, Game.player.id);
            	// Resets game status and queues an initialized reload task, then clears farm
            	// references, the inventory, the image cache, objects and the scene before opening
            	// area selection.
            	Game.status = 0;
            	ReloadTask reloadTask = new ReloadTask();
                reloadTask.init();
                BaseScreen.tasks.addElement(reloadTask);
                Farm.resetRefs();
                ShopScreen.resetInventory(false);
                ImageLoader.clearCache();
                Farm.clearObjects();
                Farm.resetScene();
                new AreaSelectScreen().open(0);
                
            	break;
               
        	case 23:
			// Same packet id as the profile chooser, with three fixed bytes.
			Packet pack = new Packet(108);
	        try {
	    		pack.getOutput().writeByte(8);
				pack.getOutput().writeByte(6); 
	    		pack.getOutput().writeByte(1);  
	        } catch (Exception e) {
	        }
	        Network.connection.send(pack);
	        pack.close();
	    	Dialog2.dismiss(true);
	    	break;

            // Id 30 is the visitor's right soft key set in updateRightCommand. Confirming sends id
            // 31, which sends the pair and a leave for the player.
            case 30:
                Dialog2.showConfirm(Strings2.get(325), new MenuCommand(31, Strings2.get(59), this), MenuCommand.backCommand);
                break;
            case 31:
                Dialog2.dismiss(true);
                Flags.sendPair(Game.farmOwnerId, Game.player.id);
                Flags.sendLeave(Game.player.id);
                break;
            
            default:
                super.handleCommand(command);
                break;
        }
    }

    public static void snapshotProfiles() {
    	// Items are copied in order and replace whatever the target held; a null item list leaves
    	// the target untouched.
    	Vector profiles = Unit.current.items;
    	Vector saved = savedProfiles;

        if (profiles != null) {
            // a freshly created copy is only local and does not replace the static field
            if (saved == null) {
                saved = new Vector();
            }

        	saved.removeAllElements();

            for (int i = 0; i < profiles.size(); ++i) {
            	saved.addElement(profiles.elementAt(i));
            }
        	
        }

    }

    public static void toggleProfileSelection(Vector profiles, Item profile, boolean hasUnapplied) {
        if (profile == null || profiles == null) {
            return;
        }

        boolean replaced = false;

        // Every entry with the same slot is removed, and i-- keeps the next element from being
        // skipped. With an equal key the selection is flipped; otherwise the old entry is
        // deselected and the new one selected.
        for (int i = 0; i < profiles.size(); ++i) {
            Item prof = (Item) profiles.elementAt(i);

            if (prof.slot == profile.slot) {
                profiles.removeElementAt(i--);

                if (prof.key.equals(profile.key)) {
                    replaced = true;
                    profile.selected = !profile.selected;
                    prof.selected = profile.selected;
                } else {
                    prof.selected = false;
                    profile.selected = true;
                }
            }
        }

        // Example: a list holds A (slot 2, key "x"). Passing B with slot 2 and key "y" removes A,
        // deselects it and appends B as selected. Passing an item with key "x" and hasUnapplied
        // true removes A without adding the item back.
        if (replaced && hasUnapplied) {
        	Unit.fillAndSort(profiles, Game.player.characterType);
        } else {
        	profiles.addElement(profile);
            profile.selected = true;
            Unit.fillAndSort(profiles, Game.player.characterType);
        }
        
    }

    public final boolean onPointerPressed(int x, int y) {
        if (super.onPointerPressed(x, y)) {
            return true;
        }

        // Unconsumed presses go to MenuController, but false is returned either way.
        MenuController.handleKey(x, y);
        return false;
    }

    public final void updateScreen() {
        if (Farm.sceneReady) {
            super.updateScreen();
        }
    }

    public final void paintProfileScreen() {
    	Farm.drawBackdrop();
        Farm.setOffset(-scrollOffsetX.current, -scrollOffsetY.current);
        Farm.drawSlots();
        Farm.drawObjects();
        MenuController.updateCursor();
        HudRenderer.drawLevel(Game.player, 3, 1, true);
        Dialog.paintActive();
        // (tick >> 1) % 15 is above 5 for 9 of every 15 steps, so the badge shows for 18 of every
        // 30 ticks.
        if (houseLocked && (Display2.tick >> 1) % 15 > 5) {
        	Display2.graphics.drawImage(ImageLoader.icons.badge, Display2.width - ImageLoader.icons.badge.getWidth() - Layout.padding, 35, 0);
        }
    }

    public final void showStatus(String text) {
        MenuController.sendText(text);
    }

    public final void updateCamera() {
        super.updateCamera();
        Unit.current.moving = false;
        MenuController.handleInput();

        int offsetX, offsetY;

        if (selectedProfile != null) {
            // Targets are clamped to 0..max. For example, x 500 with centerX 120 and maxScrollX
            // 300 gives 380, which is clamped to 300.
            offsetX = MathUtil.clamp(selectedProfile.x - Display2.centerX, 0, Farm.maxScrollX);
            offsetY = MathUtil.clamp(selectedProfile.y - Display2.centerY, 0, Farm.maxScrollY);
        } else {
            offsetX = MathUtil.clamp(Unit.current.x - Display2.centerX, 0, Farm.maxScrollX);
            // The unit is framed higher by Unit.heightOffset.
            offsetY = MathUtil.clamp(Unit.current.y - Display2.centerY - Unit.heightOffset, 0, Farm.maxScrollY);
        }

        scrollOffsetX.target = offsetX;
        scrollOffsetY.target = offsetY;

        scrollOffsetX.step();
        scrollOffsetY.step();

        Farm.updateObjects();
        ImageLoader.update();
    }

    public static void saveProfiles(Vector hiddenProfiles) {
        if (MenuController.profileOpen) {
        	Vector newProfiles = new Vector();
            
            for (int i = hiddenProfiles.size(); --i >= 0;) {
                Item hiddenProfile = (Item) hiddenProfiles.elementAt(i);

                if (hiddenProfile.selected) {
                	newProfiles.addElement(hiddenProfile);
                }
            }

            // Matching live items are replaced before the dialog lists Unit.current.items.
            mergeProfiles(hiddenProfiles);

            Dialog3 dialog = new Dialog3((byte) 1);

            dialog.setItems(Unit.current.items);
            dialog.show(true);
            dialog.setSelection(hiddenProfiles);
        } else {
        	Dialog3 dialog1 = new Dialog3((byte) 1);
            dialog1.show(true);
            dialog1.setSelection(hiddenProfiles);        	
        }
    }
    
    private static void mergeProfiles(Vector hiddenProfiles) {
        // Each match removes one item and appends another, so the size stays at profilesCount and
        // j stays in range. A hidden profile with no matching key is not added.
        int profilesCount = Unit.current.items.size();
        int hiddenCount = hiddenProfiles.size();

        for (int i = 0; i < hiddenCount; ++i) {
            Item hiddenProfile = (Item) hiddenProfiles.elementAt(i);

            for (int j = 0; j < profilesCount; ++j) {
            	Item profile = (Item) Unit.current.items.elementAt(j);

                if (profile.key.equals(hiddenProfile.key)) {
                	// The hidden profile takes the live item's value and moves to the end of the
                	// list.
                	hiddenProfile.value = profile.value;
                	Unit.current.items.removeElement(profile);
                	Unit.current.items.addElement(hiddenProfile);
                    break;
                }
            }
        }
    }

    public final void updateRightCommand() {
        // A visitor outside preview mode gets the leave command; the owner, or any user in preview
        // mode, keeps rightCommand.
        if (Game.farmOwnerId != Game.player.id && !previewMode) {
            softCommand = new MenuCommand(30, Strings2.get(60), this);
        } else {
            softCommand = rightCommand;
        }
    }

    public static void cinitclone() {
        savedProfiles = new Vector();
    }

    public static void clears() {
        // savedProfiles stays null until cinitclone builds a new vector.
        savedProfiles = null;
    	selectedProfile = null;
    	houseLocked = false;
    	previewMode = false;
    }
}
