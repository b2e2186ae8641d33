/*
 * Runs the start-up and title flow of the game: a logo splash, a sound on/off prompt, an animated
 * intro, a six-entry title menu, a three-slot load list, a sound setting list, and help and info
 * panels. The inherited mode field picks both the key or pointer handler and the drawing routine
 * for each frame. Handlers move between screens by setting mode and menuIndex together. Save-slot
 * summaries are read from a record store into static arrays before the load list opens. The class
 * also builds party members from fixed 52-byte records in /general.bin, applies their equipment
 * bonuses, and seeds a new game's starting items and money.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Relies on fields inherited from GameScreen: mode, cursor, selectedIndex, items, graphics, game
 * and soundEnabled. The mode switches in render, onKeyPressed and onPointerPressed must stay in
 * step.
 */
public final class PartySlots extends GameScreen {

    /**
     * Highlighted row of whichever list is showing: 0-5 on the title menu, 0-2 in the slot list,
     * and 0-1 in the two sound lists. Handlers that open a list or return to the title set it in
     * the same step.
     */
    public byte menuIndex = 0;
    public int frameCount = 0;
    /**
     * For each slot, this is the big-endian int in record bytes 1-4 minus one. Those bytes are the
     * high four bytes of the matching slotTimes value. Example: bytes 00 00 00 05 give 4.
     */
    public static int[] slotPlayTimes = new int[3];
    public Image backgroundImg;
    public Image groundImg;
    public Image menuLabelsImg;
    public Image pressKeyImg;
    public Image titleBadgeImg;
    public Image titleImg;
    public Image torchAnimImg;
    public Image cursorLeftImg;
    public Image cursorRightImg;
    public Image infoImg;
    public Image logoImg = null;
    /**
     * First byte of each slot record. -1 marks an empty slot, which the load list refuses to open.
     * The array is static, so its values survive across screens and only loadRecords refreshes
     * them.
     */
    public static byte[] slotStatus = new byte[3];
    /**
     * Long read from record bytes 1-8 of each non-empty slot. loadRecords doesn't clear it, so an
     * empty slot keeps whatever was last read.
     */
    public static long[] slotTimes = new long[3];
    /**
     * Byte 9 of each non-empty slot record; it is reset to -1 before every read.
     */
    public static byte[] slotTypes = new byte[3];
    /**
     * 52-byte buffer that readGeneralBin fills and addGeneral decodes. The two calls share it, so
     * they must run in that order.
     */
    public byte[] generalData;

    public PartySlots() {
        // -1 matches no case in render or in either input switch. The screen therefore draws
        // nothing and ignores input until loadLogo or another caller sets a mode.
        mode = -1;
        items = new Vector<>();
        // Slot summaries are read at construction, before the load list is first opened.
        loadRecords();
        sceneKind = 1;
    }

    public final void onKeyPressed(int key) {
        // Mode 0 and any value without a case ignore keys. In mode 10, the intro, any key jumps
        // straight to the title menu.
        switch (mode) {
			case 3:
                handleTitleKey(key);
                break;
			case 4:
                handleHelpKey(key);
                break;
			case 5:
                handleSlotKey(key);
                break;
			case 9:
                handleSoundPromptKey(key);
                break;
			case 6:
                handleInfoKey(key);
                break;
			case 7:
                handleSoundKey(key);
                break;
			case 10:
                showMenu();
            default:
                break;
		}
    }

