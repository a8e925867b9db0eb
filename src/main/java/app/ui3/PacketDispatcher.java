/*
 * Decodes server messages and applies them to shared game state and screens. dispatch reads a
 * leading category byte and, for most categories, a second sub-code byte. It then reads fields
 * from message.input() in a fixed order and either writes shared static state
 * (AppConfig.recordConfig, the FarmState singleton, ShopScreen.itemLists, WorldScene actors) or
 * drives the UI through notices, popups, new screens and animators. Each private handler owns one
 * category, and every handler must consume fields in exactly the order they were written, because
 * the stream carries no field markers. Separately, an instance used as a Callback swaps a
 * HudTarget's icon when image bytes for its title arrive.
 */
package app.ui3;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PacketDispatcher implements Callback {
	/**
	 * Target whose icon handle() replaces; only the one-argument constructor sets it.
	 */
	private HudTarget holder;

	PacketDispatcher(HudTarget a) {
		holder = a;
	}

	/**
	 * Expects an Object[] of {String key, byte[] encoded image}. The bytes are decoded only when
	 * the key still equals holder's current title, so a reply for a title that has since changed
	 * is dropped. Image.createImage throws if the bytes cannot be decoded.
	 */
	public final void handle(Object data) {
		Object[] arr = (Object[]) data;
		String key = (String) arr[0];
		byte[] payload = (byte[]) arr[1];
		if (key.equals(holder.title)) {
			Image img = Image.createImage(payload, 0, payload.length);
			holder.icon = img;
		}
	}

	/**
	 * Leaves holder null; handle() reads holder.title, so instances built this way suit only paths
	 * that never call handle.
	 */
	public PacketDispatcher() {
	}

	/**
	 * Routes one incoming message by its category byte, and for categories 1, 10 and 18 by an
	 * inline sub-code byte. Any exception from reading or handling, including IOException from the
	 * stream, is caught at the end and printed, so a malformed message abandons the rest of its
	 * handling without propagating.
	 */
	public static void dispatch(Message message) {
		try {
			// Unknown categories hit default and leave the remaining payload unread.
			switch (message.input().readByte()) {
			case -1:
				// Category -1 carries no payload; it shows the local clock in milliseconds as an
				// alert.
				long sysTime = System.currentTimeMillis();
				String timeText = Long.toString(sysTime);
				BaseScreen.showAlert(timeText, false);
				break;
			case 1:
				switch (message.input().readByte()) {
				case 88: {
					// Sub-code 88 overwrites the player record in place. Level, gold and coins are
					// captured before the reads so that the differences can drive the floating
					// effects below.
					HudTarget player = AppConfig.recordConfig;
					int oldLevel = player.level;
					long oldGold = player.gold;
					long oldCoins = player.coins;
					player.status = message.input().readByte();
					player.level = message.input().readInt();
					player.experience = message.input().readInt();
					// Gained experience is only used for the effect; it is not stored on the
					// record.
					int expGained = message.input().readInt();
					player.gold = message.input().readLong();
					player.coins = message.input().readLong();
					player.energy = message.input().readInt();
					player.maxEnergy = message.input().readInt();
					player.name = message.input().readUTF();
					// Example: stored gold 500, new gold 650 gives goldDelta 150, which becomes
					// the gold argument of a RewardEffect. A drop to 400 gives -100 and still
					// produces an effect.
					long goldDelta = player.gold - oldGold;
					long coinsDelta = player.coins - oldCoins;

					// floating reward effects for changed currencies and gained experience
					if (oldGold != 0L && goldDelta != 0L) {
						// RewardEffect takes (experience, gold, coins), judging by the three calls
						// here; each effect is started and then appended to the shared animator
						// list.
						RewardEffect goldEffect = new RewardEffect(0, goldDelta, 0L);
						goldEffect.start();
						Screen.animators.addElement(goldEffect);
					}

					if (oldCoins != 0L && coinsDelta != 0L) {
						RewardEffect coinsEffect = new RewardEffect(0, 0L, coinsDelta);
						coinsEffect.start();
						Screen.animators.addElement(coinsEffect);
					}

					if (expGained != 0) {
						RewardEffect expEffect = new RewardEffect(expGained, 0L, 0L);
						expEffect.start();
						Screen.animators.addElement(expEffect);
					}

					// Level-up text appears only when the old level was not -1 and the level rose.
					// Example: 4 to 5 gives StringTable entry 99 followed by "5!!!".
					if (oldLevel != -1 && player.level > oldLevel) {
						TextEffect levelUp = new TextEffect(
								StringTable.get(99) + AppConfig.recordConfig.level + "!!!");
						levelUp.start();
						Screen.animators.addElement(levelUp);
					}

					break;
				}
				case 89: {
					// Sub-code 89: farm layout for an owner. A non-empty owner name means
					// FarmEntry records follow; an empty name means there are none.
					int ownerId = message.input().readInt();
					String ownerName = message.input().readUTF();

					if (ownerName.length() > 0) {
						Vector entries = new Vector();

						// Entries are read until the stream is exhausted, so the entry list must
						// be the last thing in the message.
						while (message.input().available() > 0) {
							FarmEntry entry = new FarmEntry();
							entry.label = message.input().readUTF();
							entry.type = message.input().readByte();
							entry.x = message.input().readInt();
							entry.y = message.input().readInt();
							entries.addElement(entry);
						}

						// Mode 27 loads the layout only when ownerId matches the profile being
						// shown: the player's own record when FarmState says own farm, otherwise
						// the visited profile. Mode 28 loads it unconditionally; other modes
						// ignore it.
						switch (AppConfig.authMode) {
						case 27:
							if (FarmState.getInstance().ownFarm && ownerId == AppConfig.recordConfig.id
									|| !FarmState.getInstance().ownFarm && ownerId == AppConfig.visitConfig.id) {
								WorldScene.loadFarm((byte) 27, ownerName, entries);
							}
							break;
						case 28:
							WorldScene.loadFarm((byte) 28, ownerName, entries);
							break;
						default:
							break;
						}

						// Ends the sub-code after a layout was handled, so the empty-name path
						// below runs only when no layout came.
						break;
					}

					// With no layout, mode 27 opens the farm screen unless the current screen's
					// title is already "FARM_SCREEN".
					if (AppConfig.authMode == 27
							&& !((Screen) GameCanvas.currentScreen).title.equals("FARM_SCREEN")) {
						FarmScreen.getInstance().showFarm();
					}

					break;
				}
				case 90:
					handleBinaryData(message);
					break;
				case 91: {
					// Sub-code 91: modes 27 and 29 reload the player's own farm by id; other modes
					// are read and ignored.
					int mode = message.input().readInt();

					switch (mode) {
					case 27:
					case 29:
						FarmController.reload(AppConfig.recordConfig.id);
						break;
					default:
						break;
					}

					break;
				}
				case 92: {
					// Sub-code 92: a non-zero start time means success. A plot is appended only
					// while another player's farm is shown (ownFarm false), then the popup is
					// removed. Zero shows StringTable entry 50 and leaves the popup open.
					long plotStart = message.input().readLong();

					if (plotStart != 0L) {
						if (!FarmState.getInstance().ownFarm) {
							ProgressState newPlot = new ProgressState();
							FarmState.getInstance().addPlot(newPlot);
							// Takes the new plot as the last one counted by plotCount after
							// addPlot, and flags that index in plotsUpdated once slots are
							// refreshed.
							int newIdx = FarmState.getInstance().plotCount - 1;
							newPlot.reset();
							newPlot.startTime = plotStart;
							FarmScreen.getInstance().refreshSlots();
							FarmState.getInstance().plotsUpdated[newIdx] = true;
						}

						((Screen) GameCanvas.currentScreen).removePopup();
						break;
					}

					String failText = StringTable.get(50);
					BaseScreen.showNotice(failText, false);
					break;
				}
				case 93: {
					// Sub-code 93 mirrors 92, but appends the plot only while the player's own
					// farm is shown.
					long plotStart = message.input().readLong();

					if (plotStart != 0L) {
						if (FarmState.getInstance().ownFarm) {
							ProgressState newPlot = new ProgressState();
							FarmState.getInstance().addPlot(newPlot);
							int newIdx = FarmState.getInstance().plotCount - 1;
							newPlot.reset();
							newPlot.startTime = plotStart;
							FarmScreen.getInstance().refreshSlots();
							FarmState.getInstance().plotsUpdated[newIdx] = true;
						}

						((Screen) GameCanvas.currentScreen).removePopup();
						break;
					}

					String failText = StringTable.get(50);
					BaseScreen.showNotice(failText, false);
					break;
				}
				case 94: {
					// Sub-code 94 forwards two ints to the farm screen unchanged.
					int first = message.input().readInt();
					int second = message.input().readInt();
					FarmScreen.getInstance().applyUpdate(first, second);
					break;
				}
				case 96: {
					// Called only for its side effect; the returned instance is discarded.
					FarmScreen.getInstance();
					// The previous view (own or visited, and both ids) is captured before
					// FarmState and the profiles are overwritten, so the "already showing" check
					// below compares against the farm that was on screen before this message.
					boolean wasOwnFarm = FarmState.getInstance().ownFarm;
					int ownId = AppConfig.recordConfig.id;
					// With no visit profile yet, the visited id counts as 0.
					int visitedId = AppConfig.visitConfig != null ? AppConfig.visitConfig.id : 0;
					int farmOwnerId = message.input().readInt();

					// Creates the visit profile first, so the owner choice below can always write
					// to it.
					if (AppConfig.visitConfig == null) {
						AppConfig.visitConfig = new HudTarget();
					}

					HudTarget owner;
					// A known own id (non-zero) that differs from the farm owner means a visit,
					// and the visit profile is filled. Otherwise, including when the own id is
					// still 0, the farm is treated as the player's own. Example: own id 12, owner
					// 40 gives ownFarm false and visitConfig.id 40.
					if (AppConfig.recordConfig.id != 0 && AppConfig.recordConfig.id != farmOwnerId) {
						FarmState.getInstance().ownFarm = false;
						owner = AppConfig.visitConfig;
					} else {
						FarmState.getInstance().ownFarm = true;
						owner = AppConfig.recordConfig;
					}

					owner.id = farmOwnerId;
					owner.name = message.input().readUTF();
					owner.level = message.input().readInt();
					owner.title = message.input().readUTF();
					FarmState farm = FarmState.getInstance();
					// Plot count is a signed byte; the farm is resized before the loop so getPlot
					// can address every slot.
					byte plotCount = message.input().readByte();
					long now = System.currentTimeMillis();
					FarmState.getInstance().resize(plotCount);

					for (int q = 0; q < plotCount; q++) {
						// Plots are addressed by the slot index sent in the record, not by the
						// loop counter, so each index must lie inside the resized range.
						byte slotIdx = message.input().readByte();
						ProgressState plot = FarmState.getInstance().getPlot((int) slotIdx);
						plot.lastMillis = message.input().readLong();
						// An int and, further down, a UTF string are read and discarded only to
						// keep the stream aligned with the record layout.
						message.input().readInt();
						plot.startTime = message.input().readLong();
						plot.level = message.input().readInt();
						message.input().readUTF();
						plot.kind = message.input().readByte();
						plot.slot = message.input().readByte();
						plot.rank = message.input().readByte();
						plot.baseValue = message.input().readInt();
						plot.cooldown = message.input().readInt();
						plot.stage = message.input().readByte();
						plot.mode = message.input().readByte();
						plot.bonus = message.input().readInt();
						plot.elapsed = message.input().readInt();
						plot.duration = message.input().readInt();
						plot.pending = message.input().readByte();
						plot.quality = message.input().readByte();
						// Every plot gets the same local base time, so all progress bars advance
						// from one reference point.
						plot.secondsSince = 0;
						plot.startMillis = now;
						plot.updateProgress();
						plot.updateIcon();
						farm.plotsUpdated[slotIdx] = true;
					}

					// Rebuilt once after all plots are filled, not per plot.
					FarmScreen.rebuildPlots();

					// already showing this farm
					if (((Screen) GameCanvas.currentScreen).title.equals("FARM_SCREEN")
							&& (!wasOwnFarm || farmOwnerId == ownId) && (wasOwnFarm || farmOwnerId == visitedId)) {
						return;
					}

					// Otherwise loads scene 27, sends a 108 request carrying bytes 1, 89 and 27
					// plus the owner id, closes it after sending, then refreshes and shows the
					// farm screen.
					WorldScene.loadScene((byte) 27, true);
					Message request = new Message(108);
					request.writeByte5(1);
					request.writeByte5(89);
					request.writeByte5(27);
					request.writeInt5(farmOwnerId);
					Network2.connection.send(request);
					request.close();
					FarmScreen.getInstance().refreshSlots();
					FarmScreen.getInstance().showFarm();
					return;
				}
				case 97: {
					// Sub-code 97 always clears the current notice; only a failure shows the
					// server's text in a message box with an OK soft key.
					boolean succeeded = message.input().readBoolean();
					String text = message.input().readUTF();
					BaseScreen.clearNotice();

					if (!succeeded) {
						SoftKey okKey = new SoftKey("OK", new CloseAction());
						MessageBox box = new MessageBox(text, null, okKey, null, 0);
						box.show(true);
					}

					break;
				}
				default:
					break;
				}

				break;
			case 2:
				// Category 2 has its own catch that silently ignores every exception, so failures
				// here are not printed by the outer handler.
				try {
					switch (message.input().readByte()) {
					case 79: {
						// Sub-code 79 appends a plot like sub-code 92, but takes an int start time
						// widened to long and touches no popup.
						int agenda = message.input().readInt();

						if (!FarmState.getInstance().ownFarm) {
							ProgressState pm = new ProgressState();
							FarmState.getInstance().addPlot(pm);
							int pidx = FarmState.getInstance().plotCount - 1;
							pm.reset();
							pm.startTime = agenda;
							FarmScreen.getInstance().refreshSlots();
							FarmState.getInstance().plotsUpdated[pidx] = true;
						}

						break;
					}
					case 80: {
						FarmState farm = FarmState.getInstance();
						// Sub-code 80 updates one existing plot in place, guarded by two staleness
						// checks.
						byte slotIdx = message.input().readByte();
						long elapsed = message.input().readLong();
						ProgressState plot = farm.getPlot((int) slotIdx);

						// Drops updates older than the last one applied. Example: stored 5000,
						// incoming 4000 is ignored; an equal value is accepted.
						if (elapsed < plot.lastMillis) {
							break;
						}

						// Recorded before the start-time check, so an update rejected by that
						// check still advances lastMillis.
						plot.lastMillis = elapsed;
						message.input().readInt();
						long startTimeCheck = message.input().readLong();

						// A different start time means the slot now holds another plot; the rest
						// of the record is left unread.
						if (plot.startTime != startTimeCheck) {
							break;
						}

						plot.level = message.input().readInt();
						message.input().readUTF();
						plot.kind = message.input().readByte();
						plot.slot = message.input().readByte();
						plot.rank = message.input().readByte();
						plot.baseValue = message.input().readInt();
						plot.cooldown = message.input().readInt();
						plot.stage = message.input().readByte();
						plot.mode = message.input().readByte();
						plot.bonus = message.input().readInt();
						plot.elapsed = message.input().readInt();
						plot.duration = message.input().readInt();
						plot.pending = message.input().readByte();
						plot.quality = message.input().readByte();
						String msg2Text = message.input().readUTF();

						// readUTF never returns null, so the null test is redundant; an empty
						// string means there is no slot message.
						if (msg2Text != null && !msg2Text.equals("")) {
							FarmScreen.getInstance();
							FarmScreen.showSlotMessage(slotIdx, msg2Text);
						}

						FarmScreen.getInstance().refreshSlots();
						// Resets the local timing base after the fields change, so progress is
						// recomputed from this moment.
						plot.secondsSince = 0;
						plot.startMillis = System.currentTimeMillis();
						plot.updateProgress();
						plot.updateIcon();
						break;
					}
					default:
						break;
					}
				} catch (Exception ignored) {
				}

				break;
			case 3:
				// Categories 3 through 15 delegate to helpers, and each helper reads its own
				// sub-code byte.
				handleShopLists(message);
				break;
			case 5:
				handleMailList(message);
				break;
			case 6:
				handleBuddyList(message);
				break;
			case 7:
				handleRanking(message);
				break;
			case 8:
				handleItemList(message);
				break;
			case 9:
				handleRoomUpdate(message);
				break;
			case 10:
				switch (message.input().readByte()) {
				case 1:
					// Category 10, sub-code 1: a result of 0 carries failure text, which is read
					// only in that branch; any other result refreshes the farm screen.
					byte result = message.input().readByte();
					BaseScreen.clearNotice();

					if (result == 0) {
						String failText = message.input().readUTF();
						BaseScreen.showNotice(failText, false);
					} else {
						FarmScreen.getInstance().refresh();
					}

					break;
				case 3:
					int actorId = message.input().readInt();
					long startMs = message.input().readLong();
					byte effectType = message.input().readByte();
					String p0 = message.input().readUTF();

					// Effect type 1 carries four more strings. Other types are padded with "0" and
					// three empty strings so play always receives five.
					if (effectType == 1) {
						String p1 = message.input().readUTF();
						String p2 = message.input().readUTF();
						String p3 = message.input().readUTF();
						String p4 = message.input().readUTF();
						Effects.getInstance().play(actorId, startMs, effectType, p0, p1, p2, p3, p4);
					} else {
						Effects.getInstance().play(actorId, startMs, effectType, p0, "0", "", "", "");
					}

					break;
				default:
					break;
				}

				break;
			case 11:
				handleExchange(message);
				break;
			case 15:
				handleMenuList(message);
				break;
			case 18:
				switch (message.input().readByte()) {
				// Category 18 sub-codes 92 and 93 act only when the shop screen is current;
				// otherwise the values are read and dropped.
				case 92:
					int actorId = message.input().readInt();

					if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
						ShopScreen sh = (ShopScreen) GameCanvas.currentScreen;
						sh.resetShop(actorId);
					}

					break;
				case 93:
					int actorId2 = message.input().readInt();
					int extra2 = message.input().readInt();
					int extra3 = message.input().readInt();

					if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
						ShopScreen sh = (ShopScreen) GameCanvas.currentScreen;
						sh.useItem(actorId2, extra2, extra3);
					}

					break;
				case 120:
					handleInventory(message);
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Slot-machine messages. Sub-code 2 resets the slot screen if it is showing; sub-code 3 reads
	 * a state, a cost and two length-prefixed int arrays.
	 */
	private static void handleExchange(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 2:
			if (((Screen) GameCanvas.currentScreen).title.equals(SlotScreen.screenId)) {
				SlotScreen slt = (SlotScreen) GameCanvas.currentScreen;
				slt.reset();
			}

			break;
		case 3:
			int spinState = message.input().readInt();
			int spinCost = message.input().readInt();
			int outCount = message.input().readInt();
			// Array sizes come straight from the stream; a negative count throws
			// NegativeArraySizeException, which dispatch catches and prints.
			int[] outFields = new int[outCount];

			for (int q = 0; q < outCount; ++q) {
				outFields[q] = message.input().readInt();
			}

			int targetCount = message.input().readInt();
			int[] spinResults = new int[targetCount];

			for (int q = 0; q < targetCount; ++q) {
				spinResults[q] = message.input().readInt();
			}

			// The outcome is read in full even when the slot screen is not current, and is only
			// applied if it is.
			if (((Screen) GameCanvas.currentScreen).title.equals(SlotScreen.screenId)) {
				SlotScreen scr = (SlotScreen) GameCanvas.currentScreen;
				scr.setOutcome(spinState, spinCost, outFields, spinResults);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Mail messages. Sub-code 1 builds a list of Mail headers tagged with the box byte; sub-codes
	 * 2 and 5 report a result through a notice.
	 */
	private static void handleMailList(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 1:
			byte mailtype = message.input().readByte();
			Vector mailList = new Vector();
			int mailCount = message.input().readInt();

			for (int q = 0; q < mailCount; ++q) {
				Mail mail = new Mail();
				mail.id = message.input().readInt();
				mail.senderId = message.input().readInt();
				mail.subject = message.input().readUTF();
				mail.sender = message.input().readUTF();
				mail.unread = message.input().readBoolean();
				// A long per mail is read and discarded.
				message.input().readLong();
				mail.box = mailtype;
				mailList.addElement(mail);
			}

			// On the message screen, a pending callback takes the list and is cleared, so it fires
			// once; without one, the inbox list is updated in its current mode. Elsewhere the list
			// goes to InboxScreen.refreshList.
			if (((Screen) GameCanvas.currentScreen).title.equals("MESSAGE_SCREEN")) {
				if (Session.pendingCallback != null) {
					Session.pendingCallback.handle(mailList);
					Session.pendingCallback = null;
					return;
				}

				InboxScreen msg_scr = (InboxScreen) GameCanvas.currentScreen;
				msg_scr.updateList(mailList, msg_scr.mode);
			} else {
				InboxScreen.refreshList(mailList);
			}

			break;
		case 2:
		case 5:
			// True shows StringTable entry 232, false shows entry 240, after clearing any notice.
			boolean refreshTab = message.input().readBoolean();
			BaseScreen.clearNotice();

			if (refreshTab) {
				String delText = StringTable.get(232);
				BaseScreen.showNotice(delText, false);
			} else {
				String errText = StringTable.get(240);
				BaseScreen.showNotice(errText, false);
			}

			break;
		case 3:
		case 4:
		default:
			break;
		}
	}

	/**
	 * Buddy messages, each ending with return. Sub-codes without a branch, including 8 to 11 and
	 * 13, return without reading anything further.
	 */
	private static void handleBuddyList(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 1: // friend list
			// Sets the buddy screen state before reading the member list.
			BuddyScreen.state = 1;

			BaseScreen.clearNotice();
			int q = 0;
			int c_0 = message.input().readInt();
			Vector mb_list = new Vector();

			while (q < c_0) {
				HudTarget mmbr = new HudTarget();
				mmbr.id = message.input().readInt();
				mmbr.name = message.input().readUTF();
				mmbr.title = message.input().readUTF();
				// A trailing boolean per member is read and discarded.
				message.input().readBoolean();
				mb_list.addElement(mmbr);
				++q;
			}

			// Unlike the mail list, the pending callback is not cleared here.
			if (Session.pendingCallback != null) {
				Session.pendingCallback.handle(mb_list);
			}

			return;
		case 3:
		case 12:
			// An int and a boolean are skipped; the popup is removed and the server text is shown
			// as a notice.
			message.input().readInt();
			message.input().readBoolean();
			Screen cm22 = (Screen) GameCanvas.currentScreen;
			cm22.removePopup();

			String cm6 = message.input().readUTF();
			BaseScreen.showNotice(cm6, false);
			return;
		case 7:
			int id = message.input().readInt();
			// Status 0 shows StringTable entry 292 as an error, then flags the entry referenced by
			// Screen.popupStack after showError as closing and dismissed. Any other status shows
			// entry 293 and, on the buddy screen, selects the id.
			byte friend1 = message.input().readByte();

			if (friend1 == 0) {
				String cm = StringTable.get(292);
				BaseScreen.showError(cm, true);
				BaseScreen cm1 = Screen.popupStack;
				Screen.popupStack.closing = true;
				cm1.dismissed = true;
				return;
			}

			String cm2 = StringTable.get(293);
			BaseScreen.showNotice(cm2, false);
			Screen cm23 = (Screen) GameCanvas.currentScreen;

			if (cm23.title.equals("BUDDY_SCREEN")) {
				BuddyScreen buddyScreen = (BuddyScreen) GameCanvas.currentScreen;
				buddyScreen.select(id);
				return;
			}

			return;
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		default:
			return;
		case 14:
			BaseScreen.clearNotice();
			// The friends list is replaced only when the owner id is the player's own; otherwise
			// the entries are still read to the end and dropped, and showList displays the
			// existing list.
			int j = message.input().readInt();

			if (j == AppConfig.recordConfig.id) {
				BuddyScreen.friends.removeAllElements();
			}

			while (message.input().available() > 0) {
				HudTarget ob = new HudTarget();
				ob.id = message.input().readInt();
				ob.name = message.input().readUTF();
				ob.title = message.input().readUTF();

				if (j == AppConfig.recordConfig.id) {
					BuddyScreen.friends.addElement(ob);
				}
			}

			DialogManager.showList(0, BuddyScreen.friends);
			return;
		case 15:
			// Status 0 shows the server text as an error and closes the top popup as in sub-code
			// 7; otherwise the text is shown as a notice.
			byte friend = message.input().readByte();

			if (friend == 0) {
				String cm3 = message.input().readUTF();
				BaseScreen.showError(cm3, true);
				BaseScreen cm4 = Screen.popupStack;
				Screen.popupStack.closing = true;
				cm4.dismissed = true;
				return;
			}

			String cm5 = message.input().readUTF();
			BaseScreen.showNotice(cm5, false);
			return;
		}
	}

	/**
	 * Plot menu messages. Sub-code 91 removes the popup, shows the server text and then falls into
	 * default; sub-code 120 builds a menu.
	 */
	private static void handleMenuList(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 91:
			Screen cm = (Screen) GameCanvas.currentScreen;
			cm.removePopup();

			String cm0 = message.input().readUTF();
			BaseScreen.showNotice(cm0, false);
		default:
			break;
		case 120:
			int count = message.input().readInt();
			Vector cm1 = new Vector();
			Vector itemList2 = new Vector();

			// Mode 28 prepends two fixed entries with ids -1 and -2, labels from StringTable
			// entries 135 and 136, and -1 in the parallel value list.
			if (AppConfig.authMode == 28) {
				FarmPlot cm2 = new FarmPlot();
				cm2.id = -1;
				cm2.label = StringTable.get(135);
				cm2.level = 0;
				cm2.image = null;
				cm1.addElement(cm2);
				itemList2.addElement(new Integer(-1));
				FarmPlot cm3 = new FarmPlot();
				cm3.id = -2;
				cm3.label = StringTable.get(136);
				cm3.level = 0;
				cm3.image = null;
				cm1.addElement(cm3);
				itemList2.addElement(new Integer(-1));
			}

			// Entries whose value is 0 or less are read but not added, which keeps both lists
			// index-aligned. Example: values 5, 0, 2 add two entries.
			for (int i = 0; i < count; i++) {
				FarmPlot cm4 = new FarmPlot();
				cm4.id = message.input().readInt();
				cm4.label = message.input().readUTF();
				cm4.level = message.input().readByte();
				int cm5 = message.input().readInt();
				if (cm5 > 0) {
					cm1.addElement(cm4);
					itemList2.addElement(new Integer(cm5));
					cm4.prepare();
				}
			}

			// Only mode 27 hands the two lists to the farm screen's menu.
			if (AppConfig.authMode == 27) {
				FarmScreen cm6 = FarmScreen.getInstance();
				cm6.showMenu(cm1, itemList2);
			} else if (AppConfig.authMode == 28) {
				return;
			}

			return;
		}
	}

	/**
	 * Handled only in mode 27; in any other mode nothing past the sub-code is read.
	 */
	private static void handleInventory(Message message) throws IOException {
		if (AppConfig.authMode == 27) {
			ShopScreen cm1 = new ShopScreen((byte) 27, (byte) 1, (byte) 0);
			int c_0 = message.input().readInt();

			// itemLists[4] is created on first use and cleared each time, so it holds only this
			// message's items.
			if (ShopScreen.itemLists[4] == null) {
				ShopScreen.itemLists[4] = new Vector(c_0);
			}

			ShopScreen.itemLists[4].removeAllElements();

			for (int q = 0; q < c_0; ++q) {
				ShopItem si = new ShopItem((byte) 0);
				si.id = message.input().readInt();
				si.name = message.input().readUTF();
				si.count = message.input().readInt();
				si.value = message.input().readInt();
				si.tier = 0;
				// The caption is StringTable entry 9, a colon, and the count; for example a count
				// of 3 gives "<entry 9>: 3".
				si.caption = StringTable.get(9) + ": " + si.count;
				ShopScreen.itemLists[4].addElement(si);
			}

			// The popup is removed before the new shop screen's panel is built and shown.
			Screen cmm = (Screen) GameCanvas.currentScreen;
			cmm.removePopup();
			cm1.initPanel();
			cm1.setPage(0);
		}
	}

	/**
	 * Shop messages with their own IOException catch. Sub-code 94 reports a purchase; 121, 122 and
	 * 123 fill shop tabs 0, 1 and 2.
	 */
	private static void handleShopLists(Message message) {
		try {
			switch (message.input().readByte()) {
			case 94:
				Screen cm0 = (Screen) GameCanvas.currentScreen;
				cm0.removePopup();

				// Success reads the bought plot and a count and builds a notice from StringTable
				// entry 28, the count, the label and entry 104. Example: count 3, label X gives
				// "<28> 3 X <104>".
				boolean cm00 = message.input().readBoolean();
				if (cm00) {
					FarmPlot cm1 = new FarmPlot();
					cm1.id = message.input().readInt();
					cm1.label = message.input().readUTF();
					cm1.level = message.input().readInt();
					int cm2 = message.input().readInt();
					String cm3 = StringTable.get(28) + " " + cm2 + " " + cm1.label + " " + StringTable.get(104);
					BaseScreen.showNotice(cm3, false);
					cm1.prepare();

					if (AppConfig.authMode == 27) {
						// Errors while adding the entry to the farm popup menu are caught and
						// ignored.
						try {
							FarmScreen cm4 = FarmScreen.getInstance();
							cm4.popupMenu.addPlotEntry(cm1, cm2);
						} catch (Exception cm5) {
							System.out.println("");
						}
					}
				} else {
					String cm6 = message.input().readUTF();
					BaseScreen.showError(cm6, true);
					BaseScreen cm7 = Screen.popupStack;
					Screen.popupStack.closing = true;
					cm7.dismissed = true;
				}

				break;
			// Sub-code 120 returns without reading its payload.
			case 120:
				return;
			case 121:
				// Each shop list reuses the current shop screen when it is showing, and otherwise
				// constructs one with (27, 0, 0). The list is stored in its tab slot, that tab is
				// opened and page 1 is set.
				int c_0 = message.input().readInt();
				Vector list = new Vector();

				for (int q = 0; q < c_0; ++q) {
					ShopItem cm8 = new ShopItem((byte) 0);
					cm8.id = message.input().readInt();
					cm8.name = message.input().readUTF();
					cm8.buyPrice = message.input().readInt();
					cm8.sellPrice = message.input().readInt();
					// Price fields are derived from buy and sell prices right after both are read.
					cm8.updatePrices();
					cm8.tier = message.input().readByte();
					cm8.amount = message.input().readInt();
					cm8.flags = message.input().readByte();
					cm8.maxCount = message.input().readInt();
					cm8.kind = message.input().readByte();
					cm8.value = message.input().readInt();
					cm8.setBuyLimit(message.input().readInt());
					cm8.setSellLimit(message.input().readInt());
					list.addElement(cm8);
				}

				Screen cm9 = (Screen) GameCanvas.currentScreen;
				cm9.removePopup();

				ShopScreen shp;
				if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
					shp = (ShopScreen) GameCanvas.currentScreen;
				} else {
					shp = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
				}

				ShopScreen.itemLists[0] = list;
				shp.openTab(0);
				shp.setPage(1);
				break;
			case 122:
				int cc_0 = message.input().readInt();
				Vector lst = new Vector();

				for (int q = 0; q < cc_0; ++q) {
					ShopItem sim = new ShopItem((byte) 1);
					sim.id = message.input().readInt();
					sim.name = message.input().readUTF();
					sim.buyPrice = message.input().readInt();
					sim.sellPrice = message.input().readInt();
					sim.updatePrices();
					sim.tier = message.input().readByte();
					sim.amount = message.input().readInt();
					sim.flags = message.input().readByte();
					sim.maxCount = message.input().readInt();
					sim.kind = message.input().readByte();
					sim.value = message.input().readInt();
					sim.setBuyLimit(message.input().readInt());
					sim.setSellLimit(message.input().readInt());
					lst.addElement(sim);
				}

				Screen sct = (Screen) GameCanvas.currentScreen;
				sct.removePopup();
				ShopScreen shp3;
				if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
					shp3 = (ShopScreen) GameCanvas.currentScreen;
				} else {
					shp3 = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
				}

				ShopScreen.itemLists[1] = lst;
				shp3.openTab(1);
				shp3.setPage(1);
				break;
			case 123:
				int svCnt = message.input().readInt();
				Vector itemList = new Vector();

				for (int q = 0; q < svCnt; ++q) {
					ShopItem trading = new ShopItem((byte) 2);
					trading.id = message.input().readInt();
					trading.name = message.input().readUTF();
					trading.buyPrice = message.input().readInt();
					trading.sellPrice = message.input().readInt();
					trading.updatePrices();
					trading.tier = message.input().readByte();
					trading.amount = message.input().readInt();
					trading.flags = message.input().readByte();
					// Records for this tab carry a caption string in place of the max count, kind,
					// value and limit fields read by the other two tabs.
					trading.caption = message.input().readUTF();
					itemList.addElement(trading);
				}

				Screen shd = (Screen) GameCanvas.currentScreen;
				shd.removePopup();
				ShopScreen shp2;
				if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
					shp2 = (ShopScreen) GameCanvas.currentScreen;
				} else {
					shp2 = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
				}

				ShopScreen.itemLists[2] = itemList;
				shp2.openTab(2);
				shp2.setPage(1);
				break;
			default:
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Image payloads: only mode 27 is handled. Slot 1 carries an extra byte before the bytes; slot
	 * 2 does not. Empty arrays are skipped, and IOException is swallowed silently.
	 */
	private static void handleBinaryData(Message message) {
		try {
			byte mode = message.input().readByte();
			byte slot = message.input().readByte();
			switch (mode) {
			case 27:
				switch (slot) {
				case 1:
					int im4 = message.input().readInt();
					byte im5 = message.input().readByte();
					byte[] data = readByteArray(message);

					if (data.length > 0) {
						Assets.setImage(im4, im5, data);
					}

					break;
				case 2:
					int im = message.input().readInt();
					byte[] data2 = readByteArray(message);

					if (data2.length > 0) {
						Assets.setImage(im, data2);
					}
				}
			}
		} catch (IOException ex) {
		}

	}

	/**
	 * Reads an int length and then that many bytes. A zero length gives an empty array, which
	 * callers skip; a negative length throws NegativeArraySizeException.
	 */
	private static byte[] readByteArray(Message message) throws IOException {
		int size = message.input().readInt();
		byte[] data = new byte[size];
		message.input().read(data);
		return data;
	}

	/**
	 * Item and equipment messages. Several sub-codes read records until the stream is empty, so
	 * those records must end the message.
	 */
	private static void handleItemList(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 1:
			byte tabIdx = message.input().readByte();
			Vector itemList = new Vector();

			while (message.input().available() > 0) {
				BonusPanel item = new BonusPanel();
				item.id = message.input().readInt();
				item.name = message.input().readUTF();
				item.kind = message.input().readByte();
				item.grade = message.input().readByte();
				item.price = message.input().readInt();
				item.stock = message.input().readInt();
				item.reqLevel = message.input().readInt();
				item.amount = message.input().readInt();
				item.value = message.input().readInt();
				// Seconds are converted to whole hours by integer division. Example: 5400 becomes
				// "1h" and 3599 becomes "0h".
				item.timeText = message.input().readInt() / 3600 + "h";
				item.durability = message.input().readInt();
				item.description = message.input().readUTF();
				item.iconName = message.input().readUTF();
				item.hint = message.input().readUTF();
				item.updateDisplay();
				itemList.addElement(item);
			}

			BaseScreen.clearNotice();

			// Tabs are 1-based on the wire. On the shop screen, tab 2 goes into itemLists[1]. Tab
			// 4 instead opens a new shop screen variant with the list in slot 0.
			if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN") && tabIdx != 4) {
				ShopScreen.itemLists[tabIdx - 1] = itemList;
				ShopScreen cm1 = (ShopScreen) GameCanvas.currentScreen;
				cm1.openTab(tabIdx - 1);
				return;
			}

			if (tabIdx == 4) {
				ShopScreen.itemLists[0] = itemList;
				ShopScreen cm3 = new ShopScreen((byte) -1, (byte) 0, (byte) 2);
				cm3.openTab(0);
				cm3.openPanel(1, true);
				return;
			}
			break;
		// Sub-code 2 describes one item. The shop screen selects it; the profile screen appends it
		// to the current avatar's items and lays them out again. It then falls into default.
		case 2:
			BaseScreen.clearNotice();

			BonusPanel itemClick = new BonusPanel();
			itemClick.id = message.input().readInt();
			itemClick.title = message.input().readUTF();
			itemClick.name = message.input().readUTF();
			itemClick.stock = message.input().readInt();
			itemClick.price = message.input().readInt();
			itemClick.reqLevel = message.input().readInt();
			itemClick.kind = message.input().readInt();
			itemClick.grade = message.input().readByte();
			itemClick.iconName = message.input().readUTF();
			itemClick.hint = message.input().readUTF();
			itemClick.updateDisplay();

			if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
				ShopScreen cm = (ShopScreen) GameCanvas.currentScreen;
				cm.selectItem(itemClick);
			} else if (((Screen) GameCanvas.currentScreen).title.equals("PROFILE_SCREEN")) {
				Avatar.current.items.addElement(itemClick);
				Avatar.layoutItems(Avatar.current.items, Avatar.current.layer);
			}
		default:
			break;
		case 3:
			int iw = message.input().readInt();
			Vector img_items = new Vector();

			for (int q = 0; q < iw; ++q) {
				BonusPanel itemn = new BonusPanel();
				itemn.id = message.input().readInt();
				itemn.title = message.input().readUTF();
				itemn.name = message.input().readUTF();
				itemn.stock = message.input().readInt();
				itemn.price = message.input().readInt();
				itemn.reqLevel = message.input().readInt();
				itemn.kind = message.input().readInt();
				itemn.grade = message.input().readByte();

				// Enabled only when the flag byte is exactly 1.
				byte eq = message.input().readByte();
				if (eq == 1) {
					itemn.enabled = true;
				} else {
					itemn.enabled = false;
				}

				itemn.timeText = message.input().readUTF();
				itemn.iconName = message.input().readUTF();
				itemn.hint = message.input().readUTF();
				itemn.updateDisplay();

				// profile mode lists everything except kinds 1, 20, 21 and 22; otherwise only those
				if (MenuController.profileMode) {
					if (itemn.kind == 1 || itemn.kind == 20 || itemn.kind == 21 || itemn.kind == 22) {
						continue;
					}
				} else if (itemn.kind != 1 && itemn.kind != 20 && itemn.kind != 21 && itemn.kind != 22) {
					continue;
				}

				img_items.addElement(itemn);
			}

			BaseScreen.clearNotice();
			// Only the filtered items are handed to the static dispatcher.
			Dispatcher.dispatch(img_items);
			break;
		case 4:
			return;
		case 5:
			Vector inb = new Vector();
			int id = message.input().readInt();

			while (message.input().available() > 0) {
				BonusPanel it = new BonusPanel();
				it.id = message.input().readInt();
				it.title = message.input().readUTF();
				it.name = message.input().readUTF();
				it.stock = message.input().readInt();
				it.price = message.input().readInt();
				it.reqLevel = message.input().readInt();
				it.kind = message.input().readInt();
				it.hint = message.input().readUTF();
				it.enabled = true;
				it.updateDisplay();
				inb.addElement(it);
			}

			// An inbox callback, if set, receives {Integer id, items} and is cleared so it fires
			// once. Otherwise the items go to the world actor with that id, if one exists.
			if (DialogManager.inbox.callback != null) {
				Object[] ar = new Object[2];
				ar[0] = new Integer(id);
				ar[1] = inb;
				DialogManager.inbox.callback.handle(ar);
				DialogManager.inbox.callback = null;
				break;
			}

			Avatar cc = WorldScene.findActorById(id);
			if (cc != null) {
				cc.setItems(inb);
			}
			break;
		case 6:
			// A leading byte is read and discarded.
			message.input().readByte();
			Vector ship_list = new Vector();

			while (message.input().available() > 0) {
				BonusPanel sh = new BonusPanel();
				sh.id = message.input().readInt();
				sh.name = message.input().readUTF();
				sh.kind = message.input().readInt();
				sh.stock = message.input().readInt();
				sh.price = message.input().readInt();
				sh.level = message.input().readInt();
				sh.cost = message.input().readInt();
				sh.maxCount = message.input().readInt();
				sh.stack = message.input().readInt();
				sh.amount = message.input().readInt();
				sh.value = message.input().readInt();
				sh.timeText = message.input().readInt() / 3600 + "h";
				sh.durability = message.input().readInt();
				sh.description = message.input().readUTF();
				sh.iconName = message.input().readUTF();
				sh.hint = message.input().readUTF();
				// State is derived before the display fields.
				sh.updateState();
				sh.updateDisplay();
				ship_list.addElement(sh);
			}

			Screen shp2 = (Screen) GameCanvas.currentScreen;
			// Popups are cleared before the item list screen of type 2 is shown.
			shp2.clearPopups();
			ItemListScreen is = new ItemListScreen((byte) 2);
			is.setItems(ship_list);
			is.onShow(true);
			break;
		case 7:
			BaseScreen.clearNotice();
			BonusPanel its = new BonusPanel();
			its.id = message.input().readInt();
			its.title = message.input().readUTF();
			its.name = message.input().readUTF();
			its.kind = message.input().readInt();
			its.stock = message.input().readInt();
			its.price = message.input().readInt();
			its.level = message.input().readInt();
			its.cost = message.input().readInt();
			its.maxCount = message.input().readInt();
			its.stack = message.input().readInt();
			its.timeText = message.input().readUTF();
			its.description = message.input().readUTF();
			its.hint = message.input().readUTF();
			its.seconds = message.input().readInt();
			its.stateCode = message.input().readByte();
			its.updateState();
			// Sub-code 7 carries a single item that is added to the scene or replaces an existing
			// one.
			WorldScene.addOrReplaceItem(its);
			break;
		case 8:
			int ga = message.input().readInt();
			Vector ats = new Vector();

			for (int i = 0; i < ga; ++i) {
				BonusPanel at = new BonusPanel();
				at.id = message.input().readInt();
				at.title = message.input().readUTF();
				at.name = message.input().readUTF();
				at.kind = message.input().readInt();
				at.stock = message.input().readInt();
				at.price = message.input().readInt();
				at.level = message.input().readInt();
				at.cost = message.input().readInt();
				at.maxCount = message.input().readInt();
				at.stack = message.input().readInt();
				at.timeText = message.input().readUTF();
				at.description = message.input().readUTF();
				at.hint = message.input().readUTF();
				at.seconds = message.input().readInt();
				at.stateCode = message.input().readByte();
				at.updateState();
				ats.addElement(at);
			}

			// Sub-code 8 passes the whole list to the scene for syncing.
			WorldScene.syncActors(ats);
			break;
		case 10:
			BaseScreen.clearNotice();
			int iidx = message.input().readInt();
			String title = message.input().readUTF();
			// Options are strings read until the stream ends; the dialog opens only when there is
			// at least one.
			byte amt = message.input().readByte();
			Vector arr = new Vector();

			while (message.input().available() > 0) {
				arr.addElement(message.input().readUTF());
			}

			int ae = arr.size();

			if (ae > 0) {
				String[] dd = new String[ae];

				for (int ig = 0; ig < ae; ++ig) {
					dd[ig] = (String) arr.elementAt(ig);
				}

				DialogManager.inbox.open(iidx, amt, title, dd, null, null, null);
			}
			break;
		case 11:
			int at_count = message.input().readInt();

			// Status updates for actors not present in the scene are read and skipped.
			for (int iz = 0; iz < at_count; ++iz) {
				int bx = message.input().readInt();
				int fs = message.input().readInt();
				String rl = message.input().readUTF();
				Avatar as = WorldScene.findActorById(bx);
				if (as != null) {
					as.setStatus(fs, rl);
				}
			}
			break;
		case 12:
			int iit = message.input().readInt();
			String htitle = message.input().readUTF();

			// The title is updated only when the id is the player's own.
			if (iit == AppConfig.recordConfig.id) {
				AppConfig.recordConfig.title = htitle;
			}
		}

	}

	/**
	 * Room and world messages. Several sub-codes act only when the room id in the message equals
	 * AppConfig.fallbackPort, which sub-code 2 sets.
	 */
	private static void handleRoomUpdate(Message message) throws IOException {
		switch (message.input().readByte()) {
		// Sub-code 1 adds one actor and tracks its id. It then resets the local avatar's path and
		// sends a one-point path built from the avatar's current coordinates, cast to short.
		case 1:
			int cc = message.input().readInt();
			String dd = message.input().readUTF();
			byte aa = message.input().readByte();
			message.input().readInt();
			Avatar xx = new Avatar(cc, 0);
			xx.name = dd;
			xx.layer = aa;
			WorldScene.addActor(xx, false);
			Rect.track(cc);
			Avatar.current.resetPath();
			short[][] deltaPath = new short[1][2];
			deltaPath[0][0] = (short) Avatar.current.x;
			deltaPath[0][1] = (short) Avatar.current.y;
			FarmController.sendPosition(AppConfig.fallbackPort, Avatar.current.playerId, (byte) Avatar.current.direction,
					1, deltaPath);
			break;
		case 2:
			// Sub-code 2 enters a room. The room id is stored as fallbackPort, and it also becomes
			// serverPort when the player's own id equals the second int.
			int i0 = message.input().readInt();
			AppConfig.fallbackPort = i0;
			int game_id = message.input().readInt();
			AppConfig.pendingCount = game_id;

			if (AppConfig.recordConfig.id == AppConfig.pendingCount) {
				AppConfig.serverPort = i0;
			}

			MenuController.reset();
			Avatar.reportSent = false;

			if (Avatar.current != null) {
				Avatar.current.spawnTime = System.currentTimeMillis();
			}

			int portVal = i0;
			Message msgcl = new Message(108);

			// Write errors while building the acknowledgement are ignored, and the message is sent
			// anyway.
			try {
				msgcl.output().writeByte(8);
				msgcl.output().writeByte(8);
				msgcl.output().writeInt(portVal);
			} catch (Exception e) {
			}

			Network2.connection.send(msgcl);

			if (i0 < 0) {
				// Integer division truncates toward zero. Example: -20005 gives -2 and scene 30;
				// -9999 gives 0, which matches no case.
				int i1 = i0 / 10000;
				// Any pending battle refresh is cleared and the battle state reset before a scene
				// is chosen.
				if (BattleScreen.pendingRefresh) {
					BattleScreen.pendingRefresh = false;
					BattleScreen.resetAll();
				}

				// Cases -2, -3 and -5 open the battle screen with their scene when it is not
				// showing, or reload the scene if another one is loaded. The current screen is
				// then refreshed as a BattleScreen.
				switch (i1) {
				case -2:
					if (!((Screen) GameCanvas.currentScreen).title.equals(BattleScreen.screenName)) {
						WorldScene.loadScene((byte) 30, true);
						new BattleScreen().open(1);
					} else if (WorldScene.sceneId != 30) {
						WorldScene.loadScene((byte) 30, true);
					}
					((BattleScreen) GameCanvas.currentScreen).refresh();
					break;
				case -3:
					if (!((Screen) GameCanvas.currentScreen).title.equals(BattleScreen.screenName)) {
						WorldScene.loadScene((byte) 31, true);
						new BattleScreen().open(1);
					} else if (WorldScene.sceneId != 31) {
						WorldScene.loadScene((byte) 31, true);
					}
					((BattleScreen) GameCanvas.currentScreen).refresh();
					break;
				// Case -4 tracks its scene with the pendingRefresh flag instead of sceneId. The
				// flag is applied through applyPending after the actors are cleared below.
				case -4:
					if (!((Screen) GameCanvas.currentScreen).title.equals(BattleScreen.screenName)) {
						BattleScreen.pendingRefresh = true;
						WorldScene.loadScene((byte) 32, true);
						new BattleScreen().open(1);
					} else if (!BattleScreen.pendingRefresh) {
						BattleScreen.pendingRefresh = true;
						WorldScene.loadScene((byte) 32, true);
					}
					((BattleScreen) GameCanvas.currentScreen).refresh();
					break;
				case -5:
					if (!((Screen) GameCanvas.currentScreen).title.equals(BattleScreen.screenName)) {
						WorldScene.loadScene((byte) 33, true);
						new BattleScreen().open(1);
					} else if (WorldScene.sceneId != 33) {
						WorldScene.loadScene((byte) 33, true);
					}
					((BattleScreen) GameCanvas.currentScreen).refresh();
					break;
				}

			} else if (!((Screen) GameCanvas.currentScreen).title.equals("PROFILE_SCREEN")) {

				// A non-negative room id outside the profile screen sets mode 29 and opens and
				// runs a new Dispatcher screen.
				AppConfig.authMode = 29;
				Dispatcher di3 = new Dispatcher();
				di3.open(1);
				di3.run();
			}

			// Existing actors are cleared after the scene setup and before the room's actor list,
			// which is read until the stream ends.
			WorldScene.clearActors();
			if (BattleScreen.pendingRefresh) {
				BattleScreen.applyPending();
			}

			if (WorldScene.sceneId == 33) {
				BattleScreen.targetIndex = -1;
				FarmController.refresh();
			}

			while (message.input().available() > 0) {
				int id = message.input().readInt();
				String ra = message.input().readUTF();
				byte rb = message.input().readByte();
				message.input().readInt();
				Avatar r2 = new Avatar(id, 0);
				r2.name = ra;
				r2.layer = rb;
				WorldScene.addActor(r2, false);
				Rect.track(id);
			}

			if (((Screen) GameCanvas.currentScreen).title.equals("PROFILE_SCREEN")) {
				Dispatcher di1 = (Dispatcher) GameCanvas.currentScreen;
				di1.run();
			}

			// The refresh task runs once immediately and is also kept in the animator list.
			RefreshTask i2 = new RefreshTask();
			i2.run();
			Screen.animators.addElement(i2);
			BaseScreen.clearNotice();
			break;
		case 4:
			// Sub-code 4 removes an actor only in the current room. In scene 33, the first battle
			// slot holding that id is cleared with update(0, ""). The refresh is called once on
			// that hit and once more after the loop.
			int dv = message.input().readInt();
			int hc = message.input().readInt();
			if (dv == AppConfig.fallbackPort) {
				WorldScene.removeActorById(hc);
				if (WorldScene.sceneId == 33) {
					for (int ib = 0; ib < 3; ++ib) {
						if (BattleScreen.slots[ib] != null && BattleScreen.slots[ib].id == hc) {
							FarmController.refresh();
							BattleScreen.slots[ib].update(0, "");
							break;
						}
					}
					FarmController.refresh();
				}
			}

			if (((Screen) GameCanvas.currentScreen).title.equals("PROFILE_SCREEN")) {
				MenuController.setMenuActive(false);
				Dispatcher di3 = (Dispatcher) GameCanvas.currentScreen;
				di3.run();
			}
			break;
		case 5:
			int hi = message.input().readInt();
			int hj = message.input().readInt();

			// The path is read only for the current room; for other rooms the rest of the message
			// stays unread.
			if (hi == AppConfig.fallbackPort) {
				byte hu = message.input().readByte();
				int count = message.input().readInt();
				short[][] ki2 = new short[count][2];

				for (int ib = 0; ib < count; ++ib) {
					ki2[ib][0] = message.input().readShort();
					ki2[ib][1] = message.input().readShort();
				}

				Avatar dt2 = WorldScene.findActorById(hj);

				// Only non-local actors take the path, as a fresh copy; pathIndex -1 restarts
				// their walk.
				if (dt2 != null && !dt2.local) {
					dt2.path = new short[count][2];

					for (int ib = 0; ib < count; ++ib) {
						dt2.path[ib][0] = ki2[ib][0];
						dt2.path[ib][1] = ki2[ib][1];
					}

					dt2.targetDirection = hu;
					dt2.pathIndex = -1;
				}
			}

			break;
		case 6:
			int dd1 = message.input().readInt();
			int ss = message.input().readInt();
			// The first string is read and discarded.
			message.input().readUTF();
			String aa0x01 = message.input().readUTF();
			if (AppConfig.fallbackPort == dd1) {
				MenuController.updateEntryText(ss, aa0x01);
			}
			break;
		case 7:
		case 8:
		default:
			break;
		case 9:
			BaseScreen.clearNotice();
			int buddyId = message.input().readInt();
			Vector bbi = new Vector();

			// buddyId is used as the number of records.
			for (int ib = 0; ib < buddyId; ++ib) {
				HudTarget buddy = new HudTarget();
				buddy.id = message.input().readInt();
				buddy.name = message.input().readUTF();
				buddy.title = message.input().readUTF();
				bbi.addElement(buddy);
			}

			ItemListScreen al = new ItemListScreen((byte) 3);
			al.setItems(bbi);
			al.onShow(true);
			break;
		case 14:
			byte cs = message.input().readByte();
			int ct = message.input().readInt();
			int cv = message.input().readInt();
			Avatar cx = WorldScene.findActorById(ct);
			Avatar cz = WorldScene.findActorById(cv);
			if (cx != null && cz != null) {
				// Both actors must exist; type 2 is started at origin 0, 0.
				WorldScene.startInteraction(2, 0, 0, cx, cz, cs);
			}
			break;
		case 15:
			byte ct3 = message.input().readByte();
			int cv3 = message.input().readInt();
			int cx3 = message.input().readInt();
			Avatar cz3 = WorldScene.findActorById(cv3);
			Avatar aa3 = WorldScene.findActorById(cx3);
			if (cz3 != null && aa3 != null) {
				// Addition binds tighter than shift, so each coordinate is the midpoint. Example:
				// x values 100 and 141 give 120.
				WorldScene.startInteraction(1, cz3.x + aa3.x >> 1, cz3.y + aa3.y >> 1, cz3, aa3, ct3);
			}
			break;
		case 16:
			int cbb = message.input().readInt();
			byte cbc = message.input().readByte();
			Avatar cl = WorldScene.findActorById(cbb);
			if (cl != null) {
				// Local actors play only action 7; other actors play any action.
				if (!cl.local || cbc == 7) {
					cl.sendAction(cbc, false);
				}
			}
			break;
		case 17:
			int id2 = message.input().readInt();
			int d3 = message.input().readInt();
			// The shared price value is read only when there are items, and it is passed to every
			// TradeItem.
			if (d3 > 0) {
				int wo = message.input().readInt();
				Vector wp = new Vector();
				for (int ib = 0; ib < d3; ++ib) {
					int itemId = message.input().readInt();
					String itemName = message.input().readUTF();
					int itemPrice = message.input().readInt();
					wp.addElement(new TradeItem(itemId, itemName, itemPrice, wo));
				}
				ItemListScreen dl2 = new ItemListScreen((byte) 4);
				dl2.setItemsForId(id2, wp);
				dl2.onShow(true);
			}
			break;
		case 18:
			int a0 = message.input().readInt();
			String a1 = message.input().readUTF();
			Avatar ag5 = WorldScene.findActorById(a0);
			if (ag5 != null) {
				ag5.sendAction(2, false);
				ag5.showBubble(a1);
			}
			break;
		case 19:
			int a2 = message.input().readInt();
			MenuController.selectEntry(a2);
			break;
		case 20:
			message.input().readInt();
			MenuController.clearSelection();
			break;
		case 23:
			int a5 = message.input().readInt();
			if (a5 == AppConfig.fallbackPort) {
				int entryCount = message.input().readInt();
				for (int i3 = 0; i3 < entryCount; ++i3) {
					int at = message.input().readInt();
					int fC = message.input().readInt();
					String oo = message.input().readUTF();
					// Slot indices come from the stream; only occupied slots are updated.
					if (BattleScreen.slots[at] != null) {
						BattleScreen.slots[at].update(fC, oo);
					}
				}
			}
			break;
		case 24:
			BaseScreen.clearNotice();
			int a7 = message.input().readInt();
			int a8 = message.input().readInt();
			int a9 = message.input().readInt();
			// The target index is set unconditionally; the slot is filled only when both room and
			// player match.
			BattleScreen.targetIndex = a9;
			if (AppConfig.fallbackPort == a7 && a8 == AppConfig.recordConfig.id) {
				if (BattleScreen.slots[a9] != null) {
					BattleScreen.slots[a9].update(a8, AppConfig.recordConfig.name);
				}
			}
			break;
		case 25:
			int b0 = message.input().readInt();
			String bu = message.input().readUTF();
			Vector bv = new Vector();
			// An item counts as enabled only when the list belongs to the player and its own flag
			// is true.
			boolean flag = b0 == AppConfig.recordConfig.id;

			while (message.input().available() > 0) {
				BonusPanel bn = new BonusPanel();
				bn.id = message.input().readInt();
				bn.title = message.input().readUTF();
				bn.name = message.input().readUTF();
				bn.kind = message.input().readByte();
				boolean flag2 = message.input().readBoolean();
				if (flag && flag2) {
					bn.enabled = true;
				}

				bn.grade = message.input().readByte();
				bn.level = message.input().readInt();
				bn.cost = message.input().readInt();
				bn.reqLevel = message.input().readInt();
				bn.value = message.input().readInt();
				bn.seconds = message.input().readInt();
				bn.timeText = bn.seconds / 3600 + "h";
				bn.durability = message.input().readInt();
				bn.description = message.input().readUTF();
				// An empty description with a positive value is replaced by a fixed prefix, the
				// value formatted with dot separators, and a fixed suffix.
				if (bn.description.length() == 0 && bn.value > 0) {
					bn.description = "Định giá: " + MathUtil.formatDotted((long) bn.value) + " thóc";
				}

				bn.updateDisplay();
				bn.iconName = message.input().readUTF();
				bn.hint = message.input().readUTF();
				bv.addElement(bn);
			}

			// Variant 3 is used for the player's own list and 4 for another player's; tabIndex
			// holds the owner id.
			ShopScreen swp = new ShopScreen((byte) -1, (byte) 0,
					b0 == AppConfig.recordConfig.id ? (byte) 3 : (byte) 4);
			ShopScreen.itemLists[0] = bv;
			swp.tabIndex = b0;
			swp.itemName = bu;
			swp.openTab(0);
			swp.openPanel(1, true);
			break;
		case 28:
			int bw = message.input().readInt();
			String bx = message.input().readUTF();

			if (((Screen) GameCanvas.currentScreen).title.equals("SHOP_SCREEN")) {
				ShopScreen dy = (ShopScreen) GameCanvas.currentScreen;
				dy.removeItem(bw, bx);
			}

			Avatar hg = null;

			if (AppConfig.recordConfig.id == bw) {
				hg = Avatar.current;
			} else {
				hg = WorldScene.findActorById(bw);
			}
			if (hg != null) {
				// Scans from the end and removes only the last item whose title matches.
				for (int ib = hg.items.size() - 1; ib >= 0; --ib) {
					BonusPanel b0x = (BonusPanel) hg.items.elementAt(ib);

					if (b0x.title.equals(bx)) {
						hg.items.removeElementAt(ib);
						break;
					}
				}
			}
			break;
		case 101:
			// Java evaluates arguments left to right, so the first int read is the first argument.
			WorldScene.sendActorAction(message.input().readInt(), message.input().readInt());
			break;
		}

	}

	/**
	 * Ranking messages. Sub-code 1 lists entries under a fixed dialog title; sub-code 2 shows text
	 * with rank rows, or with null when the count is 0.
	 */
	private static void handleRanking(Message message) throws IOException {
		switch (message.input().readByte()) {
		case 1:
			BaseScreen.clearNotice();
			int e4 = 0;
			if ((e4 = message.input().readInt()) > 0) {
				// The icon is loaded once and shared by every entry; nothing is loaded when the
				// count is 0.
				Image e5 = ImageLoader.load("/common.dat", 19);
				Vector e6 = new Vector();

				for (int e7 = 0; e7 < e4; ++e7) {
					ListEntry e8 = new ListEntry();
					e8.id = message.input().readInt();
					e8.title = message.input().readUTF();
					e8.subtitle = message.input().readUTF();
					e8.iconType = 1;
					e8.icon = e5;
					e6.addElement(e8);
				}

				DialogManager.inbox.open((byte) 2, -1, "Bảng xếp hạng", e6, true, false, null, null, null);
			}

			return;
		case 2:
			BaseScreen.clearNotice();
			String oeText = message.input().readUTF();
			int e9;

			if ((e9 = message.input().readInt()) > 0) {
				Vector scbs = new Vector();

				for (int a1 = 0; a1 < e9; ++a1) {
					RankRow rr = new RankRow();
					rr.rank = message.input().readInt();
					rr.name = message.input().readUTF();
					rr.score = message.input().readUTF();
					rr.guild = message.input().readUTF();
					scbs.addElement(rr);
				}

				DialogManager.showMessage(oeText, scbs);
			} else {
				DialogManager.showMessage(oeText, null);
			}
		default:
			break;
		}
	}
}