    public final void render() {
        ++frameCount;
        if (frameCount > Integer.MAX_VALUE) {
            frameCount = 0;
        }
        switch (mode) {
			case 0:
				// The logo screen is a white fill with the logo centred; for example, a 100x60
				// logo sits at 70, 130. cursor counts the frames.
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				graphics.drawImage(logoImg, (240 - logoImg.getWidth()) / 2, (320 - logoImg.getHeight()) / 2, 0);
				++cursor;
				// After 50 frames the counter is reset and control passes to game.mainMenu with
				// the first answer highlighted. game.mainMenu must be a PartySlots, because the
				// private openSoundPrompt is called on it.
				if (cursor == 50) {
					cursor = 0;
					game.mainMenu.openSoundPrompt((byte) 0);
					game.transition.start(this, game.mainMenu);
				}
				break;
			case 3:
				drawTitle();
				// Six title rows are drawn 56 pixels below centre, so the first row's top is
				// (320-6*19-1)/2+56 = 102+56 = 158.
				drawMenuList(6, 56);
				break;
			case 5:
				drawTitle();
				drawSlotRows(menuIndex);
				break;
			case 4:
				drawHelp();
				break;
			case 6:
				drawInfo();
				break;
			case 7:
				drawTitle();
				// Two sound-setting rows; the first row's top is (320-2*19-1)/2+73 = 140+73 = 213.
				drawMenuList(2, 73);
				break;
			case 9:
				drawSoundPrompt();
				break;
			case 10:
				drawIntro();
            default:
                break;
		}
    }

    public final void setGame(GameCanvas canvas) {
        // Caches the canvas's Graphics, so this must be called before the first render.
        game = canvas;
        graphics = game.graphics;
    }

    public final void update() {
        // After the canvas releases its resources, every image field except logoImg is dropped.
        // The title screens need these images set again before they draw.
        game.releaseResources();
        backgroundImg = null;
        groundImg = null;
        menuLabelsImg = null;
        pressKeyImg = null;
        titleBadgeImg = null;
        titleImg = null;
        torchAnimImg = null;
        cursorLeftImg = null;
        cursorRightImg = null;
        infoImg = null;
    }

    private void openSoundPrompt(byte answer) {
        // Clears the item list and drops the logo image, then opens the sound prompt with answer
        // as the highlighted row.
        items.removeAllElements();
        logoImg = null;
        cursor = 0;
        menuIndex = answer;
        mode = 9;
    }

    public final void loadLogo() {
        // If the image can't be read, the trace is printed and logoImg keeps its previous value.
        // Mode 0 still starts.
        try {
            logoImg = Image.createImage("/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // cursor is the splash's frame counter and must start at 0 for the 50-frame wait.
        cursor = 0;
        mode = 0;
    }

    private void handleTitleKey(int key) {
        switch (key) {
			// Up and down wrap around the six entries: -1 from 0 goes to 5, and -2 from 5 goes to
			// 0.
			case -1:
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = 5;
				}
				break;
			case -2:
				++menuIndex;
				if (menuIndex >= 6) {
					menuIndex = 0;
				}
				break;
			case -5:
			case -6:
				cursor = 0;
				// Keys -5 and -6 both activate the highlighted entry, and cursor is cleared first.
				switch (menuIndex) {
					case 0:
						stopAllSounds();
						selectedIndex = 0;
						// Entry 0 starts a new game. Setting heroes to null makes the next
						// addGeneral create a fresh list, so heroes are added from position 0.
						MainScene.inventory = null;
						MainScene.heroes = null;
						game.transition.startWithMode(this, game.mainScene, (byte) 1);
						break;
					case 1:
						// Entry 1 rereads the record store so the load list shows the current
						// slots, with the first one highlighted.
						loadRecords();
						menuIndex = 0;
						mode = 5;
						break;
					case 2:
						menuIndex = 0;
						mode = 7;
						break;
					case 3:
						mode = 4;
						break;
					case 4:
						mode = 6;
						break;
					case 5:
						// Entry 5 only raises the canvas's quit flag; this screen stays in mode 3.
						game.quitRequested = true;
					default:
						break;
				}
            default:
                break;
        }
    }

    private void handleSlotKey(int key) {
        switch (key) {
			case -1:
				// Adding 2 modulo 3 steps back with wrap-around: 0 goes to 2, 2 goes to 1, and 1
				// goes to 0.
				menuIndex += 2;
				menuIndex %= 3;
				break;
			case -2:
				++menuIndex;
				menuIndex %= 3;
				break;
			case -5:
			case -6:
				loadEffectSprites();
				// Only slots whose status is not -1 can be loaded, and a record that can't be read
				// leaves the list as it is. The effect sprites load first even when the slot is
				// empty.
				if (slotStatus[menuIndex] > -1 && loadGame(menuIndex)) {
					selectedIndex = 0;
					// A save with MainScene.endingFlag equal to 1 resumes in the stage scene with
					// subMode 3. Any other save resumes in the main scene with subMode 2.
					if (MainScene.endingFlag == 1) {
						game.transition.startWithMode(this, game.stageScene, (byte) 3);
						GameScreen.subMode = 3;
					} else {
						game.transition.startWithMode(this, game.mainScene, (byte) -1);
						GameScreen.subMode = 2;
					}

					// The track passed to playSound is the chosen subMode, 3 or 2.
					playSound(GameScreen.subMode);
				}
				break;
			case -7:
				// Back leaves the list with the title's entry 1 highlighted, the entry that opened
				// it.
				menuIndex = 1;
				mode = 3;
            default:
                break;
		}
    }

    private void handleSoundKey(int key) {
        switch (key) {
			case -1:
			case -2:
				// With two rows, -1 and -2 both just toggle between 0 and 1.
				++menuIndex;
				menuIndex %= 2;
				break;
			case -5:
			case -6:
				if (menuIndex == 0) {
					// Row 0 turns sound on. playSound is called only when sound was off, so
					// confirming while sound is already on doesn't call it again.
					if (!soundEnabled) {
						soundEnabled = true;
						playSound(0);
					}
				} else {
					soundEnabled = false;
					stopAllSounds();
				}

				// Returning to the title highlights entry 2, the item that opened this menu. The
				// help and info screens return to 3 and 4 the same way.
				menuIndex = 2;
				mode = 3;
				break;
			// Back returns to the title without changing the sound setting.
			case -7:
				menuIndex = 2;
				mode = 3;
            default:
                break;
		}
    }

    private void handleHelpKey(int key) {
        switch (key) {
			case -5:
			case -6:
			case -7:
				menuIndex = 3;
				mode = 3;
            default:
                break;
		}
    }

    private void handleInfoKey(int key) {
        switch (key) {
			case -5:
			case -6:
			case -7:
				menuIndex = 4;
				mode = 3;
            default:
                break;
		}
    }

    private void handleSoundPromptKey(int key) {
        // cursor is set on every key, even ones the switch doesn't handle. The intro in mode 10
        // uses it to slide the title in: drawIntro adds 16 per frame, so the title is drawn at 16,
        // 32, 48 and then 64 before the bounce starts.
        cursor = -64;
        switch (key) {
			case -1:
				menuIndex = (byte)((menuIndex + 1) % 2);
				break;
			case -2:
				menuIndex = (byte)((menuIndex + 1) % 2);
				break;
			// Only -6 confirms here; -5 is ignored. Both answers leave the prompt with menuIndex 1
			// and mode 10.
			case -6:
				if (menuIndex == 0) {
					soundEnabled = true;
					playSound(0);
					menuIndex = 1;
					mode = 10;
				} else {
					soundEnabled = false;
					stopAllSounds();
					menuIndex = 1;
					mode = 10;
				}

				// Either answer is followed by a transition from this screen to game.mainMenu in
				// mode 10.
				game.transition.startWithMode(this, game.mainMenu, (byte) 10);
				break;
			// The back key counts as choosing no sound and enters the intro at once, without a
			// transition.
			case -7:
				soundEnabled = false;
				stopAllSounds();
				menuIndex = 1;
				mode = 10;
            default:
                break;
		}
    }

    private static void showMenu() {
        // This method is static yet assigns mode, so mode is a static GameScreen field. A mode
        // change on any screen is seen by all of them.
        mode = 3;
    }

    // Records 1-3 hold the save slots (status byte, save time, type); record 4 holds an int written on creation.
    private static void loadRecords() {
        // Every slot starts out marked empty. If the store can't be opened or a read fails, the
        // remaining slots read as empty. slotTimes and slotPlayTimes are not cleared here.
        for (int i = 0; i < slotStatus.length; ++i) {
            slotStatus[i] = -1;
            slotTypes[i] = -1;
        }

        DataInputStream input = null;
        ByteArrayInputStream byteInput = null;

		RecordStore store;
        try {
            // The store is created if it doesn't exist.
            store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", true);
            if (store.getNumRecords() == 0) {
                // A store with no records gets three one-byte records holding -1 (empty slots),
                // which take record IDs 1-3. A fourth record holds the int 1. The method then
                // returns with all slots empty.
                for (int i = 0; i < 3; ++i) {
                    byte[] emptySlot = new byte[1];
                    emptySlot[0] = -1;
                    store.addRecord(emptySlot, 0, emptySlot.length);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(stream);
                output.writeInt(1);
                byte[] data = stream.toByteArray();
                stream.close();
                output.close();
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
                return;
            }
        } catch (Exception e) {
            // If the store can't be opened or seeded, every slot stays marked empty.
            return;
        }

        try {
            for (int i = 0; i < 3; ++i) {
                byte[] record = store.getRecord(i + 1);
                // The first byte is the status, even for a one-byte empty record.
                slotStatus[i] = record[0];
                // Longer records are decoded as a status byte, an 8-byte long and a type byte. The
                // leading status byte is skipped because it was already read above.
                if (record.length != 1) {
                    byteInput = new ByteArrayInputStream(record);
                    input = new DataInputStream(byteInput);
                    input.skipBytes(1);
                    slotTimes[i] = input.readLong();
                    slotTypes[i] = input.readByte();
                    input.close();
                }

                if (record.length != 1) {
                    // Rebuilds a big-endian int from bytes 1-4, masking the lower three so their
                    // sign doesn't spread. Example: 00 00 01 2C gives 300, which is stored as 299.
                    slotPlayTimes[i] = (record[1] << 24 | (record[2] & 255) << 16 | (record[3] & 255) << 8 | record[4] & 255) - 1;
                }
            }

            // Record 4's contents are not used. If record 4 is missing, the read throws into the
            // catch after all three slots are filled.
            store.getRecord(4);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawTitle() {
        graphics.setClip(0, 0, 240, 320);
        // The ground image starts at y 160, the lower half of the 320-pixel screen.
        graphics.drawImage(backgroundImg, 0, 0, 0);
        graphics.drawImage(groundImg, 0, 160, 0);
        graphics.setClip(67, 116, 18, 54);
        // Each torch is an 18-pixel window onto a strip of six frames. frame = selectedIndex/3%6
        // shifts the strip left 18 pixels per frame, so each frame holds for three draws. Example:
        // selectedIndex 7 gives frame 2, drawn at 67-36 = 31.
        graphics.drawImage(torchAnimImg, 67 - selectedIndex / 3 % 6 * 18, 116, 0);
        graphics.setClip(162, 116, 16, 54);
        graphics.drawImage(torchAnimImg, 162 - selectedIndex / 3 % 6 * 18, 116, 0);
        graphics.setClip(0, 0, 240, 320);
        // The title and badge show only on the title menu and the sound setting menu. The slot
        // list draws only the backdrop and the torches.
        if (mode == 3 || mode == 7) {
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 64, 0);
            graphics.drawImage(titleBadgeImg, 193, 68, 0);
        }

        // selectedIndex doubles as the torch animation counter. Starting a new game or loading a
        // slot resets it to 0.
        ++selectedIndex;
        if (selectedIndex > Integer.MAX_VALUE) {
            selectedIndex = 0;
        }

    }

    private void drawSoundPrompt() {
        graphics.setClip(0, 0, 240, 320);
        // In mode 9, drawMenuList takes its labels from uiImages[70].
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawMenuList(2, 0);
    }

    private void drawIntro() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgroundImg, 0, 0, 0);
        graphics.drawImage(groundImg, 0, 160, 0);
        // cursor drives the stages of the intro. While it is negative the title slides in; it is
        // drawn at y 61 for cursor 0-2, at y 66 at 3, and at y 64 for 4-9. The badge is added at
        // 10-11, and from 12 on the full title shows with torches and the blinking prompt. cursor
        // stops increasing once it reaches 12.
        if (cursor < 0) {
            cursor += 16;
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 64 + cursor, 0);
        } else if (cursor <= 2) {
            ++cursor;
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 61, 0);
        } else if (cursor <= 3) {
            ++cursor;
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 66, 0);
        } else if (cursor <= 9) {
            ++cursor;
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 64, 0);
        } else if (cursor <= 11) {
            ++cursor;
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 64, 0);
            graphics.drawImage(titleBadgeImg, 193, 68, 0);
        } else {
            graphics.setClip(67, 116, 18, 54);
            graphics.drawImage(torchAnimImg, 67 - selectedIndex / 3 % 6 * 18, 116, 0);
            graphics.setClip(162, 116, 16, 54);
            graphics.drawImage(torchAnimImg, 162 - selectedIndex / 3 % 6 * 18, 116, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(titleImg, (240 - titleImg.getWidth()) / 2, 64, 0);
            graphics.drawImage(titleBadgeImg, 193, 68, 0);
            // The prompt shows while (selectedIndex/6)%6 is below 3, so it is visible for 18 draws
            // and then hidden for 18.
            if (selectedIndex / 6 % 6 % 6 < 3) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(pressKeyImg, 79, 183, 0);
            }

            ++selectedIndex;
            if (selectedIndex > Integer.MAX_VALUE) {
                selectedIndex = 0;
            }
        }

    }

    private void drawHelp() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgroundImg, 0, 0, 0);
        graphics.drawImage(groundImg, 0, 160, 0);
        GameScreen.drawPanel(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.setFont(GameTables.smallFont);

        for (int line = 0; line < GameTables.helpText.length; ++line) {
            graphics.drawString(GameTables.helpText[line], 4, (320 - GameTables.helpText.length * (GameTables.charWidth + 1)) / 2 + line * (GameTables.charWidth + 1), 0);
        }

    }

    private void drawInfo() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgroundImg, 0, 0, 0);
        graphics.drawImage(groundImg, 0, 160, 0);
        GameScreen.drawPanel(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        // The info screen is a single image at a fixed spot over the panel.
        graphics.drawImage(infoImg, 47, 143, 0);
    }

    private void drawMenuList(int rowCount, int offsetY) {
        // Rows are 18 pixels high and 19 apart, with the block centred on screen and then moved by
        // offsetY. Example: two rows with offset 0 start at (320-38-1)/2 = 140 and at 159.
        for (int row = 0; row < rowCount; ++row) {
            graphics.setClip(0, 0, 240, 320);
            if (menuIndex == row) {
                graphics.setColor(8663114);
                // The two cursors bob down 0, 1 or 2 pixels as game.tick/3%3 changes every three
                // ticks.
                graphics.drawImage(cursorLeftImg, 30, (320 - rowCount * 19 - 1) / 2 + row * 19 + game.tick / 3 % 3 + offsetY, 0);
                graphics.drawImage(cursorRightImg, 197, (320 - rowCount * 19 - 1) / 2 + row * 19 + game.tick / 3 % 3 + offsetY, 0);
            } else {
                graphics.setColor(3236999);
            }

            // Each row is a 120x18 box at x 60, with an outer border and a second border one pixel
            // inside it.
            graphics.fillRect(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 120, 18);
            graphics.setColor(6041088);
            graphics.drawRect(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 120, 18);
            graphics.setColor(16300105);
            graphics.drawRect(61, (320 - rowCount * 19 - 1) / 2 + row * 19 + 1 + offsetY, 118, 16);
            graphics.setClip(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 11, 8);
            // uiImages[9] is used as a 2x2 sheet of 11x8 corner pieces, and each 11x8 clip window
            // picks one quarter. Drawing 16 pixels higher shows the lower pieces, and drawing at x
            // 158 with the clip at 169 shows the right-hand pieces.
            graphics.drawImage(uiImages[9], 60, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 0);
            graphics.setClip(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + 18 - 8 + offsetY, 11, 8);
            graphics.drawImage(uiImages[9], 60, (320 - rowCount * 19 - 1) / 2 + row * 19 + 18 - 16 + offsetY, 0);
            graphics.setClip(169, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 11, 8);
            graphics.drawImage(uiImages[9], 158, (320 - rowCount * 19 - 1) / 2 + row * 19 + offsetY, 0);
            graphics.setClip(169, (320 - rowCount * 19 - 1) / 2 + row * 19 + 18 - 8 + offsetY, 11, 8);
            graphics.drawImage(uiImages[9], 158, (320 - rowCount * 19 - 1) / 2 + row * 19 + 18 - 16 + offsetY, 0);
            // Only the title menu uses menuLabelsImg. The sound setting list and the sound prompt
            // share uiImages[70].
            if (mode == 3) {
                graphics.setClip(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + 4 + offsetY, 120, 13);
                // The labels image stacks one 13-pixel label per row. It is shifted up by row * 13
                // so the clip shows only this row's label.
                graphics.drawImage(menuLabelsImg, 120, (320 - rowCount * 19 - 1) / 2 + row * 19 + 4 + offsetY - row * 13, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.setClip(60, (320 - rowCount * 19 - 1) / 2 + row * 19 + 4 + offsetY, 120, 11);
                // The same stacking is used with 11-pixel rows from uiImages[70].
                graphics.drawImage(uiImages[70], 120, (320 - rowCount * 19 - 1) / 2 + row * 19 + 4 + offsetY - row * 11, Graphics.HCENTER | Graphics.TOP);
            }
        }

    }

    public final void onPointerPressed(int x, int y) {
        // Pointer input covers the same modes as keys except the intro (mode 10), which only a key
        // leaves.
        switch (mode) {
			case 3:
                handleTitlePointer(x, y);
                break;
			case 4:
                handleHelpPointer();
                break;
			case 5:
                handleSlotPointer(x, y);
                break;
			case 9:
                handleSoundPromptPointer(x, y);
				break;
			case 6:
                handleInfoPointer();
                break;
			case 7:
                handleSoundPointer(x, y);
            default:
                break;
		}
    }

    private void handleTitlePointer(int x, int y) {
        // getGridCellIndex gives a negative value when the tap hits no row. Tapping a different
        // row only highlights it; tapping the highlighted row activates it as key -6 does.
        int index = getGridCellIndex(x, y, 95, 183, 49, 108, 6, true);
        if (index >= 0) {
            if (menuIndex != index) {
                menuIndex = (byte)index;
            } else {
                handleTitleKey(-6);
            }
        }

        // A tap in the small area at (9, 298) also confirms the highlighted entry.
        if (isInRect(x, y, 9, 298, 14, 18)) {
            handleTitleKey(-6);
        }
    }

    private void handleSlotPointer(int x, int y) {
        int index = getGridCellIndex(x, y, 40, 81, 160, 158, 3, true);
        if (index >= 0) {
            if (menuIndex != index) {
                menuIndex = (byte)index;
            } else {
                handleSlotKey(-6);
            }
        }

        if (isInRect(x, y, 9, 298, 14, 18)) {
            handleSlotKey(-6);
        }

        // The area at (217, 298) acts as back. It returns to the title with entry 1 highlighted,
        // as key -7 does.
        if (isInRect(x, y, 217, 298, 14, 18)) {
            cursor = 0;
            menuIndex = 1;
            mode = 3;
        }
    }

    private void handleSoundPointer(int x, int y) {
        int index = getGridCellIndex(x, y, 95, 219, 49, 36, 2, true);
        if (index >= 0) {
            if (menuIndex != index) {
                menuIndex = (byte)index;
            } else {
                handleSoundKey(-6);
            }
        }

        if (isInRect(x, y, 9, 298, 14, 18)) {
            handleSoundKey(-6);
        }

        // This back area returns to the title with entry 2 highlighted and the sound setting
        // unchanged.
        if (isInRect(x, y, 217, 298, 14, 18)) {
            cursor = 0;
            menuIndex = 2;
            mode = 3;
        }
    }

    private void handleHelpPointer() {
        handleHelpKey(-5);
    }

    private void handleInfoPointer() {
        handleInfoKey(-5);
    }

    private void handleSoundPromptPointer(int x, int y) {
        int index = getGridCellIndex(x, y, 95, 219, 49, 36, 2, true);
        if (index >= 0) {
            if (menuIndex != index) {
                menuIndex = (byte)index;
            } else {
                handleSoundPromptKey(-6);
            }
        }

        if (isInRect(x, y, 9, 298, 14, 18)) {
            handleSoundPromptKey(-6);
        }

        // Unlike key -7, this back area goes straight to the title menu without changing
        // soundEnabled or playing the intro.
        if (isInRect(x, y, 217, 298, 14, 18)) {
            cursor = 0;
            menuIndex = 1;
            mode = 3;
        }
    }

    private static void applyItemBonus(int charIndex, int itemId) {
        // charIndex is a position in MainScene.heroes. A negative itemId means an empty equipment
        // slot and changes nothing.
        if (itemId < 0) {
            return;
        }

        // Ids 0-51 also set the hero's weapon kind. Where the table gives positive skill values,
        // they replace skills 6 and 7.
        if (itemId >= 0 && itemId <= 51) {
            MainScene.heroes.elementAt(charIndex).weaponKind = GameTables.units[itemId].kind;
            if (GameTables.units[itemId].skill1 > 0) {
                MainScene.heroes.elementAt(charIndex).skill6Id = GameTables.units[itemId].skill1;
            }

            if (GameTables.units[itemId].skill2 > 0) {
                MainScene.heroes.elementAt(charIndex).skill7Id = GameTables.units[itemId].skill2;
            }
        }

        // Every id, whether in the 0-51 range or not, then adds each of its positive stat bonuses.
        // Zero or negative bonuses are skipped, so an item can't lower a stat here.
        if (GameTables.units[itemId].hpBonus > 0) {
            MainScene.heroes.elementAt(charIndex).hp += GameTables.units[itemId].hpBonus;
        }

        if (GameTables.units[itemId].mpBonus > 0) {
            MainScene.heroes.elementAt(charIndex).mp += GameTables.units[itemId].mpBonus;
        }

        if (GameTables.units[itemId].spBonus > 0) {
            MainScene.heroes.elementAt(charIndex).sp += GameTables.units[itemId].spBonus;
        }

        if (GameTables.units[itemId].attackBonus > 0) {
            MainScene.heroes.elementAt(charIndex).attack += GameTables.units[itemId].attackBonus;
        }

        if (GameTables.units[itemId].defenseBonus > 0) {
            MainScene.heroes.elementAt(charIndex).defense += GameTables.units[itemId].defenseBonus;
        }

        if (GameTables.units[itemId].magicAttackBonus > 0) {
            MainScene.heroes.elementAt(charIndex).magicAttack += GameTables.units[itemId].magicAttackBonus;
        }

        if (GameTables.units[itemId].magicDefenseBonus > 0) {
            MainScene.heroes.elementAt(charIndex).magicDefense += GameTables.units[itemId].magicDefenseBonus;
        }

        if (GameTables.units[itemId].agilityBonus > 0) {
            MainScene.heroes.elementAt(charIndex).agility += GameTables.units[itemId].agilityBonus;
        }

        if (GameTables.units[itemId].luckBonus > 0) {
            MainScene.heroes.elementAt(charIndex).luck += GameTables.units[itemId].luckBonus;
        }

    }

    public final void addGeneral(int index) {
        readGeneralBin(index);
        // generalData now holds the 52 bytes for this index.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(generalData));
        // A null list, as after starting a new game, is replaced with an empty one.
        if (MainScene.heroes == null) {
            MainScene.heroes = new Vector<>();
        }

        HeadRef heroInfo = new HeadRef();

        try {
            // heroId is the file index, not a value from the record. The record is read as 9
            // bytes, 10 shorts, 15 bytes and 4 shorts, 52 bytes in all.
            heroInfo.heroId = (byte)index;
            heroInfo.jobId = stream.readByte();
            heroInfo.portraitId = stream.readByte();
            heroInfo.elementId = stream.readByte();
            heroInfo.rank = stream.readByte();
            heroInfo.weaponKind = stream.readByte();
            heroInfo.weaponCategory = stream.readByte();
            heroInfo.armorCategory = stream.readByte();
            heroInfo.accessoryCategory = stream.readByte();
            heroInfo.level = stream.readByte();
            heroInfo.hp = stream.readShort();
            heroInfo.mp = stream.readShort();
            heroInfo.sp = stream.readShort();
            heroInfo.exp = stream.readShort();
            // The stored experience is read only to keep the stream aligned; new generals start at
            // 0.
            heroInfo.exp = 0;
            heroInfo.attack = stream.readShort();
            heroInfo.defense = stream.readShort();
            heroInfo.magicAttack = stream.readShort();
            heroInfo.magicDefense = stream.readShort();
            heroInfo.agility = stream.readShort();
            heroInfo.luck = stream.readShort();
            heroInfo.skill1Id = stream.readByte();
            heroInfo.skill1Level = stream.readByte();
            heroInfo.skill2Id = stream.readByte();
            heroInfo.skill2Level = stream.readByte();
            heroInfo.skill3Id = stream.readByte();
            heroInfo.skill3Level = stream.readByte();
            heroInfo.skill4Id = stream.readByte();
            heroInfo.skill4Level = stream.readByte();
            heroInfo.skill5Id = stream.readByte();
            heroInfo.skill5Level = stream.readByte();
            heroInfo.skill6Id = stream.readByte();
            heroInfo.skill6Level = stream.readByte();
            heroInfo.skill7Id = stream.readByte();
            heroInfo.skill7Level = stream.readByte();
            heroInfo.skillCount = stream.readByte();
            heroInfo.equippedWeapon = stream.readShort();
            heroInfo.equippedArmor = stream.readShort();
            heroInfo.equippedAccessory = stream.readShort();
            heroInfo.equippedExtra = stream.readShort();
            MainScene.heroes.addElement(heroInfo);
            // The hero must already be in the party before bonuses apply, because applyItemBonus
            // looks it up by position using heroInfo.heroId. Generals must therefore be loaded in
            // index order into an empty party.
            applyItemBonus(heroInfo.heroId, heroInfo.equippedWeapon);
            applyItemBonus(heroInfo.heroId, heroInfo.equippedArmor);
            applyItemBonus(heroInfo.heroId, heroInfo.equippedAccessory);
            applyItemBonus(heroInfo.heroId, heroInfo.equippedExtra);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Each general in /general.bin is a 52-byte record after a one-byte count.
    private void readGeneralBin(int index) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/general.bin"));

        try {
            // The count is printed but not checked against index.
            int generalNum = stream.readByte();
            System.out.println("generalNum = " + generalNum);
            // Example: index 2 skips 104 bytes past the count, so the third record is read.
            stream.skipBytes(index * 52);
            generalData = new byte[52];
            stream.read(generalData, 0, generalData.length);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up a new game's starting stock with three MainScene.addItems calls and 500 money.
     */
    public static void initDefaults() {
        MainScene.addItems((short)96, 3);
        MainScene.addItems((short)98, 2);
        MainScene.addItems((short)107, 1);
        Actor.money = 500;
    }
}
