/*
 * Runs the story player and the pause menu of the field screen, with one mode byte choosing what
 * render draws and which handler gets each key. Positive modes are story steps: processEvent reads
 * the current EventManager event and switches to dialog with sliding portraits and typed text,
 * fading captions, a scrolling credits roll, a short header pause or a map change, and most of
 * them hand control back to mode 1 when done. Negative modes are menu screens: status, equipment,
 * bag, shop buy and sell with a count step, sound, save and load. The screens share static state:
 * dialogLines with dialogIndex and charPosition for text, heroes and inventory for the party, and
 * listItems with selectedItem, which the filter helpers rebuild before a list screen reads them.
 * saveGame writes progress, party and bag into a record store slot, with the byte layout fixed by
 * the order of its write calls.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Story and menu code share the cursor field as a per-mode frame counter, so a mode switch that
 * doesn't set it starts the next animation part way through. state holds the list mode that the
 * count and result screens return to.
 */
public final class MainScene extends GameScreen {

    /**
     * charsPerLine is the number of characters per line that fit in 220 pixels. textOffsetX
     * centres that line on the 240-pixel screen. Example with charWidth 12: 18 characters and an
     * offset of 2.
     */
    public static final int charsPerLine = 220 / GameTables.charWidth;
    public static final int textOffsetX = (240 - charsPerLine * GameTables.charWidth) / 2;
    /**
     * Top of the first text line, placed so that two lines of text, plus the 3-pixel gap
     * drawEffectScene leaves between them, end near the bottom of the 320-pixel screen. With
     * charWidth 12 this is 283, and the second line sits at 298.
     */
    public static final int textOffsetY = 307 - GameTables.charWidth * 2;
    /**
     * Pose overlays indexed [speaker][pose - 1]. drawEffectScene draws one 7 pixels right of and
     * 13 pixels below its portrait, mirrored on the right side, and only when the pose digit of
     * the dialog code is above 0.
     */
    public Image[][] subImages;
    /**
     * Effect strips read as frames 25 pixels wide, so a strip's frame count is its width / 25. The
     * effect digit of a dialog code picks strip digit - 1, and drawWindow style 2 draws strip 4
     * whole.
     */
    public Image[] effectFrames;
    /**
     * Backdrop cache of nine slots. drawDialogHeader creates it when it is null and loads only the
     * cgIndex image into it, and update sets it back to null.
     */
    public static Image[] cgImages = null;

    /**
     * Picks the backdrop in cgImages; set by event action 7 and written by saveGame.
     */
    public static byte cgIndex;
    /**
     * Row of the uiImages[51] strip shown in the header's title plate, at 11 pixels per row; set
     * by event action 7 and saved with the game.
     */
    public static byte scrollIndex;
    /**
     * Saved with the game. handleSaveKey writes 0 before saving, a load that reads 1 sets it to -1
     * and enters the stage scene, and update refills the portrait cache only while it is not -1.
     */
    public static byte endingFlag;

    /**
     * Row of dialogLines being played or captioned; the story modes reset it to 0 when they hand
     * back to mode 1.
     */
    public static byte dialogIndex = 0;
    /**
     * Shared frame counter: the typed character count in dialog text, the fade step in the caption
     * modes and a short delay in others. Values below 0 are idle frames, so -2 gives two frames
     * before drawing starts.
     */
    public static short charPosition = -2;
    /**
     * Set by drawEffectScene when typing has paused at a page end or at the end of the text.
     * handleDialogKey acts on a key only while it is true, and clears it after acting.
     */
    public static boolean textFinished;
    /**
     * Story text rows. In dialog, [0] is the decimal dialog code and [1] the text, and a row of
     * length 1 has no text and advances by itself after a wait. The caption modes draw every
     * string of a row as one block of lines.
     */
    public static String[][] dialogLines = null;
    /**
     * Fixed lines for the credits roll, built by initCreditLines when event action 11 starts it.
     */
    private String[] creditLines;
    /**
     * Set by drawCredits once the last line has scrolled off; a key leaves the credits only after
     * that.
     */
    private boolean creditsEnded = false;
    /**
     * Party in save order. heroes.elementAt(0) supplies the level stored for a save slot, and
     * GameTables.partyIndices maps a screen position to an index here.
     */
    public static Vector<HeadRef> heroes;

    /**
     * Hero shown by the status and equip screens; set on entry and on each left or right step, and
     * cleared on leaving.
     */
    public static HeadRef currentHero;

    /**
     * Item id that sat in the chosen slot when the equip list opened, or -1 for an empty slot.
     * drawItemList subtracts its bonuses in the stat preview.
     */
    public short previousItemId;
    /**
     * selectedIndex of the screen that opened a list, put back when the list closes so the cursor
     * returns to where it was.
     */
    public int previousIndex;
    /**
     * Actor built from currentHero for the detail panels; rebuilt after each hero change and each
     * equip, so the panel shows the new values.
     */
    public static Actor currentStatus;
    /**
     * Bag as a Vector of SceneLayout stacks, where height is the item id and rows the count;
     * addItem stops a stack at 99. removeItemStack also matches the cols value.
     */
    public static Vector inventory = null;
    /**
     * Rows of the current list screen. The bag and equip filters add the inventory's own stack
     * objects, so a count change made through either Vector shows in both. The shop stock holds
     * new objects instead.
     */
    public static Vector listItems = new Vector();
    /**
     * Scratch enumeration overwritten by each inventory helper, so it is not kept across calls.
     */
    public static Enumeration itemEnum;
    /**
     * Highlighted entry for the list and count screens. The inventory and filter helpers also use
     * it as scratch and leave it null, so set it again after calling one of them.
     */
    public static SceneLayout selectedItem;
    /**
     * Index of the first visible row. Bag and shop lists show 12 rows, and the equip list shows 5.
     */
    public byte listScroll;
    /**
     * Units picked on the count screen, used for buying and for selling; reset to 0 when the count
     * screen closes.
     */
    public int sellCount = 0;
    /**
     * Holds the current map; startMap replaces it.
     */
    public static MapController mapController;
    /**
     * Camera state saved with the game: story scene, tile coordinate and direction.
     */
    public static Camera playerData = new Camera();
    /**
     * Speaker index shown on the left, or -1 for none. It picks the portrait through
     * GameTables.speakerHeads, the overlay row of subImages and the name row of uiImages[50].
     */
    public byte leftSlot = -1;
    /**
     * Same as leftSlot for the right side, whose art is drawn mirrored.
     */
    public byte rightSlot = -1;
    /**
     * Phase of drawEffectScene: 0 and 1 remove the left or right speaker, 2 and 3 slide a new one
     * in, -1 and -2 play an effect for a speaker already shown, and -3 types the text. -1 is also
     * the idle value.
     */
    public byte effectType = -1;
    /**
     * Frames spent on the current effect strip; reset to 0 for each dialog row.
     */
    public byte effectTimer = 0;
    /**
     * Length of the dialog row before the current one, or of the current one for the first row.
     * Above 1 means that row had text, which turns on the short window animations between rows.
     */
    public byte dialogLength;
    /**
     * Pose digit of the speaker now on the left; 0 means no overlay.
     */
    public byte leftItemIndex = 0;
    /**
     * Pose digit of the speaker now on the right; 0 means no overlay.
     */
    public byte rightItemIndex = 0;
    /**
     * Caption text colour, raised or lowered by a fixed step on each frame of a fade in the
     * caption modes. Event actions 16 and 20 give its starting value.
     */
    public int fadeColor;
    /**
     * Second colour passed to drawOutlinedText in mode 9, stepped together with fadeColor.
     */
    public int fadeOffset;
    /**
     * Set by a key in the caption modes. The current caption then fades out, and the flag clears
     * when the next row starts.
     */
    public boolean fadingOut;
    /**
     * Row of dialogLines shown by the caption modes; back to 0 after the last row.
     */
    public int creditIndex;
    /**
     * Image behind mode 9 captions, loaded by event action 20 using the event's stageIndex.
     */
    public Image dialogBackground;

    /**
     * Keeps the current map id and builds its TileMap on demand. load reuses an existing map, so
     * startMap sets map to null first to force a rebuild.
     */
    class MapController {

        public short mapId;
        public TileMap map = null;

        /**
         * Records id even when a map is kept. A newly built map also centres the camera on tile 93
         * when tileCoord is still 0, so a camera placed earlier keeps its tile.
         */
        public final void load(short id) {
            this.mapId = id;
            if (this.map == null) {
                this.map = new TileMap("/map/" + id + ".tmx.ff", this.mapId);
                if (MainScene.playerData.tileCoord == 0) {
                    MainScene.playerData.centerOn((short) 93);
                }
            }
        }
    }

    /**
     * Starts in mode 0, which render treats as an idle frame, with an empty pending Vector and a
     * new MapController.
     */
    public MainScene() {
        this.items = new Vector();
        mapController = new MapController();
        mode = 0;
        sceneKind = 0;
    }

    /**
     * Caches the canvas and its Graphics in the shared static fields that every draw method here
     * uses; call it before the first render.
     */
    @Override
    public final void setGame(GameCanvas engine) {
        game = engine;
        graphics = game.graphics;
    }

    /**
     * Loads map stageIndex from scratch and drops everything waiting in items. Event action 8
     * calls this with the event's targetX.
     */
    public final void startMap(short stageIndex) {
        mapController.map = null;
        mapController.load(stageIndex);
        clearPending();
    }

    private void clearPending() {
        this.items.removeAllElements();
    }

    /**
     * Frees this scene's images by nulling each slot and array so their memory can be reclaimed;
     * drawDialogHeader reloads cgImages when next needed. Unless endingFlag is -1, the shared
     * portrait cache is also emptied and replaced by 30 empty slots. handleLoadKey calls this
     * before reading a save.
     */
    public final void update() {
        game.releaseResources();
        if (cgImages != null) {
            for (int a = 0; a < cgImages.length; a++) {
                if (cgImages[a] != null) {
                    cgImages[a] = null;
                }
            }
        }
        cgImages = null;
        if (subImages != null) {
            for (int a = 0; a < subImages.length; a++) {
                if (subImages[a] != null) {
                    for (int b = 0; b < subImages[a].length; b++) {
                        if (subImages[a][b] != null) {
                            subImages[a][b] = null;
                        }
                    }
                }
            }
        }
        subImages = null;
        if (effectFrames != null) {
            for (int a = 0; a < effectFrames.length; a++) {
                if (effectFrames[a] != null) {
                    effectFrames[a] = null;
                }
            }
        }
        effectFrames = null;
        if (endingFlag != -1) {
            if (GameScreen.headImages != null) {
                for (int a = 0; a < GameScreen.headImages.length; a++) {
                    GameScreen.headImages[a] = null;
                }
            }
            GameScreen.headImages = new Image[30];
        }
    }

    /**
     * Routes a key to the handler of the current mode. In the handlers, -6 confirms and -7 backs
     * out, -1 and -2 step up and down a list, and -3 and -4 step through tabs or heroes. Modes
     * -18, -17, -16 and -2 run on timers and ignore keys, and mode -9 closes on any key.
     */
    public final void onKeyPressed(int key) {
        switch (mode) {
            case -19:
                handleResultKey(key);
                return;
            case -18:
                return;
            case -17:
                return;
            case -16:
                return;
            case -15:
                handleLoadKey(key);
                return;
            case -14:
                handleSaveKey(key);
                return;
            case -13:
                handleSoundKey(key);
                return;
            case -12:
                handleCountKey(key);
                return;
            case -11:
                handleSellKey(key);
                return;
            case -10:
                handleShopKey(key);
                return;
            case -9:
                GameScreen.setMode((byte) -4);
                return;
            case -8:
                handleEquipListKey(key);
                return;
            case -7:
                handleSystemKey(key);
                return;
            case -5:
                handleBagKey(key);
                return;
            case -4:
                handleEquipKey(key);
                return;
            case -3:
                handleStatusKey(key);
                return;
            case -2:
                return;
            case -1:
                handleMainMenuKey(key);
                return;
            case 2:
                handleDialogKey(key);
                return;
            case 3:
                handleSkipKey(key);
                return;
            case 4:
                handleFadeKey(key);
                return;
            case 8:
                handleCreditsKeyPointer(key);
                break;
            case 9:
                handleCreditsKey(key);
                return;
            case 11:
                handleEndKey(key);
                return;
            default:
                break;
        }
    }

    /**
     * A tap acts as the confirm key -6, and only in modes 2, 3, 4 and 8; the menu screens take no
     * pointer input.
     */
    public final void onPointerPressed(int x, int y) {
        switch (mode) {
            case 2:
                handleDialogKey(-6);
                return;
            case 3:
                handleSkipKey(-6);
                return;
            case 4:
                handleFadeKey(-6);
                return;
            case 8:
                handleCreditsKeyPointer(-6);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of the current mode and, for the timed and story modes, advances their
     * counters, so render is also their clock. Several cases change the mode themselves: -2 starts
     * the return to the stage scene, 1 runs the event player, 5 passes straight to 6, and the
     * countdown screens return to their caller.
     */
    public final void render() {
        switch (mode) {
            case -19:
                drawBuySuccess();
                return;
            case -18:
                drawNoMoneyMessage();
                return;
            case -17:
                drawDialogBackdropAndHeader();
                drawSlotRows(selectedIndex);
                drawSaved();
                return;
            case -16:
                drawDialogBackdropAndHeader();
                drawSlotRows(selectedIndex);
                drawSaving();
                return;
            case -15:
            case -14:
                drawDialogBackdropAndHeader();
                drawSlotRows(selectedIndex);
                return;
            case -13:
                drawDialogHeader();
                GameScreen.drawSelectableList(2, 70, 0, 2, -48);
                return;
            case -12:
                drawSellPanel();
                return;
            case -11:
                drawTopBar();
                drawStatusPanel();
                drawBottomBar();
                return;
            case -10:
                drawTopBar();
                drawStatusPanel();
                drawBottomBar();
                return;
            case -9:
                drawNoEquipMessage();
                return;
            case -8:
                drawActorDetail(currentStatus);
                drawItemList();
                GameScreen.drawBottomButtons(39, 30, true);
                return;
            case -7:
                drawDialogHeader();
                GameScreen.drawSelectableList(4, 24, 0, 4, -48);
                GameScreen.drawBottomButtons(40, 29, true);
                return;
            case -5:
                drawTopBar();
                drawStatusPanel();
                drawBottomBarRight();
                return;
            case -4:
                drawActorDetail(currentStatus);
                drawStatDetail(currentStatus);
                return;
            case -3:
                drawActorDetail(currentStatus);
                GameScreen.drawSkillList(currentStatus);
                return;
            case -2:
                // Leaving the menu: the transition takes over the drawing, and the menu and stage
                // cursors are reset for the next visit.
                game.transition.startWithMode(this, game.stageScene, (byte) 0);
                playSound(3);
                selectedIndex = 0;
                StageScene.selection = 0;
                game.stageScene.menuIndex = 0;
                return;
            case -1:
                drawDialogHeader();
                GameScreen.drawSelectableList(7, 23, 0, 7, -48);
                return;
            case 0:
                return;
            case 1:
                processEvent();
                return;
            case 2:
                drawEffectScene();
                return;
            case 3:
                drawEndingScroll();
                return;
            case 4:
                drawDialogText();
                return;
            case 5:
                // Mode 5 draws nothing. It clears cursor and moves to mode 6, which starts the
                // stage scene transition on the next frame.
                GameScreen.setMode((byte) 6);
                this.cursor = 0;
                return;
            case 6:
                doSceneSwitch();
                return;
            case 7:
                finishIntro();
                return;
            case 8:
                if (!creditsEnded) {
                    drawCredits();
                } else {
                    // Blinking prompt once the credits have scrolled past
                    if (this.cursor % 2 == 0) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("按任意鍵返回...", GameScreen.centerX, 190, Graphics.HCENTER | Graphics.TOP);
                }
                // cursor drives both the credits scroll, 2 pixels per frame, and the prompt's
                // blink, which changes colour every frame.
                this.cursor++;
                break;
            case 9:
                drawEndingScrollWithImage();
                return;
            case 10:
                updateItemEffect();
                return;
            case 11:
                updateFadeOut();
                return;
            default:
                break;
        }
    }

    /**
     * Steps the event script while in mode 1. It reads the action of the current event, or of the
     * last member when a group is active, sets up that action's screen and mode, and then moves
     * eventIndex past events marked done. Actions 8 and 11, and actions 16 and 20 at story scene
     * 0, return before that common advance and move the index themselves where they do. Once
     * eventDone is set, the next call resets the script, moves GameScreen.stage on by one and
     * builds that stage's mission.
     */
    private void processEvent() {
        // Zero cursor, so the mode picked below starts its counter from a known value unless the
        // case sets its own.
        this.cursor = 0;
        if (EventManager.eventDone) {
            System.out.println("事件结束~~~~~~~~~~~~~~~~~~~");
            resetGameState();
            GameScreen.stage++;
            GameScreen.createMission(GameScreen.stage);
            GameScreen.setMode((byte) 1);
            return;
        }
        try {
            EventManager.checkEvents();
            if (EventManager.eventDone) {
                return;
            }
            byte action;
            if (EventManager.eventActive) {
                // During a group the action comes from the last member, while the cases below
                // still read their other fields from events[eventIndex]. Example: eventIndex 4
                // with eventStep 3 takes the action of event 6.
                action = EventManager.events[EventManager.eventIndex + EventManager.eventStep - 1].action;
            } else {
                action = EventManager.events[EventManager.eventIndex].action;
            }

            switch (action) {
                case 0:
                    if (dialogLines != null) {
                        // cursor -10 gives the ten-frame slide-in of the first speaker.
                        this.cursor = -10;
                        // For the first row dialogLength is that row's own length, as there is no
                        // earlier row.
                        this.dialogLength = (byte) dialogLines[dialogIndex].length;
                        int code = Integer.parseInt(dialogLines[dialogIndex][0]);
                        // Adding 2 to the side digit goes straight to a slide-in phase and skips
                        // the removal phases, since no speaker is shown yet. Example: code 3115
                        // gives 115 / 100 = 1, so effectType 3 slides speaker 3 in on the right.
                        this.effectType = (byte) (code % 1000 / 100 + 2);
                        if (this.effectType == 0 && code % 100 / 10 > 0) {
                            this.leftItemIndex = (byte) (code % 100 / 10);
                        } else {
                            this.rightItemIndex = (byte) (code % 100 / 10);
                        }
                        GameScreen.setMode((byte) 2);
                    }
                    break;
                case 4:
                    System.out.println("~~~~~~~~~~~~~战斗事件~~~~~~~~~~~");
                    // The encounter fires only while the story scene lies within rangeMin..rangeMax
                    // of the event.
                    if (playerData.scene >= EventManager.events[EventManager.eventIndex].rangeMin
                            && playerData.scene <= EventManager.events[EventManager.eventIndex].rangeMax) {
                        subMode = 2;
                        playSound(subMode);
                        GameScreen.setMode((byte) -1);
                    }
                    break;
                case 7:
                    // The event fields soundId and effectId are used here as the backdrop index
                    // and the title plate row.
                    cgIndex = (byte) EventManager.events[EventManager.eventIndex].soundId;
                    scrollIndex = (byte) EventManager.events[EventManager.eventIndex].effectId;
                    // cursor 5 is at most 10, so updateFadeOut skips its black frames and shows
                    // the new header for five frames before returning to mode 1.
                    this.cursor = 5;
                    GameScreen.setMode((byte) 11);
                    break;
                case 8: {
                    System.out.println("~~~~~~~~~~~~~~~~切换场景~~~~~~~~~~~~~~~~~");
                    // The map event is consumed before use, so its fields are read from eventIndex
                    // - 1 below.
                    if (EventManager.eventActive) {
                        EventManager.eventIndex += EventManager.eventStep;
                        EventManager.eventStep = 1;
                        EventManager.eventActive = false;
                    } else {
                        EventManager.eventIndex++;
                    }
                    short targetY = EventManager.events[EventManager.eventIndex - 1].targetY;
                    // The portrait cache is emptied and replaced with 30 new slots, so portraits
                    // from the old map are dropped.
                    for (int a = 0; a < GameScreen.headImages.length; a++) {
                        GameScreen.headImages[a] = null;
                    }
                    GameScreen.headImages = new Image[30];
                    startMap(EventManager.events[EventManager.eventIndex - 1].targetX);
                    playerData.centerOn(targetY);
                    // Transition back into this scene in mode 7, where finishIntro decides whether
                    // more events follow; the black fill covers this frame while it starts.
                    game.transition.startWithMode(this, game.mainScene, (byte) 7);
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    return;
                }
                case 10:
                    if (dialogLines != null) {
                        // Mode 4 shows the first string of row dialogIndex as a caption until a
                        // key is pressed.
                        GameScreen.setMode((byte) 4);
                    }
                    break;
                case 11:
                    // Credits set up their own counters and return before the common advance
                    // below.
                    initCreditLines();
                    this.cursor = 0;
                    this.creditsEnded = false;
                    playSound(8);
                    GameScreen.setMode((byte) 8);
                    return;
                case 16:
                    if (dialogLines != null) {
                        // With story scene 0 the event, or the whole group, is consumed here and
                        // the frame is blacked out. Otherwise eventIndex moves by one.
                        if (playerData.scene == 0) {
                            GameScreen.setMode((byte) 3);
                            this.fadeColor = -16777216;
                            if (EventManager.eventActive) {
                                EventManager.eventIndex += EventManager.eventStep;
                                EventManager.eventStep = 1;
                                EventManager.eventActive = false;
                            } else {
                                EventManager.eventIndex++;
                            }
                            graphics.setColor(0);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.fillRect(0, 0, 240, 320);
                            return;
                        }
                        GameScreen.setMode((byte) 3);
                        // At a later story scene the caption fades from this other start colour,
                        // only one event is consumed here, and the common advance below still
                        // runs.
                        this.fadeColor = 251658240;
                        EventManager.eventIndex++;
                    }
                    break;
                case 20:
                    if (dialogLines != null) {
                        // The background comes from the event's stageIndex and is loaded before
                        // the story scene test, so both branches have it.
                        this.dialogBackground = GameScreen.loadImage("/dialogBg/" + EventManager.events[EventManager.eventIndex].stageIndex + ".png");
                        if (playerData.scene == 0) {
                            GameScreen.setMode((byte) 9);
                            this.fadeColor = 0;
                            this.fadeOffset = 0;
                            if (EventManager.eventActive) {
                                EventManager.eventIndex += EventManager.eventStep;
                                EventManager.eventStep = 1;
                                EventManager.eventActive = false;
                            } else {
                                EventManager.eventIndex++;
                            }
                            graphics.setColor(0);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.fillRect(0, 0, 240, 320);
                            return;
                        }
                        GameScreen.setMode((byte) 9);
                        this.fadeColor = 251658240;
                        EventManager.eventIndex++;
                    }
                    break;
                case 21:
                    // Plays sound number weight of this event and stays in mode 1, so the next
                    // frame runs the following event.
                    subMode = EventManager.events[EventManager.eventIndex].weight;
                    playSound(subMode);
                    GameScreen.setMode((byte) 1);
                    break;
                default:
                    break;
            }

            // A group of events only advances once every member is done
            if (EventManager.eventActive) {
                boolean allDone = true;
                for (int a = 0; a < EventManager.eventStep; a++) {
                    allDone &= EventManager.events[EventManager.eventIndex + a].done;
                }
                if (allDone) {
                    EventManager.eventIndex += EventManager.eventStep;
                }
                EventManager.eventStep = 1;
                EventManager.eventActive = false;
            } else if (EventManager.events[EventManager.eventIndex].done) {
                EventManager.eventIndex++;
            }
            // Running past the last event ends the script, and the next call sees eventDone and
            // resets.
            if (EventManager.eventIndex >= EventManager.events.length) {
                EventManager.eventDone = true;
            }
        } catch (Exception e) {
            // Any exception ends this frame's step with a stack trace; mode and index keep
            // whatever was set before it.
            e.printStackTrace();
        }
    }

    /**
     * Mode 6: clears the clip and the frame tick and starts the transition to the stage scene in
     * its mode 1.
     */
    private void doSceneSwitch() {
        graphics.setClip(0, 0, 240, 320);
        game.tick = 0;
        game.transition.startWithMode(this, game.stageScene, (byte) 1);
    }

    /**
     * Main menu of seven wrapping entries: 0 back to the stage, 1 status, 2 equip, 3 bag, 4 buy, 5
     * sell, 6 system. Each entry resets selectedIndex for the screen it opens, and each of those
     * screens sets it back to its own entry number when it closes, so the cursor returns to the
     * same place.
     */
    private void handleMainMenuKey(int key) {
        switch (key) {
            case -6:
                switch (selectedIndex) {
                    case 0:
                        selectedIndex = 0;
                        GameScreen.setMode((byte) -2);
                        return;
                    case 1:
                        selectedIndex = 0;
                        // Status and equip always start on heroes.elementAt(0), so heroes must not
                        // be empty.
                        currentHero = heroes.elementAt(0);
                        currentStatus = new Actor(currentHero);
                        GameScreen.setMode((byte) -3);
                        return;
                    case 2:
                        selectedIndex = 0;
                        currentHero = heroes.elementAt(0);
                        System.out.println("狀態  = " + currentHero.defense);
                        currentStatus = new Actor(currentHero);
                        GameScreen.setMode((byte) -4);
                        return;
                    case 3:
                        selectedIndex = 0;
                        selectedRow = 0;
                        listScroll = 0;
                        // The bag opens on tab 0, so the key item filter runs here to match
                        // selectedIndex 0.
                        filterKeyItems();
                        GameScreen.setMode((byte) -5);
                        return;
                    case 4:
                        previousIndex = selectedIndex;
                        selectedIndex = 0;
                        selectedRow = 0;
                        listScroll = 0;
                        // Tab 0 of the shop stock. elementAt(0) needs the stock table row for the
                        // current region and tab to be non-empty.
                        filterItemsByHero(0);
                        selectedItem = (SceneLayout) listItems.elementAt(0);
                        GameScreen.setMode((byte) -10);
                        return;
                    case 5:
                        filterKeyItems();
                        // Selling can start with no key items, so selectedItem is set only when
                        // the list has a row.
                        if (!listItems.isEmpty()) {
                            selectedItem = (SceneLayout) listItems.elementAt(0);
                        }
                        previousIndex = selectedIndex;
                        selectedIndex = 0;
                        selectedRow = 0;
                        listScroll = 0;
                        GameScreen.setMode((byte) -11);
                        return;
                    case 6:
                        selectedIndex = 0;
                        GameScreen.setMode((byte) -7);
                        return;
                    default:
                        return;
                }
            case -2:
                selectedIndex = (selectedIndex + 1) % 7;
                return;
            case -1:
                // Adding 6 before the modulo steps back without going negative: 0 becomes 6.
                selectedIndex = (selectedIndex + 6) % 7;
                return;
            default:
                break;
        }
    }

    /**
     * Status screen. -3 and -4 step through the heroes listed in
     * GameTables.partyIndices[scrollOffset], wrapping at both ends, and selectedIndex is the
     * position in that row rather than an index into heroes. Example: with a row of three,
     * pressing -3 at 0 gives (0 + 3 - 1) % 3 = 2.
     */
    private void handleStatusKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 1;
                currentHero = null;
                currentStatus = null;
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                return;
            case -4:
                selectedIndex = (selectedIndex + 1) % GameTables.partyIndices[scrollOffset].length;
                currentHero = heroes.elementAt(GameTables.partyIndices[scrollOffset][selectedIndex]);
                currentStatus = new Actor(currentHero);
                return;
            case -3:
                selectedIndex = (selectedIndex + GameTables.partyIndices[scrollOffset].length - 1)
                        % GameTables.partyIndices[scrollOffset].length;
                currentHero = heroes.elementAt(GameTables.partyIndices[scrollOffset][selectedIndex]);
                currentStatus = new Actor(currentHero);
                return;
            case -2:
                return;
            case -1:
                return;
            default:
                break;
        }
    }

    /**
     * Equip screen. -1 and -2 move over four slots (weapon, armour, accessory, extra) and -3 and
     * -4 change hero as on the status screen. -6 builds listItems from the bag for the chosen slot
     * and the hero's category, remembers what is in the slot for the stat preview, and opens the
     * list, or opens mode -9 when nothing fits.
     */
    private void handleEquipKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 2;
                selectedRow = 0;
                currentHero = null;
                currentStatus = null;
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                switch (selectedRow) {
                    case 0:
                        filterItemsByKind(currentHero.weaponCategory);
                        this.previousItemId = currentHero.equippedWeapon;
                        break;
                    case 1:
                        filterArmorKind(currentHero.armorCategory);
                        this.previousItemId = currentHero.equippedArmor;
                        break;
                    case 2:
                        filterAccessoryKind(currentHero.accessoryCategory);
                        this.previousItemId = currentHero.equippedAccessory;
                        break;
                    case 3:
                        // The extra slot lists ids 86..95 whatever the hero's categories are.
                        filterConsumableKind(8);
                        this.previousItemId = currentHero.equippedExtra;
                        break;
                    default:
                        break;
                }
                if (listItems.size() < 1) {
                    GameScreen.setMode((byte) -9);
                    return;
                }
                listScroll = 0;
                selectedItem = (SceneLayout) listItems.elementAt(0);
                // The hero position is kept in previousIndex, because selectedIndex becomes the
                // list row; handleEquipListKey restores it.
                previousIndex = selectedIndex;
                selectedIndex = 0;
                GameScreen.setMode((byte) -8);
                return;
            case -4:
                selectedIndex = (selectedIndex + 1) % GameTables.partyIndices[scrollOffset].length;
                currentHero = heroes.elementAt(GameTables.partyIndices[scrollOffset][selectedIndex]);
                currentStatus = new Actor(currentHero);
                // The slot cursor returns to the first slot for the new hero.
                selectedRow = 0;
                return;
            case -3:
                selectedIndex = (selectedIndex + GameTables.partyIndices[scrollOffset].length - 1)
                        % GameTables.partyIndices[scrollOffset].length;
                currentHero = heroes.elementAt(GameTables.partyIndices[scrollOffset][selectedIndex]);
                currentStatus = new Actor(currentHero);
                selectedRow = 0;
                return;
            case -2:
                selectedRow = (selectedRow + 1) % 4;
                return;
            case -1:
                selectedRow = (selectedRow + 3) % 4;
                return;
            default:
                break;
        }
    }

    /**
     * Bag screen: five wrapping tabs, each a range of item ids (0: 96..110, 1: 0..51, 2: 52..72,
     * 3: 73..85, 4: 86..95), and a 12-row window over the list. Confirm does nothing here.
     */
    private void handleBagKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 3;
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                return;
            case -4:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 1) % 5;
                switch (selectedIndex) {
                    case 0:
                        filterKeyItems();
                        return;
                    case 1:
                        filterWeapons();
                        return;
                    case 2:
                        filterArmor();
                        return;
                    case 3:
                        filterAccessories();
                        return;
                    case 4:
                        filterConsumables();
                        break;
                    default:
                        break;
                }
                return;
            case -3:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 4) % 5;
                switch (selectedIndex) {
                    case 0:
                        filterKeyItems();
                        return;
                    case 1:
                        filterWeapons();
                        return;
                    case 2:
                        filterArmor();
                        return;
                    case 3:
                        filterAccessories();
                        return;
                    case 4:
                        filterConsumables();
                        break;
                    default:
                        break;
                }
                return;
            case -2:
                if (listItems.isEmpty()) {
                    return;
                }
                // Moving down keeps the cursor on screen row 10 once scrolling starts. Example
                // with 20 items: going from row 10 to 11 sets listScroll 1, and wrapping to the
                // last row sets it to 20 - 12 = 8. Lists under 12 rows keep listScroll at 0.
                selectedRow = (selectedRow + 1) % listItems.size();
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow > 10 && listScroll < listItems.size() - 12) {
                    listScroll++;
                    return;
                }
                break;
            case -1:
                if (listItems.isEmpty()) {
                    return;
                }
                // Moving up, the window drops by one row when the cursor reaches its top row.
                // Example with 20 items and listScroll 8: going from row 9 to row 8 sets
                // listScroll 7. Wrapping from row 0 to the last row jumps to the final page.
                selectedRow = (selectedRow + listItems.size() - 1) % listItems.size();
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == listScroll && listScroll > 0) {
                    listScroll--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * System menu of four wrapping entries: 0 sound, 1 load, 2 save, 3 quit to the title. Quitting
     * clears the event script, party, bag and flags before the transition starts.
     */
    private void handleSystemKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 6;
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                switch (selectedIndex) {
                    case 0:
                        selectedIndex = 0;
                        GameScreen.setMode((byte) -13);
                        return;
                    case 1:
                        selectedIndex = 0;
                        GameScreen.setMode((byte) -15);
                        return;
                    case 2:
                        selectedIndex = 0;
                        GameScreen.setMode((byte) -14);
                        return;
                    case 3: {
                        resetGameState();
                        resetLists();
                        selectedIndex = 1;
                        game.mainMenu.cursor = 0;
                        game.transition.startWithMode(this, game.mainMenu, (byte) 3);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case -2:
                selectedIndex = (selectedIndex + 1) % 4;
                return;
            case -1:
                selectedIndex = (selectedIndex + 3) % 4;
                return;
            default:
                break;
        }
    }

    /**
     * Equip list: a five-row window over the items that fit the slot. -6 equips the highlighted
     * item and rebuilds currentStatus, and both -6 and -7 clear the list and return to the equip
     * screen with the hero position restored.
     */
    private void handleEquipListKey(int key) {
        switch (key) {
            case -6:
                // selectedIndex is the list row here. equipItem overwrites the shared
                // selectedItem, which the cancel path clears anyway.
                selectedItem = (SceneLayout) listItems.elementAt(selectedIndex);
                equipItem(currentHero, (SceneLayout) listItems.elementAt(selectedIndex));
                currentStatus = new Actor(currentHero);
                // after equipping, leave the list the same way as cancel
            case -7:
                listScroll = 0;
                selectedItem = null;
                listItems.removeAllElements();
                selectedIndex = previousIndex;
                GameScreen.setMode((byte) -4);
                break;
            case -2:
                // Moving down keeps the cursor on screen row 3 once the list scrolls. Example with
                // 8 items: row 3 to 4 gives listScroll 1, and wrapping to the last row gives 8 - 5
                // = 3.
                selectedIndex = (selectedIndex + 1) % listItems.size();
                if (selectedIndex == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 5);
                    if (listItems.size() < 5) {
                        listScroll = 0;
                    }
                } else if (selectedIndex == 0) {
                    listScroll = 0;
                } else if (selectedIndex > 3 && listScroll < listItems.size() - 5) {
                    listScroll++;
                }
                selectedItem = (SceneLayout) listItems.elementAt(selectedIndex);
                return;
            case -1:
                // Moving up scrolls back only once selectedIndex falls below size - 4. Example
                // with 8 items and listScroll 3: moving up to rows 6, 5 and 4 keeps the window,
                // and moving to row 3 gives listScroll 2.
                selectedIndex = (selectedIndex + listItems.size() - 1) % listItems.size();
                if (selectedIndex == 0) {
                    listScroll = 0;
                } else if (selectedIndex == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 5);
                    if (listItems.size() < 5) {
                        listScroll = 0;
                    }
                } else if (listItems.size() - selectedIndex - 4 > 0 && listScroll > 0) {
                    listScroll--;
                }
                selectedItem = (SceneLayout) listItems.elementAt(selectedIndex);
                return;
            default:
                break;
        }
    }

    /**
     * Buy screen: four stock tabs built by filterItemsByHero for the current region, a 12-row
     * window, and -6 to open the count screen for the highlighted item.
     */
    private void handleShopKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = previousIndex;
                listItems.removeAllElements();
                selectedItem = null;
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                if (!listItems.isEmpty()) {
                    selectedItem = (SceneLayout) listItems.elementAt(selectedRow);
                    // state remembers the buy screen, so the count and result screens return here.
                    this.state = -10;
                    // If a single unit costs more than the money held, the count screen is skipped
                    // and mode -18 shows a notice for 20 frames before drawNoMoneyMessage returns
                    // to mode -10.
                    if (GameTables.units[selectedItem.height].price > Actor.money) {
                        selectedItem = null;
                        this.cursor = 20;
                        GameScreen.setMode((byte) -18);
                        return;
                    }
                    GameScreen.setMode((byte) -12);
                    return;
                }
                break;
            case -4:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 1) % 4;
                filterItemsByHero(selectedIndex);
                return;
            case -3:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 3) % 4;
                filterItemsByHero(selectedIndex);
                System.out.println(" dfjdkf dfj = " + selectedIndex);
                return;
            case -2:
                if (listItems.isEmpty()) {
                    return;
                }
                selectedRow = (selectedRow + 1) % listItems.size();
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow > 10 && listScroll < listItems.size() - 12) {
                    listScroll++;
                    return;
                }
                break;
            case -1:
                if (listItems.isEmpty()) {
                    return;
                }
                selectedRow = (selectedRow + listItems.size() - 1) % listItems.size();
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == listScroll && listScroll > 0) {
                    listScroll--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sell screen: the same five bag tabs and scrolling as the bag screen, with -6 opening the
     * count screen for the highlighted stack.
     */
    private void handleSellKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = previousIndex;
                selectedItem = null;
                listItems.removeAllElements();
                GameScreen.setMode((byte) -1);
                break;
            case -6:
                if (!listItems.isEmpty()) {
                    // state -11 sends the count and result screens back to selling.
                    this.state = -11;
                    selectedItem = (SceneLayout) listItems.elementAt(selectedRow);
                    GameScreen.setMode((byte) -12);
                    return;
                }
                break;
            case -4:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 1) % 5;
                switch (selectedIndex) {
                    case 0:
                        filterKeyItems();
                        return;
                    case 1:
                        filterWeapons();
                        return;
                    case 2:
                        filterArmor();
                        return;
                    case 3:
                        filterAccessories();
                        return;
                    case 4:
                        filterConsumables();
                        break;
                    default:
                        break;
                }
                return;
            case -3:
                selectedRow = 0;
                listScroll = 0;
                selectedIndex = (selectedIndex + 4) % 5;
                switch (selectedIndex) {
                    case 0:
                        filterKeyItems();
                        return;
                    case 1:
                        filterWeapons();
                        return;
                    case 2:
                        filterArmor();
                        return;
                    case 3:
                        filterAccessories();
                        return;
                    case 4:
                        filterConsumables();
                        break;
                    default:
                        break;
                }
                return;
            case -2:
                if (listItems.isEmpty()) {
                    return;
                }
                selectedRow = (selectedRow + 1) % listItems.size();
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow > 10 && listScroll < listItems.size() - 12) {
                    listScroll++;
                    return;
                }
                break;
            case -1:
                if (listItems.isEmpty()) {
                    return;
                }
                selectedRow = (selectedRow + listItems.size() - 1) % listItems.size();
                if (selectedRow == 0) {
                    listScroll = 0;
                    return;
                }
                if (selectedRow == listItems.size() - 1) {
                    listScroll = (byte) (listItems.size() - 12);
                    if (listItems.size() < 12) {
                        listScroll = 0;
                        return;
                    }
                    break;
                }
                if (selectedRow == listScroll && listScroll > 0) {
                    listScroll--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Count screen for both buying and selling, told apart by state. -3 and -4 change sellCount,
     * -6 completes the trade and shows the result for 30 frames, and -7 cancels back to the list.
     * With a count of 0, -6 trades nothing and the screen stays open.
     */
    private void handleCountKey(int key) {
        switch (key) {
            case -7:
                this.sellCount = 0;
                GameScreen.setMode(this.state);
                break;
            case -6:
                if (this.state == -10 && this.sellCount > 0) {
                    // Buying costs the item's price per unit.
                    Actor.money -= GameTables.units[selectedItem.height].price * this.sellCount;
                    // addItems stops a stack at 99, and the -4 limit below already keeps a
                    // purchase within the room left.
                    addItems(selectedItem.height, this.sellCount);
                    this.cursor = 30;
                    GameScreen.setMode((byte) -19);
                } else if (this.state == -11 && this.sellCount > 0) {
                    // Selling pays price / 4 per unit, with integer division before the multiply.
                    // Example: price 30 sold three times pays 7 * 3 = 21.
                    Actor.money += GameTables.units[selectedItem.height].price / 4 * this.sellCount;
                    // The stack is found by id with cols 0, and then the tab is refiltered from
                    // the bag so the list drops a stack that ran out.
                    removeItemStack(selectedItem.height, 0, this.sellCount);
                    switch (selectedIndex) {
                        case 0:
                            filterKeyItems();
                            break;
                        case 1:
                            filterWeapons();
                            break;
                        case 2:
                            filterArmor();
                            break;
                        case 3:
                            filterAccessories();
                            break;
                        case 4:
                            filterConsumables();
                            break;
                        default:
                            break;
                    }
                    // A shorter list scrolls back, so that its last page still ends on its last
                    // entry.
                    if (listScroll > listItems.size() - 12) {
                        listScroll = (byte) Math.max(0, listItems.size() - 12);
                    }
                    this.cursor = 30;
                    GameScreen.setMode((byte) -19);
                }
                this.sellCount = 0;
                // If the list got shorter, the cursor moves to its new last row. Example: selling
                // the whole stack on row 4 of five rows leaves four rows and selectedRow 3.
                if (selectedRow >= listItems.size()) {
                    selectedRow = listItems.size() - 1;
                    return;
                }
                break;
            case -4:
                if (this.state == -10) {
                    // The buy count rises only while one more unit stays affordable and still
                    // fits the bag's stack of at most 99. The sell count is capped by the stack's
                    // rows.
                    int room = 99;
                    // Example: holding 95 of the item leaves room 4, so at most four more can be
                    // bought.
                    for (int a = 0; a < inventory.size(); a++) {
                        if (((SceneLayout) inventory.elementAt(a)).height == selectedItem.height) {
                            room = 99 - ((SceneLayout) inventory.elementAt(a)).rows;
                            break;
                        }
                    }
                    if (GameTables.units[selectedItem.height].price * (this.sellCount + 1) <= Actor.money && this.sellCount < room) {
                        this.sellCount++;
                        return;
                    }
                    break;
                }
                // Selling stops at the stack's count.
                if (this.state == -11 && selectedItem.rows > this.sellCount) {
                    this.sellCount++;
                    return;
                }
                break;
            case -3:
                if (this.sellCount > 0) {
                    this.sellCount--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result screen: -6 ends the 30-frame wait early and returns to the list mode kept in state.
     */
    private void handleResultKey(int key) {
        switch (key) {
            case -6:
                this.cursor = 0;
                GameScreen.setMode(this.state);
                break;
            default:
                break;
        }
    }

    /**
     * Sound settings with two entries, where -1 and -2 both flip between them. Turning sound on
     * plays sound 2 again, turning it off stops all sounds, and choosing the current setting does
     * nothing.
     */
    private void handleSoundKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 0;
                GameScreen.setMode((byte) -7);
                break;
            case -6:
                switch (selectedIndex) {
                    case 0:
                        if (!soundEnabled) {
                            soundEnabled = true;
                            subMode = 2;
                            playSound(subMode);
                        }
                        return;
                    case 1:
                        if (soundEnabled) {
                            soundEnabled = false;
                            GameScreen.stopAllSounds();
                        }
                        return;
                    default:
                        return;
                }
            case -2:
                selectedIndex = (selectedIndex + 1) % 2;
                return;
            case -1:
                selectedIndex = (selectedIndex + 1) % 2;
                return;
            default:
                break;
        }
    }

    /**
     * Save screen over three wrapping slots. -6 starts mode -16, whose 20-frame wait ends in
     * saveGame for the highlighted slot, followed by 20 frames of mode -17 before returning here.
     */
    private void handleSaveKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 2;
                GameScreen.setMode((byte) -7);
                break;
            case -6:
                this.cursor = 20;
                endingFlag = 0;
                GameScreen.setMode((byte) -16);
                return;
            case -2:
                selectedIndex++;
                selectedIndex %= 3;
                return;
            case -1:
                // Adding 2 and taking the remainder by 3 steps back one slot: 0 becomes 2.
                selectedIndex += 2;
                selectedIndex %= 3;
                return;
            default:
                break;
        }
    }

    /**
     * Load screen over three slots. Before a slot is read, the current run is cleared and update
     * frees the scene's images, so the loaded values are not mixed with old ones.
     */
    private void handleLoadKey(int key) {
        switch (key) {
            case -7:
                selectedIndex = 1;
                GameScreen.setMode((byte) -7);
                break;
            case -6:
                // Only slots whose slotStatus value is 0 or more can be loaded. saveGame stores
                // scrollOffset there.
                if (PartySlots.slotStatus[selectedIndex] >= 0) {
                    resetGameState();
                    resetLists();
                    inventory.removeAllElements();
                    update();
                    // The game is cleared above, so a record that can't be read goes back to the
                    // title, as quitting does.
                    if (!GameScreen.loadGame(selectedIndex)) {
                        resetLists();
                        game.transition.startWithMode(this, game.mainMenu, (byte) 3);
                        return;
                    }
                    selectedIndex = 0;
                    // A save made with endingFlag 1 resumes in the stage scene with sound 3; any
                    // other value resumes in this scene's main menu, mode -1, with sound 2.
                    if (endingFlag == 1) {
                        endingFlag = -1;
                        game.transition.startWithMode(this, game.stageScene, (byte) 3);
                        subMode = 3;
                    } else {
                        game.transition.startWithMode(this, game.mainScene, (byte) -1);
                        subMode = 2;
                    }
                    playSound(subMode);
                    return;
                }
                break;
            case -2:
                selectedIndex++;
                selectedIndex %= 3;
                return;
            case -1:
                selectedIndex += 2;
                selectedIndex %= 3;
                return;
            default:
                break;
        }
    }

    /**
     * Key handler for dialog, mode 2. It acts only while textFinished is set, so keys pressed
     * during typing or animations are dropped. If the text is not fully shown, charPosition moves
     * one past the page boundary and typing resumes; otherwise the next row starts, or mode 10
     * closes the dialog after the last row. Example with charsPerLine 18 and 50 characters: typing
     * pauses at 36, a key gives 37, and the next pause is at 50.
     */
    private void handleDialogKey(int key) {
        if (textFinished && key != 0) {
            if (charPosition < dialogLines[dialogIndex][1].length()) {
                charPosition++;
                return;
            }
            dialogIndex++;
            if (dialogIndex >= dialogLines.length) {
                charPosition = 0;
                this.cursor = -10;
                GameScreen.setMode((byte) 10);
            } else {
                // The next speaker decides the phase. A speaker already on the left gives -1 and
                // one on the right gives -2; anyone else gets the side digit, 0 or 1, which first
                // removes whoever holds that side. Example: code 5012 with speaker 5 not shown
                // gives effectType 0.
                int code = Integer.parseInt(dialogLines[dialogIndex][0]);
                // dialogLength takes the row just finished, whose text decides the window
                // animations.
                this.dialogLength = (byte) dialogLines[dialogIndex - 1].length;
                if (this.leftSlot == code / 1000) {
                    this.effectType = -1;
                } else if (this.rightSlot == code / 1000) {
                    this.effectType = -2;
                } else {
                    this.effectType = (byte) (code % 1000 / 100);
                }
                this.effectTimer = 0;
                this.cursor = -10;
                // Set to 0 here, while the automatic advance in drawEffectScene uses -2.
                charPosition = 0;
            }
            textFinished = false;
        }
    }

    /**
     * Mode 3: any key starts the fade-out of the current caption.
     */
    private void handleSkipKey(int key) {
        if (key != 0) {
            this.fadingOut = true;
        }
    }

    /**
     * Mode 9: any key starts the fade-out, as in handleSkipKey.
     */
    private void handleCreditsKey(int key) {
        if (key != 0) {
            this.fadingOut = true;
        }
    }

    /**
     * Save and load backdrop: the top half of uiImages[18] at the top and its lower part at the
     * bottom, with cgImages[cgIndex] between them. It reads cgImages without the null check
     * drawDialogHeader makes, so drawDialogHeader must have loaded the cache first.
     */
    private static void drawDialogBackdropAndHeader() {
        graphics.setClip(0, 0, 240, uiImages[18].getHeight() / 2);
        graphics.drawImage(uiImages[18], 0, 0, 0);
        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(uiImages[18], 0, 226, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(cgImages[cgIndex], 0, 47, 0);
    }

    /**
     * Equip list panel: five 13-pixel rows from y 180 showing icon, name, count and, for weapon
     * ids below 52, a kind mark, with the highlighted item's name and stat icons below. It then
     * prints the hero's stats as they would be with selectedItem equipped, so handleEquipListKey
     * must set selectedItem before each draw.
     */
    private void drawItemList() {
        GameScreen.fillTiled(8, 180, 223, 66);
        graphics.setColor(3236999);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(8, 246, 223, 50);
        int[] frame = new int[2];
        if (!listItems.isEmpty()) {
            // The highlight and the bobbing arrow sit on screen row selectedIndex - listScroll.
            graphics.fillRect(8, 180 + (selectedIndex - listScroll) * 13, 223, 13);
            graphics.drawImage(uiImages[13], 46 + game.tick / 3 % 2, 183 + (selectedIndex - listScroll) * 13, 0);
            SceneLayout item = (SceneLayout) listItems.elementAt(selectedIndex);
            // After toIconFrame, frame[0] is used as an image index and frame[1] as a row of 11
            // pixels, which the clip and the vertical offset select.
            frame[0] = item.height;
            GameScreen.toIconFrame(frame);
            graphics.setClip(0, 279, 240, 11);
            graphics.drawImage(uiImages[frame[0] + 34], 120, 279 - frame[1] * 11, Graphics.HCENTER | Graphics.TOP);
            drawStatIcons(item.height, GameScreen.countNonZeroStats(item.height), 0);
        }
        for (int row = 0; row < listItems.size(); row++) {
            SceneLayout item = (SceneLayout) listItems.elementAt(listScroll + row);
            frame[0] = item.height;
            GameScreen.toIconFrame(frame);
            graphics.setClip(70, 180 + row * 13, 13, 13);
            graphics.drawImage(uiImages[59], 70 - GameTables.units[item.height].icon * 13, 180 + row * 13, 0);
            graphics.setClip(94, 180 + row * 13 + 1, uiImages[frame[0]].getWidth(), 11);
            graphics.drawImage(uiImages[frame[0]], 94, 180 + row * 13 + 1 - frame[1] * 11, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(uiImages[64], 190, 183 + row * 13, 0);
            GameScreen.drawNumberRight(item.rows, 203, 182 + row * 13, 0, uiImages[0], graphics);
            if (item.height < 52) {
                graphics.setClip(165, 180 + row * 13, 14, 11);
                graphics.drawImage(uiImages[83], 165 - GameTables.units[item.height].kind * 14, 180 + row * 13, 0);
            }
            if (row == 4) {
                break;
            }
        }

        // Stat bars only for ids whose type is below 3, the same test applyItemStats uses for
        // weapon skills.
        if (GameTables.units[selectedItem.height].type < 3) {
            GameScreen.drawStatBars(selectedItem.height);
        }

        // Highlighted values show the stats with the selected item swapped in
        if (this.previousItemId >= 0) {
            // Example: attack 40 with the old item giving +5 and the new one +9 shows 44 in the
            // highlight digits of uiImages[58]. Stats the new item does not raise are drawn
            // unchanged in the plain digits.
            if (GameTables.units[selectedItem.height].hpBonus > 0) {
                GameScreen.drawNumberRight(currentHero.hp + GameTables.units[selectedItem.height].hpBonus - GameTables.units[this.previousItemId].hpBonus, 128, 31, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.hp, 128, 31, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].mpBonus > 0) {
                GameScreen.drawNumberRight(currentHero.mp + GameTables.units[selectedItem.height].mpBonus - GameTables.units[this.previousItemId].mpBonus, 128, 39, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.mp, 128, 39, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].spBonus > 0) {
                GameScreen.drawNumberRight(currentHero.sp + GameTables.units[selectedItem.height].spBonus - GameTables.units[this.previousItemId].spBonus, 128, 47, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.sp, 128, 47, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].attackBonus > 0) {
                GameScreen.drawNumberRight(currentHero.attack + GameTables.units[selectedItem.height].attackBonus - GameTables.units[this.previousItemId].attackBonus, 98, 109, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.attack, 98, 109, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].defenseBonus > 0) {
                GameScreen.drawNumberRight(currentHero.defense + GameTables.units[selectedItem.height].defenseBonus - GameTables.units[this.previousItemId].defenseBonus, 98, 123, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.defense, 98, 123, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].magicAttackBonus > 0) {
                GameScreen.drawNumberRight(currentHero.magicAttack + GameTables.units[selectedItem.height].magicAttackBonus - GameTables.units[this.previousItemId].magicAttackBonus, 98, 137, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.magicAttack, 98, 137, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].magicDefenseBonus > 0) {
                GameScreen.drawNumberRight(currentHero.magicDefense + GameTables.units[selectedItem.height].magicDefenseBonus - GameTables.units[this.previousItemId].magicDefenseBonus, 194, 109, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.magicDefense, 194, 109, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].agilityBonus > 0) {
                GameScreen.drawNumberRight(currentHero.agility + GameTables.units[selectedItem.height].agilityBonus - GameTables.units[this.previousItemId].agilityBonus, 194, 123, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.agility, 194, 123, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].luckBonus > 0) {
                GameScreen.drawNumberRight(currentHero.luck + GameTables.units[selectedItem.height].luckBonus - GameTables.units[this.previousItemId].luckBonus, 194, 137, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.luck, 194, 137, 0, uiImages[0], graphics);
            }
        } else if (this.previousItemId < 0) {
            // An empty slot, -1, has nothing to take off, so the preview only adds the new bonus.
            if (GameTables.units[selectedItem.height].hpBonus > 0) {
                GameScreen.drawNumberRight(currentHero.hp + GameTables.units[selectedItem.height].hpBonus, 128, 31, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.hp, 128, 31, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].mpBonus > 0) {
                GameScreen.drawNumberRight(currentHero.mp + GameTables.units[selectedItem.height].mpBonus, 128, 39, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.mp, 128, 39, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].spBonus > 0) {
                GameScreen.drawNumberRight(currentHero.sp + GameTables.units[selectedItem.height].spBonus, 128, 47, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.sp, 128, 47, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].attackBonus > 0) {
                GameScreen.drawNumberRight(currentHero.attack + GameTables.units[selectedItem.height].attackBonus, 98, 109, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.attack, 98, 109, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].defenseBonus > 0) {
                GameScreen.drawNumberRight(currentHero.defense + GameTables.units[selectedItem.height].defenseBonus, 98, 123, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.defense, 98, 123, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].magicAttackBonus > 0) {
                GameScreen.drawNumberRight(currentHero.magicAttack + GameTables.units[selectedItem.height].magicAttackBonus, 98, 137, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.magicAttack, 98, 137, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].magicDefenseBonus > 0) {
                GameScreen.drawNumberRight(currentHero.magicDefense + GameTables.units[selectedItem.height].magicDefenseBonus, 194, 109, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.magicDefense, 194, 109, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].agilityBonus > 0) {
                GameScreen.drawNumberRight(currentHero.agility + GameTables.units[selectedItem.height].agilityBonus, 194, 123, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.agility, 194, 123, 0, uiImages[0], graphics);
            }
            if (GameTables.units[selectedItem.height].luckBonus > 0) {
                GameScreen.drawNumberRight(currentHero.luck + GameTables.units[selectedItem.height].luckBonus, 194, 137, 0, uiImages[58], graphics);
            } else {
                GameScreen.drawNumberRight(currentHero.luck, 194, 137, 0, uiImages[0], graphics);
            }
        }
    }

    /**
     * Notice for mode -9: a panel centred for two text lines, 36 pixels high at y 142 with
     * charWidth 12. It stays until any key.
     */
    private void drawNoEquipMessage() {
        GameScreen.drawPanel(0, (320 - GameTables.charWidth * 2 - 12) / 2, 240, GameTables.charWidth * 2 + 12);
        graphics.setColor(16777215);
        graphics.setFont(GameTables.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("無可更換裝備", 120, (320 - GameTables.charWidth) / 2 - 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Bag screen footer: the header label drawn one 11-pixel row up (at y -7 instead of 4) and
     * only the right-hand button and hint.
     */
    private static void drawBottomBarRight() {
        graphics.setClip(45, 4, 32, 11);
        graphics.drawImage(uiImages[71], 45, -7, 0);
        graphics.drawImage(uiImages[30], 182, 306 + game.tick / 3 % 2, 0);
        graphics.setClip(197, 306, uiImages[39].getWidth(), uiImages[39].getHeight() / 2);
        graphics.drawImage(uiImages[39], 197, 295, 0);
    }

    /**
     * Shop footer: the header label plus both buttons and their hints, with the arrows bobbing one
     * pixel every third tick.
     */
    private static void drawBottomBar() {
        graphics.setClip(45, 4, 32, 11);
        graphics.drawImage(uiImages[71], 45, 4, 0);
        graphics.drawImage(uiImages[30], 16, 306 + game.tick / 3 % 2, 0);
        graphics.drawImage(uiImages[30], 182, 306 + game.tick / 3 % 2, 0);
        graphics.setClip(33, 306, uiImages[39].getWidth(), uiImages[39].getHeight() / 2);
        graphics.drawImage(uiImages[39], 33, 306, 0);
        graphics.setClip(197, 306, uiImages[39].getWidth(), uiImages[39].getHeight() / 2);
        graphics.drawImage(uiImages[39], 197, 295, 0);
    }

    /**
     * Count panel. The totals use the same prices handleCountKey charges: the full price per unit
     * when buying and price / 4 when selling. Example: price 30 and three units give 90 to buy and
     * 21 to sell.
     */
    private void drawSellPanel() {
        graphics.setColor(3236999);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 136, 240, 13);
        graphics.fillRect(8, 227, 224, 69);
        graphics.setClip(42, 248, 66, 13);
        if (this.state == -10) {
            graphics.drawImage(uiImages[21], 42, 53, 0);
            graphics.setClip(42, 136, 61, 13);
            graphics.drawImage(uiImages[21], 42, -46, 0);
            GameScreen.drawNumberRight(GameTables.units[selectedItem.height].price * this.sellCount, 105, 253, 0, uiImages[0], graphics);
        } else if (this.state == -11) {
            graphics.drawImage(uiImages[46], 42, 209, 0);
            graphics.drawImage(uiImages[60], 61, 215, 0);
            graphics.setClip(42, 136, 61, 13);
            graphics.drawImage(uiImages[84], 42, 136, 0);
            GameScreen.drawNumberRight(GameTables.units[selectedItem.height].price / 4 * this.sellCount, 105, 253, 0, uiImages[0], graphics);
        }
        graphics.setClip(177, 138, 11, 10);
        graphics.drawImage(uiImages[31], 177, 138, 0);
        graphics.setClip(213, 138, 12, 10);
        graphics.drawImage(uiImages[32], 213, 138, 0);
        // Two-digit counts shift 4 pixels left so they stay between the arrows.
        if (this.sellCount < 10) {
            GameScreen.drawNumberRight(this.sellCount, 200, 139, 0, uiImages[0], graphics);
            return;
        }
        GameScreen.drawNumberRight(this.sellCount, 196, 139, 0, uiImages[0], graphics);
    }

    /**
     * Mode -19: counts cursor down from 30 and returns to the list mode in state once it drops
     * below 0; the message is still drawn on that last frame.
     */
    private void drawBuySuccess() {
        if (--this.cursor < 0) {
            this.cursor = 0;
            GameScreen.setMode(this.state);
        }
        GameScreen.drawPanel(0, (320 - GameTables.charWidth * 2 - 12) / 2, 240, GameTables.charWidth * 2 + 12);
        graphics.setColor(16777215);
        graphics.setFont(GameTables.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("交易成功", 120, (320 - GameTables.charWidth) / 2 - 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Mode -16: counts cursor down from 20 while drawing the saving label and cursor / 6 % 3 dots,
     * for example 2 dots at cursor 12. On reaching 0 it writes the slot once and shows mode -17
     * for 20 frames.
     */
    private void drawSaving() {
        if (--this.cursor <= 0) {
            this.cursor = 20;
            saveGame(selectedIndex);
            GameScreen.setMode((byte) -17);
        }
        graphics.setClip(101, 304, 38, uiImages[26].getHeight());
        graphics.drawImage(uiImages[26], 101, 304, 0);
        for (int dot = 0; dot < this.cursor / 6 % 3; dot++) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(uiImages[27], 140 + dot * 5, 312, 0);
        }
    }

    /**
     * Mode -17: two slices of uiImages[26] for 20 frames, then back to the slot list, mode -14.
     */
    private void drawSaved() {
        if (--this.cursor <= 0) {
            GameScreen.setMode((byte) -14);
        }
        graphics.setClip(94, 304, 26, uiImages[26].getHeight());
        graphics.drawImage(uiImages[26], 94, 304, 0);
        graphics.setClip(120, 304, 26, uiImages[26].getHeight());
        graphics.drawImage(uiImages[26], 82, 304, 0);
    }

    /**
     * Mode -18: the notice shows for the 20 frames set by handleShopKey, then returns to the buy
     * list.
     */
    private void drawNoMoneyMessage() {
        if (--this.cursor <= 0) {
            GameScreen.setMode((byte) -10);
        }
        GameScreen.drawPanel(0, (320 - GameTables.charWidth * 2 - 12) / 2, 240, GameTables.charWidth * 2 + 12);
        graphics.setColor(16777215);
        graphics.setFont(GameTables.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("金錢不足", 120, (320 - GameTables.charWidth) / 2 - 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Mode 11: frames while cursor is above 10 are black, the following ones show the dialog
     * header, and at 0 the event player resumes with the dialog counters reset. Event action 7
     * starts it at 5, which gives five header frames and no black ones.
     */
    private void updateFadeOut() {
        if (this.cursor > 10) {
            this.cursor--;
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
        if (this.cursor > 0) {
            this.cursor--;
            drawDialogHeader();
            return;
        }
        this.cursor = 0;
        // Counters are reset so the next dialog or caption starts from its idle frames.
        charPosition = -2;
        dialogIndex = 0;
        GameScreen.setMode((byte) 1);
    }

    /**
     * Mode 4: after two idle frames from charPosition -2, draws the header and a panel with the
     * first string of the current row centred in it, until a key in handleFadeKey returns to mode
     * 1. The y offset centres the width of one full-width character in a 25-pixel band.
     */
    private void drawDialogText() {
        if (charPosition < -1) {
            charPosition++;
            return;
        }
        if (charPosition < 0) {
            charPosition++;
            return;
        }
        drawDialogHeader();
        GameScreen.drawPanel(0, 145, 240, 30);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameCanvas.font);
        int offset = (25 - GameCanvas.font.charWidth('正')) / 2;
        graphics.setColor(16777215);
        graphics.drawString(dialogLines[dialogIndex][0], 120, 146 + offset, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Mode 11: a key skips the rest of the header pause.
     */
    private void handleEndKey(int key) {
        if (key != 0) {
            this.cursor = 0;
            charPosition = -2;
            dialogIndex = 0;
            GameScreen.setMode((byte) 1);
        }
    }

    /**
     * Mode 4: any key closes the caption and resets the dialog counters.
     */
    private void handleFadeKey(int key) {
        if (key != 0) {
            charPosition = -2;
            dialogIndex = 0;
            GameScreen.setMode((byte) 1);
        }
    }

    /**
     * Draws the dialog box. Style 0 or 1 adds a name plate above it on the left or right, showing
     * the row of uiImages[50] for leftSlot or rightSlot at 15 pixels per row. Style 2 only draws
     * effect strip 4 centred near the screen bottom, styles above 2 draw nothing, and negative
     * styles draw the box alone. drawEffectScene passes the code's side digit as the style.
     */
    private void drawWindow(int x, int y, int width, int height, int style) {
        graphics.setClip(0, 0, 240, 320);
        if (style != 0 && style != 1) {
            if (style == 2) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(effectFrames[4], (240 - effectFrames[4].getWidth()) / 2, 320 - effectFrames[4].getHeight() * 3 / 2, 0);
                return;
            }
            if (style > 2) {
                return;
            }
        } else {
            // Speaker name plate on the left (0) or right (1)
            graphics.setColor(1523812);
            // style * (240 - w - 21) puts the plate at x 0 for style 0 and against the right edge
            // for style 1.
            graphics.fillRect(style * (240 - uiImages[50].getWidth() - 21), y - 23, uiImages[50].getWidth() + 20, 23);
            graphics.setColor(6041088);
            graphics.drawRect(style * (240 - uiImages[50].getWidth() - 21), y - 23, uiImages[50].getWidth() + 20, 23);
            graphics.setColor(16300105);
            graphics.drawRect(style * (240 - uiImages[50].getWidth() - 21) + 1, y - 22, uiImages[50].getWidth() + 18, 22);
            graphics.setClip(style * (240 - uiImages[50].getWidth() - 10) + (1 - style) * 10, y - 23 + 4, uiImages[50].getWidth(), 15);
            if (style == 0) {
                graphics.drawImage(uiImages[50], 10 + uiImages[50].getWidth() / 2, y - 23 + 4 - this.leftSlot * 15, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(uiImages[50], style * (240 - uiImages[50].getWidth() - 10) + uiImages[50].getWidth() / 2,
                        y - 23 + 4 - this.rightSlot * 15, Graphics.HCENTER | Graphics.TOP);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(3236999);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(6041088);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(16300105);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        // The four corners are 11 by 8 pieces of uiImages[9]; the image is offset so that each
        // clip shows its own quarter.
        graphics.setClip(x, y, 11, 8);
        graphics.drawImage(uiImages[9], x, y, 0);
        graphics.setClip(x, y + height - 8, 11, 8);
        graphics.drawImage(uiImages[9], x, y + height - 16, 0);
        graphics.setClip(x + width - 11, y, 11, 8);
        graphics.drawImage(uiImages[9], x + width - 22, y, 0);
        graphics.setClip(x + width - 11, y + height - 8, 11, 8);
        graphics.drawImage(uiImages[9], x + width - 22, y + height - 16, 0);
    }

    /**
     * Mode 10, after the last dialog row: four closing steps with both portraits still drawn,
     * where effect strip 4 shows on the first two. Then ten frames slide the portraits off the
     * sides, one more frame passes, and the dialog state is reset before mode 1. Example of the
     * slide: at cursor -9 the left portrait is at x (-10 + 4) * 11 = -66 and the right one at 240
     * - 44 = 196; at cursor 0 they reach -110 and 240.
     */
    private void updateItemEffect() {
        drawDialogHeader();
        graphics.setClip(0, 0, 240, 320);
        if (charPosition < 4) {
            charPosition++;
            if (this.leftSlot >= 0) {
                graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], 0, 133, 0);
            }
            if (this.rightSlot >= 0) {
                graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
            }
            drawWindow(240 / ((2 - charPosition / 3) * 3), 290 - 5 * (2 - charPosition / 3), 240 * (2 - charPosition / 3) / 3, 10 * (2 - charPosition / 3), 2 + charPosition / 3);
            return;
        }
        if (this.cursor < 0) {
            this.cursor++;
            if (this.leftSlot >= 0) {
                graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], (-10 - this.cursor / 2) * 11, 133, 0);
            }
            if (this.rightSlot >= 0) {
                graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 240 + this.cursor / 2 * 11, 133, 0);
                return;
            }
        } else {
            if (this.cursor == 0) {
                this.cursor++;
                return;
            }
            charPosition = -2;
            dialogIndex = 0;
            this.leftSlot = -1;
            this.rightSlot = -1;
            this.effectType = -1;
            this.cursor = -20;
            this.effectTimer = 0;
            GameScreen.setMode((byte) 1);
        }
    }

    // Dialog code: speaker * 1000 + side * 100 + pose * 10 + effect
    private void drawEffectScene() {
        // One step of the dialog state machine per frame. effectType 0/1 clear the current
        // left/right speaker, and 2/3 slide the new speaker in on that side and play its effect.
        // -1/-2 play an effect for a speaker already shown, and -3 shows the text. cursor,
        // charPosition and effectTimer are per-phase frame counters. Example: code 3215 uses
        // headImages[GameTables.speakerHeads[3]], overlay subImages[3][0] and effectFrames[4].
        drawDialogHeader();
        // Parsed from row dialogIndex on every frame, so a row whose first string is not a decimal
        // number throws here.
        int code = Integer.parseInt(dialogLines[dialogIndex][0]);
        graphics.setClip(0, 0, 240, 320);
        // Phase 0 removes the left speaker so that a new one can take that side. The right
        // portrait stays in place, and the left one gets a two-frame flash if the last row had
        // text, then slides out over ten frames, after which phase 2 slides the new speaker in.
        if (this.effectType == 0) {
            if (this.rightSlot >= 0) {
                graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
                if (this.rightItemIndex > 0) {
                    graphics.drawRegion(this.subImages[this.rightSlot][this.rightItemIndex - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 137, 146, 0);
                }
            }
            if (this.leftSlot >= 0) {
                if (charPosition < 2 && this.dialogLength > 1) {
                    charPosition++;
                    graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], 0, 133, 0);
                    if (this.leftItemIndex > 0) {
                        graphics.drawImage(this.subImages[this.leftSlot][this.leftItemIndex - 1], 7, 146, 0);
                    }
                    drawWindow(0, 0, 0, 0, 2 + charPosition / 2);
                    return;
                }
                if (this.cursor < 0) {
                    this.cursor++;
                    if (this.leftSlot >= 0) {
                        graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], (-10 - this.cursor / 2) * 11, 133, 0);
                    }
                    if (this.leftItemIndex > 0) {
                        graphics.drawImage(this.subImages[this.leftSlot][this.leftItemIndex - 1], 7 + (-10 - this.cursor / 2) * 11, 146, 0);
                    }
                    if (this.cursor == 0) {
                        this.leftSlot = -1;
                        this.effectType = 2;
                        this.cursor = -10;
                    }
                }
                return;
            }
            // With nobody on the left, only the two-frame window step runs before phase 2.
            if (this.rightSlot >= 0) {
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor < 2 && this.dialogLength > 1) {
                    this.cursor++;
                    drawWindow(0, 0, 0, 0, 2 + this.cursor / 2);
                    if (this.cursor == 2) {
                        this.leftSlot = -1;
                        this.effectType = 2;
                        this.cursor = -10;
                    }
                }
                return;
            }
            // No speaker on either side: straight to phase 2.
            this.leftSlot = -1;
            this.effectType = 2;
            this.cursor = -10;
            return;
        }
        // Phase 1 mirrors phase 0 on the right. The slide-out moves the mirrored portrait to x 240
        // + cursor * 110 / 10, so cursor -9 gives 141 and 0 gives 240.
        if (this.effectType == 1) {
            if (this.leftSlot >= 0) {
                graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], 0, 133, 0);
                if (this.leftItemIndex > 0) {
                    graphics.drawImage(this.subImages[this.leftSlot][this.leftItemIndex - 1], 7, 146, 0);
                }
            }
            if (this.rightSlot >= 0) {
                if (charPosition < 2 && this.dialogLength > 1) {
                    charPosition++;
                    graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
                    if (this.rightItemIndex > 0) {
                        graphics.drawRegion(this.subImages[this.rightSlot][this.rightItemIndex - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 137, 146, 0);
                    }
                    drawWindow(0, 0, 0, 0, 2 + charPosition / 2);
                    return;
                }
                if (this.cursor < 0) {
                    this.cursor++;
                    graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 240 + this.cursor * 110 / 10, 133, 0);
                    if (this.rightItemIndex > 0) {
                        graphics.drawRegion(this.subImages[this.rightSlot][this.rightItemIndex - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 240 + this.cursor * 110 / 10 + 7, 146, 0);
                    }
                    if (this.cursor == 0) {
                        this.rightSlot = -1;
                        this.effectType = 3;
                        this.cursor = -10;
                    }
                }
                return;
            }
            if (this.leftSlot >= 0) {
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor < 2 && this.dialogLength > 1) {
                    this.cursor++;
                    drawWindow(0, 0, 0, 0, 2 + this.cursor / 2);
                    if (this.cursor == 2) {
                        this.rightSlot = -1;
                        this.effectType = 3;
                        this.cursor = -10;
                    }
                }
                return;
            }
            this.rightSlot = -1;
            this.effectType = 3;
            this.cursor = -10;
            return;
        }
        // Phase 2 slides the new speaker in from the left over ten frames at x = cursor * 110 /
        // 10, from -99 at cursor -9 to 0 at 0. It then waits 12 frames, plays the effect strip and
        // opens the text window, and it acts only while the left side is empty.
        if (this.effectType == 2) {
            if (this.rightSlot >= 0) {
                graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
                if (this.rightItemIndex > 0) {
                    graphics.drawRegion(this.subImages[this.rightSlot][this.rightItemIndex - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 137, 146, 0);
                }
            }
            if (this.cursor >= 0) {
                graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[code / 1000]], 0, 133, 0);
                if (code % 100 / 10 > 0) {
                    graphics.drawImage(this.subImages[code / 1000][code % 100 / 10 - 1], 7, 146, 0);
                }
            }
            if (this.leftSlot < 0) {
                if (this.cursor < 0) {
                    this.cursor++;
                    graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[code / 1000]], this.cursor * 110 / 10, 133, 0);
                    if (code % 100 / 10 > 0) {
                        graphics.drawImage(this.subImages[code / 1000][code % 100 / 10 - 1], 7 + this.cursor * 110 / 10, 146, 0);
                        return;
                    }
                } else {
                    if (this.effectTimer < 12) {
                        this.effectTimer++;
                        return;
                    }
                    // An effect with n frames runs for (2n - 1) * 10 frames, playing forward then
                    // back at ten frames per step. Example with n = 4: (effectTimer - 12) / 10
                    // runs 0..6, giving frames 0, 1, 2, 3, 2, 1, 0.
                    if (code % 10 > 0 && this.effectTimer < 12 + (this.effectFrames[code % 10 - 1].getWidth() / 25 * 2 - 1) * 10) {
                        graphics.setClip(70, 133, 25, 31);
                        int frame = Math.abs(Math.abs(this.effectFrames[code % 10 - 1].getWidth() / 25 - 1 - (this.effectTimer - 12) / 10)
                                - (this.effectFrames[code % 10 - 1].getWidth() / 25 - 1));
                        this.effectTimer++;
                        graphics.drawImage(this.effectFrames[code % 10 - 1], 70 - 25 * frame, 133, 0);
                        // A row without text hands over to phase -3 as soon as the effect ends;
                        // with text, the two-frame window step below does it.
                        if (this.effectTimer == 12 + (this.effectFrames[code % 10 - 1].getWidth() / 25 * 2 - 1) * 10 && dialogLines[dialogIndex].length <= 1) {
                            charPosition = 0;
                            this.leftSlot = (byte) (code / 1000);
                            this.leftItemIndex = (byte) (code % 100 / 10);
                            this.effectType = -3;
                            return;
                        }
                    } else if (this.cursor < 2 && dialogLines[dialogIndex].length > 1) {
                        this.cursor++;
                        drawWindow(0, 0, 0, 0, 3 - this.cursor / 2);
                        if (this.cursor == 2) {
                            charPosition = 0;
                            this.leftSlot = (byte) (code / 1000);
                            this.leftItemIndex = (byte) (code % 100 / 10);
                            this.effectType = -3;
                        }
                    }
                }
                return;
            }
        }
        // Phase 3 mirrors phase 2 on the right. The slide-in x is 130 - cursor * 110 / 10, from
        // 229 at cursor -9 to 130 at 0, and the effect clip sits at x 150.
        if (this.effectType == 3) {
            if (this.leftSlot >= 0) {
                graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], 0, 133, 0);
                if (this.leftItemIndex > 0) {
                    graphics.drawImage(this.subImages[this.leftSlot][this.leftItemIndex - 1], 7, 146, 0);
                }
            }
            if (this.cursor >= 0) {
                graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[code / 1000]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
                if (code % 100 / 10 > 0) {
                    graphics.drawRegion(this.subImages[code / 1000][code % 100 / 10 - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 137, 146, 0);
                }
            }
            if (this.rightSlot < 0) {
                if (this.cursor < 0) {
                    this.cursor++;
                    graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[code / 1000]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130 - this.cursor * 110 / 10, 133, 0);
                    if (code % 100 / 10 > 0) {
                        graphics.drawRegion(this.subImages[code / 1000][code % 100 / 10 - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR,
                                130 - this.cursor * 110 / 10 + 7, 146, 0);
                        return;
                    }
                } else {
                    if (this.effectTimer < 12) {
                        this.effectTimer++;
                        return;
                    }
                    if (code % 10 > 0 && this.effectTimer < 12 + (this.effectFrames[code % 10 - 1].getWidth() / 25 * 2 - 1) * 10) {
                        int frame = Math.abs(Math.abs(this.effectFrames[code % 10 - 1].getWidth() / 25 - 1 - (this.effectTimer - 12) / 10)
                                - (this.effectFrames[code % 10 - 1].getWidth() / 25 - 1));
                        this.effectTimer++;
                        graphics.setClip(150, 133, 25, 31);
                        if (code % 10 - 1 == 2) {
                            graphics.setClip(215, 133, 25, 31);
                            graphics.drawImage(this.effectFrames[2], 215 - 25 * frame, 133, 0);
                        } else {
                            // Right-side art is drawn mirrored, which reverses
                            // the frame order in the strip. 3 - frame picks from the mirrored end,
                            // which lines up with a four-frame, 100-pixel strip. Effect index 2 is
                            // drawn unmirrored at the right screen edge instead.
                            graphics.drawRegion(this.effectFrames[code % 10 - 1], 0, 0, this.effectFrames[code % 10 - 1].getWidth(),
                                    this.effectFrames[code % 10 - 1].getHeight(), Sprite.TRANS_MIRROR, 150 - 25 * (3 - frame), 133, 0);
                        }
                        if (this.effectTimer == 12 + (this.effectFrames[code % 10 - 1].getWidth() / 25 * 2 - 1) * 10 && dialogLines[dialogIndex].length <= 1) {
                            charPosition = 0;
                            this.rightSlot = (byte) (code / 1000);
                            this.rightItemIndex = (byte) (code % 100 / 10);
                            this.effectType = -3;
                            return;
                        }
                    } else if (this.cursor < 2 && dialogLines[dialogIndex].length > 1) {
                        this.cursor++;
                        drawWindow(0, 0, 0, 0, 3 - this.cursor / 2);
                        if (this.cursor == 2) {
                            charPosition = 0;
                            this.rightSlot = (byte) (code / 1000);
                            this.rightItemIndex = (byte) (code % 100 / 10);
                            this.effectType = -3;
                        }
                    }
                }
            }
            return;
        }
        // Phase -3 and the in-place effects -1 and -2 start here, with both current speakers drawn
        // where they stand.
        graphics.setClip(0, 0, 240, 320);
        if (this.leftSlot >= 0) {
            graphics.drawImage(GameScreen.headImages[GameTables.speakerHeads[this.leftSlot]], 0, 133, 0);
            if (this.leftItemIndex > 0) {
                graphics.drawImage(this.subImages[this.leftSlot][this.leftItemIndex - 1], 7, 146, 0);
            }
        }
        if (this.rightSlot >= 0) {
            graphics.drawRegion(GameScreen.headImages[GameTables.speakerHeads[this.rightSlot]], 0, 0, 110, 140, Sprite.TRANS_MIRROR, 130, 133, 0);
            if (this.rightItemIndex > 0) {
                graphics.drawRegion(this.subImages[this.rightSlot][this.rightItemIndex - 1], 0, 0, 94, 63, Sprite.TRANS_MIRROR, 137, 146, 0);
            }
        }
        // An in-place effect first runs the window countdown from cursor, cut to two frames when
        // the last row had text. It then plays the strip with no 12-frame wait, opens the window,
        // and finally falls into phase -3.
        if ((this.effectType == -1 || this.effectType == -2) && code % 10 > 0) {
            if (this.cursor < 0) {
                if (this.cursor < -2 && this.dialogLength > 1) {
                    this.cursor = -2;
                }
                this.cursor++;
                // With integer division, 2 - cursor / 2 is 2 only for cursor -1 and 0, so strip 4
                // flashes on the last two frames; cursor -9 gives style 6, which draws nothing.
                drawWindow(0, 0, 0, 0, 2 - this.cursor / 2);
                return;
            }
            if (code % 10 > 0 && this.effectTimer < (this.effectFrames[code % 10 - 1].getWidth() / 25 * 2 - 1) * 10) {
                int frame = Math.abs(Math.abs(this.effectFrames[code % 10 - 1].getWidth() / 25 - 1 - this.effectTimer / 10)
                        - (this.effectFrames[code % 10 - 1].getWidth() / 25 - 1));
                this.effectTimer++;
                if (this.effectType == -1) {
                    graphics.setClip(70, 133, 25, 31);
                    graphics.drawImage(this.effectFrames[code % 10 - 1], 70 - 25 * frame, 133, 0);
                    return;
                }
                if (this.effectType == -2) {
                    graphics.setClip(150, 133, 25, 31);
                    if (code % 10 - 1 == 2) {
                        graphics.setClip(215, 133, 25, 31);
                        graphics.drawImage(this.effectFrames[2], 215 - 25 * frame, 133, 0);
                        return;
                    }
                    graphics.drawRegion(this.effectFrames[code % 10 - 1], 0, 0, this.effectFrames[code % 10 - 1].getWidth(),
                            this.effectFrames[code % 10 - 1].getHeight(), Sprite.TRANS_MIRROR, 150 - 25 * (3 - frame), 133, 0);
                }
                return;
            }
            if (this.cursor < 2 && dialogLines[dialogIndex].length > 1) {
                this.cursor++;
                drawWindow(0, 0, 0, 0, 3 - this.cursor / 2);
                return;
            }
            this.effectType = -3;
        }
        // A row without text waits about 40 frames, flashes once, and then moves to the next row
        // by itself, as handleDialogKey does, but with charPosition -2 for two idle frames.
        if (dialogLines[dialogIndex].length < 2) {
            if (this.cursor++ < 40) {
                return;
            }
            if (this.cursor++ < 42) {
                drawWindow(0, 0, 0, 0, 2);
                return;
            }
            drawWindow(240 / (3 + 3 * (this.cursor / 3)), 290 - 5 * (1 + this.cursor / 3), 240 * (1 + this.cursor / 3) / 3, 10 * (1 + this.cursor / 3), 2);
            dialogIndex++;
            if (dialogIndex >= dialogLines.length) {
                charPosition = 0;
                this.cursor = -10;
                GameScreen.setMode((byte) 10);
            } else {
                int nextCode = Integer.parseInt(dialogLines[dialogIndex][0]);
                this.dialogLength = (byte) dialogLines[dialogIndex - 1].length;
                if (this.leftSlot == nextCode / 1000) {
                    this.effectType = -1;
                } else if (this.rightSlot == nextCode / 1000) {
                    this.effectType = -2;
                } else {
                    this.effectType = (byte) (nextCode % 1000 / 100);
                }
                this.effectTimer = 0;
                this.cursor = -10;
                charPosition = -2;
            }
            textFinished = false;
            return;
        }
        // Negative values left by the earlier phases are cleared before typing.
        if (charPosition < 0) {
            charPosition = 0;
        }
        // Typewriter text: two lines of charsPerLine characters per page
        if (charPosition == 0 || charPosition % (2 * charsPerLine) != 0 && charPosition < dialogLines[dialogIndex][1].length()) {
            // Advancing pauses when charPosition lands on a multiple of 2 * charsPerLine (a full
            // page) or reaches the text length. The first step lets 0 through, because 0 % anything
            // is 0 and would otherwise stall the first page. handleDialogKey moves past the pause.
            charPosition++;
        }
        if (dialogIndex == -1) {
            dialogIndex = 0;
        }
        // The box style is the side digit, so the name plate sits on the speaker's side.
        drawWindow(0, 320 - (GameTables.charWidth * 2 + 22) - 1, 240, GameTables.charWidth * 2 + 23, code % 1000 / 100);
        graphics.setClip(0, 0, 240, 320);
        // Continue arrow, bobbing over three pixel offsets with the tick.
        graphics.drawImage(uiImages[72], 223, 308 + game.tick / 3 % 3, 0);
        graphics.setFont(GameCanvas.font);
        graphics.setColor(16777215);
        // The page starts at (charPosition - 1) / (2 * charsPerLine) * (2 * charsPerLine).
        // Example with charsPerLine 18: charPosition 25 shows all 18 characters of the first
        // line and 7 on the second. charPosition 40 starts the next page at index 36 and shows 4
        // characters.
        if ((charPosition - 1) % (2 * charsPerLine) < charsPerLine) {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charPosition - 1) / (2 * charsPerLine) * (2 * charsPerLine), (charPosition - 1) % (2 * charsPerLine) + 1, textOffsetX, textOffsetY, 0);
        } else {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charPosition - 1) / (2 * charsPerLine) * (2 * charsPerLine), charsPerLine, textOffsetX, textOffsetY, 0);
        }
        if ((charPosition - 1) % (2 * charsPerLine) >= charsPerLine) {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charPosition - 1) / (2 * charsPerLine) * (2 * charsPerLine) + charsPerLine, (charPosition - 1) % (2 * charsPerLine) + 1 - charsPerLine, textOffsetX, textOffsetY + GameTables.charWidth + 3, 0);
        }
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // textFinished marks a pause, at a page boundary or at the end of the text, which is when
        // handleDialogKey will act.
        if (charPosition % (2 * charsPerLine) != 0 && charPosition != dialogLines[dialogIndex][1].length()) {
            textFinished = false;
            return;
        }
        textFinished = true;
    }

    /**
     * Mode 3: each row of dialogLines is a block of lines centred around y 160 on black. It fades
     * in while charPosition climbs to 14, holds until a key sets fadingOut, fades out while
     * charPosition falls to 0, and then moves to the next row. After the last row it resets and
     * returns to mode 1.
     */
    private void drawEndingScroll() {
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        if (!this.fadingOut) {
            if (charPosition < 14) {
                charPosition++;
                this.fadeColor += 986895;
            }
            graphics.setColor(this.fadeColor);
            graphics.setFont(GameCanvas.font);
            // The block top is 160 - charWidth / 2 - (charWidth + 2) / 2 * (n - 1), with lines
            // charWidth + 2 apart. Example with charWidth 12 and three lines: 140, 154 and 168.
            for (int line = 0; line < dialogLines[this.creditIndex].length; line++) {
                graphics.drawString(dialogLines[this.creditIndex][line], 120, 160 - GameTables.charWidth / 2 - (GameTables.charWidth + 2) / 2 * (dialogLines[this.creditIndex].length - 1) + line * (GameTables.charWidth + 2),
                        Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        if (charPosition > 0) {
            charPosition--;
            this.fadeColor -= 986895;
            graphics.setColor(this.fadeColor);
            graphics.setFont(GameCanvas.font);
            for (int line = 0; line < dialogLines[this.creditIndex].length; line++) {
                graphics.drawString(dialogLines[this.creditIndex][line], 120, 160 - GameTables.charWidth / 2 - (GameTables.charWidth + 2) / 2 * (dialogLines[this.creditIndex].length - 1) + line * (GameTables.charWidth + 2),
                        Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        this.fadingOut = false;
        this.creditIndex++;
        if (this.creditIndex >= dialogLines.length) {
            this.fadeColor = -16777216;
            this.creditIndex = 0;
            charPosition = -2;
            GameScreen.setMode((byte) 1);
        }
    }

    /**
     * Mode 9: works as drawEndingScroll, but over dialogBackground at y 60 and with outlined text
     * whose second colour, fadeOffset, fades along with the first. Both the fade-in and the
     * fade-out place the block around y 150; the second writes it as 160 - 10.
     */
    private void drawEndingScrollWithImage() {
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawImage(this.dialogBackground, 0, 60, 0);
        if (!this.fadingOut) {
            if (charPosition < 14) {
                charPosition++;
                this.fadeColor += 986895;
                this.fadeOffset += 263172;
            }
            graphics.setColor(this.fadeColor);
            graphics.setFont(GameCanvas.font);
            for (int line = 0; line < dialogLines[this.creditIndex].length; line++) {
                GameScreen.drawOutlinedText(dialogLines[this.creditIndex][line], this.fadeOffset, this.fadeColor, 120, 150 - GameTables.charWidth / 2 - (GameTables.charWidth + 2) / 2 * (dialogLines[this.creditIndex].length - 1) + line * (GameTables.charWidth + 2), Graphics.HCENTER | Graphics.TOP,
                        graphics);
            }
            return;
        }
        if (charPosition > 0) {
            charPosition--;
            this.fadeColor -= 986895;
            this.fadeOffset -= 263172;
            graphics.setColor(this.fadeColor);
            graphics.setFont(GameCanvas.font);
            for (int line = 0; line < dialogLines[this.creditIndex].length; line++) {
                GameScreen.drawOutlinedText(dialogLines[this.creditIndex][line], this.fadeOffset, this.fadeColor, 120, 160 - GameTables.charWidth / 2 - 10 - (GameTables.charWidth + 2) / 2 * (dialogLines[this.creditIndex].length - 1) + line * (GameTables.charWidth + 2),
                        Graphics.HCENTER | Graphics.TOP, graphics);
            }
            return;
        }
        this.fadingOut = false;
        this.creditIndex++;
        if (this.creditIndex >= dialogLines.length) {
            this.fadeColor = -16777216;
            this.creditIndex = 0;
            charPosition = -2;
            GameScreen.setMode((byte) 1);
        }
    }

    /**
     * Mode 7, reached after a map change's transition: continues the event script if events
     * remain, and otherwise marks it done, clears it and idles in mode 0. With no script loaded it
     * goes straight to mode 0.
     */
    private void finishIntro() {
        charPosition = -2;
        if (EventManager.events != null) {
            if (EventManager.eventIndex < EventManager.events.length) {
                GameScreen.setMode((byte) 1);
                return;
            }
            EventManager.eventDone = true;
            resetGameState();
        }
        GameScreen.setMode((byte) 0);
    }

    /**
     * Seventeen fixed lines for the credits roll; the two empty strings leave blank lines between
     * groups.
     */
    private void initCreditLines() {
        this.creditLines = new String[17];
        this.creditLines[0] = "麥隆西西亞民主共和國";
        this.creditLines[1] = "簡介：";
        this.creditLines[2] = "位於大陸南部麥隆島";
        this.creditLines[3] = "這裡一年四季氣候如春";
        this.creditLines[4] = "椰影沙柚";
        this.creditLines[5] = "風景怡人";
        this.creditLines[6] = "以火器聞名於大陸";
        this.creditLines[7] = "";
        this.creditLines[8] = "至於火器工藝的來歷";
        this.creditLines[9] = "無人知曉";
        this.creditLines[10] = "只知道......";
        this.creditLines[11] = "麥隆西西亞的國父";
        this.creditLines[12] = "來自天空......";
        this.creditLines[13] = "";
        this.creditLines[14] = "《皇龍騎士團3》";
        this.creditLines[15] = "星河互動娛樂";
        this.creditLines[16] = "2009發行";
    }

    /**
     * Scrolls the lines up 2 pixels per frame from the bottom edge, spaced by the game font's
     * height although they are drawn in the small system font. It reports the end once 320 - 2 *
     * cursor drops below -327, which first happens at cursor 324 with -328.
     */
    private void drawCredits() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < this.creditLines.length; i++) {
            graphics.drawString(this.creditLines[i], 120, 320 - this.cursor * 2 + i * GameCanvas.font.getHeight() + 4, Graphics.HCENTER | Graphics.TOP);
        }
        if (320 - this.cursor * 2 < -327) {
            this.creditsEnded = true;
            return;
        }
        this.creditsEnded = false;
    }

    /**
     * A credits key or tap is ignored until the roll has ended.
     */
    private void handleCreditsKeyPointer(int key) {
        if (key != 0 && this.creditsEnded) {
            // The story is over: as with quitting, a new game starts from the first stage.
            resetGameState();
            resetLists();
            game.transition.startWithMode(this, game.mainMenu, (byte) 3);
        }
    }

    /**
     * Clears the event script, the dialog text and the mission, leaving party, bag and flags as
     * they are; pair it with resetLists for a new game.
     */
    public static void resetGameState() {
        EventManager.eventIndex = 0;
        EventManager.eventDone = false;
        EventManager.dialogs = null;
        EventManager.events = null;
        dialogLines = null;
        GameScreen.mission = null;
    }

    /**
     * Clears the party, the bag and the current list, and resets story scene, stage, scrollOffset
     * and the 400 story flags, with flags set to false and values to -1. inventory and heroes must
     * exist.
     */
    public static void resetLists() {
        playerData.scene = 0;
        GameScreen.stage = 0;
        GameScreen.scrollOffset = 0;
        listItems.removeAllElements();
        inventory.removeAllElements();
        heroes.removeAllElements();
        for (int a = 0; a < 400; a++) {
            FlagTable.flags[a] = false;
            FlagTable.values[a] = -1;
        }
    }

    // Serializes progress, party and inventory into the slot's record
    private static void saveGame(int slot) {
        byte[] data = null;
        // Layout in write order: a 22-byte header (offset, play time as a long, first hero's
        // level, stage, endingFlag, scene, tile coordinate as a short, direction, map id, money as
        // an int, hero count), 53 bytes per hero, a short stack count with 3 bytes per stack, and
        // two trailing bytes. Example: two heroes and three stacks make 22 + 106 + 2 + 9 + 2 = 141
        // bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The slot table used by the save and load screens is filled first. slotTypes holds
            // the level of the first hero.
            PartySlots.slotStatus[slot] = GameScreen.scrollOffset;
            PartySlots.slotTimes[slot] = GameScreen.playTime;
            PartySlots.slotTypes[slot] = heroes.elementAt(0).level;
            out.writeByte(GameScreen.scrollOffset);
            out.writeLong(GameScreen.playTime);
            out.writeByte(PartySlots.slotTypes[slot]);
            out.writeByte(GameScreen.stage);
            out.writeByte(endingFlag);
            out.writeByte(playerData.scene);
            out.writeShort(playerData.tileCoord);
            out.writeByte(playerData.direction);
            // mapId, stage and the story scene go through writeByte, which keeps only the low 8 bits.
            out.writeByte(mapController.mapId);
            out.writeInt(Actor.money);
            out.writeByte(heroes.size());
            for (int a = 0; a < heroes.size(); a++) {
                out.writeByte(heroes.elementAt(a).heroId);
                out.writeByte(heroes.elementAt(a).jobId);
                out.writeByte(heroes.elementAt(a).portraitId);
                out.writeByte(heroes.elementAt(a).elementId);
                out.writeByte(heroes.elementAt(a).rank);
                out.writeByte(heroes.elementAt(a).weaponKind);
                out.writeByte(heroes.elementAt(a).weaponCategory);
                out.writeByte(heroes.elementAt(a).armorCategory);
                out.writeByte(heroes.elementAt(a).accessoryCategory);
                out.writeByte(heroes.elementAt(a).level);
                out.writeShort(heroes.elementAt(a).hp);
                out.writeShort(heroes.elementAt(a).mp);
                out.writeShort(heroes.elementAt(a).sp);
                out.writeShort(heroes.elementAt(a).exp);
                out.writeShort(heroes.elementAt(a).attack);
                out.writeShort(heroes.elementAt(a).defense);
                out.writeShort(heroes.elementAt(a).magicAttack);
                out.writeShort(heroes.elementAt(a).magicDefense);
                out.writeShort(heroes.elementAt(a).agility);
                out.writeShort(heroes.elementAt(a).luck);
                out.writeByte(heroes.elementAt(a).skill1Id);
                out.writeByte(heroes.elementAt(a).skill1Level);
                out.writeByte(heroes.elementAt(a).skill2Id);
                out.writeByte(heroes.elementAt(a).skill2Level);
                out.writeByte(heroes.elementAt(a).skill3Id);
                out.writeByte(heroes.elementAt(a).skill3Level);
                out.writeByte(heroes.elementAt(a).skill4Id);
                out.writeByte(heroes.elementAt(a).skill4Level);
                out.writeByte(heroes.elementAt(a).skill5Id);
                out.writeByte(heroes.elementAt(a).skill5Level);
                out.writeByte(heroes.elementAt(a).skill6Id);
                out.writeByte(heroes.elementAt(a).skill6Level);
                out.writeByte(heroes.elementAt(a).skill7Id);
                out.writeByte(heroes.elementAt(a).skill7Level);
                out.writeByte(heroes.elementAt(a).skillCount);
                out.writeShort(heroes.elementAt(a).equippedWeapon);
                out.writeShort(heroes.elementAt(a).equippedArmor);
                out.writeShort(heroes.elementAt(a).equippedAccessory);
                out.writeShort(heroes.elementAt(a).equippedExtra);
            }
            short count = (short) inventory.size();
            out.writeShort(count);
            for (int a = 0; a < count; a++) {
                SceneLayout item = (SceneLayout) inventory.elementAt(a);
                out.writeShort(item.height);
                out.writeByte(item.rows);
            }
            out.writeByte(cgIndex);
            out.writeByte(scrollIndex);
            data = bytes.toByteArray();
            out.close();
            bytes.close();
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", true);
            // Record ids start at 1, so slot 0 is record 1. setRecord replaces a record that
            // already exists; if the record is missing or the store fails, the exception is
            // printed.
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one unit to the first stack with this id, stopping at 99, or appends a new stack of 1.
     * An empty bag is first replaced by a new Vector. selectedItem is used as scratch and left
     * null.
     */
    private static void addItem(short id) {
        boolean missing = true;
        if (inventory.size() != 0) {
            itemEnum = inventory.elements();
            while (itemEnum.hasMoreElements()) {
                selectedItem = (SceneLayout) itemEnum.nextElement();
                if (id != selectedItem.height) {
                    continue;
                }
                missing = false;
                if (selectedItem.rows < 99) {
                    selectedItem.rows++;
                }
                break;
            }
            if (missing) {
                selectedItem = new SceneLayout();
                selectedItem.height = id;
                selectedItem.rows = 1;
                inventory.addElement(selectedItem);
            }
        } else {
            inventory = new Vector();
            selectedItem = new SceneLayout();
            selectedItem.height = id;
            selectedItem.rows = 1;
            inventory.addElement(selectedItem);
        }
        selectedItem = null;
    }

    /**
     * Works as addItem for amount units, clamping an existing stack at 99. Example: a stack of 95
     * plus 10 becomes 99. A new stack takes amount cast to byte as it is.
     */
    public static void addItems(short id, int amount) {
        boolean missing = true;
        if (inventory.size() != 0) {
            itemEnum = inventory.elements();
            while (itemEnum.hasMoreElements()) {
                selectedItem = (SceneLayout) itemEnum.nextElement();
                if (id != selectedItem.height) {
                    continue;
                }
                missing = false;
                if (selectedItem.rows <= 99 - amount) {
                    selectedItem.rows += amount;
                } else {
                    selectedItem.rows = 99;
                }
                break;
            }
            if (missing) {
                selectedItem = new SceneLayout();
                selectedItem.height = id;
                selectedItem.rows = (byte) amount;
                inventory.addElement(selectedItem);
            }
        } else {
            inventory = new Vector();
            selectedItem = new SceneLayout();
            selectedItem.height = id;
            selectedItem.rows = (byte) amount;
            inventory.addElement(selectedItem);
        }
        selectedItem = null;
    }

    /**
     * Takes one unit from the first stack with this id and drops the stack when it reaches 0; an
     * id that is not in the bag changes nothing.
     */
    public static void removeItem(short id) {
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (id != selectedItem.height) {
                continue;
            }
            selectedItem.rows--;
            if (selectedItem.rows == 0) {
                inventory.removeElement(selectedItem);
            }
            break;
        }
        selectedItem = null;
    }

    /**
     * Takes count units from the first stack that matches both id and cols, dropping the stack at
     * 0 or below; selling calls it with cols 0.
     */
    private static void removeItemStack(short id, int cols, int count) {
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (id != selectedItem.height || cols != selectedItem.cols) {
                continue;
            }
            selectedItem.rows -= count;
            if (selectedItem.rows <= 0) {
                inventory.removeElement(selectedItem);
            }
            break;
        }
        selectedItem = null;
    }

    /**
     * Weapon tab: lists the bag stacks with ids 0..51 in bag order. Each filter empties listItems
     * first and adds the bag's own stack objects.
     */
    private static void filterWeapons() {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (selectedItem.height >= 0 && selectedItem.height <= 51) {
                listItems.addElement(selectedItem);
            }
        }
        selectedItem = null;
    }

    /**
     * Armour tab: ids 52..72.
     */
    private static void filterArmor() {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (selectedItem.height >= 52 && selectedItem.height <= 72) {
                listItems.addElement(selectedItem);
            }
        }
        selectedItem = null;
    }

    /**
     * Accessory tab: ids 73..85.
     */
    private static void filterAccessories() {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (selectedItem.height >= 73 && selectedItem.height <= 85) {
                listItems.addElement(selectedItem);
            }
        }
        selectedItem = null;
    }

    /**
     * Consumable tab: ids 86..95, the same range the equip screen uses for the extra slot.
     */
    private static void filterConsumables() {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (selectedItem.height >= 86 && selectedItem.height <= 95) {
                listItems.addElement(selectedItem);
            }
        }
        selectedItem = null;
    }

    /**
     * Key item tab: ids 96..110; the bag and sell screens open on it.
     */
    public static void filterKeyItems() {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            if (selectedItem.height >= 96 && selectedItem.height <= 110) {
                listItems.addElement(selectedItem);
            }
        }
        selectedItem = null;
    }

    /**
     * Weapons for a hero of category kind: 0 is ids up to 19, 1 is 20..39 and 2 is 40..51. Any
     * other kind gives an empty list, which the equip screen answers with mode -9.
     */
    private static void filterItemsByKind(int kind) {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            switch (kind) {
                case 0:
                    if (selectedItem.height <= 19) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                case 1:
                    if (selectedItem.height >= 20 && selectedItem.height <= 39) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                case 2:
                    if (selectedItem.height >= 40 && selectedItem.height <= 51) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                default:
                    break;
            }
        }
        selectedItem = null;
    }

    /**
     * Armour by category: 3 is ids 52..58, 4 is 59..65 and 5 is 66..72; other kinds list nothing.
     */
    private static void filterArmorKind(int kind) {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            switch (kind) {
                case 3:
                    if (selectedItem.height >= 52 && selectedItem.height <= 58) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                case 4:
                    if (selectedItem.height >= 59 && selectedItem.height <= 65) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                case 5:
                    if (selectedItem.height >= 66 && selectedItem.height <= 72) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                default:
                    break;
            }
        }
        selectedItem = null;
    }

    /**
     * Accessories by category: 6 is ids 73..78 and 7 is 79..85; other kinds list nothing.
     */
    private static void filterAccessoryKind(int kind) {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            switch (kind) {
                case 6:
                    if (selectedItem.height >= 73 && selectedItem.height <= 78) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                case 7:
                    if (selectedItem.height >= 79 && selectedItem.height <= 85) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                default:
                    break;
            }
        }
        selectedItem = null;
    }

    /**
     * Only kind 8 lists anything, ids 86..95.
     */
    private static void filterConsumableKind(int kind) {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        itemEnum = inventory.elements();
        while (itemEnum.hasMoreElements()) {
            selectedItem = (SceneLayout) itemEnum.nextElement();
            switch (kind) {
                case 8:
                    if (selectedItem.height >= 86 && selectedItem.height <= 95) {
                        listItems.addElement(selectedItem);
                    }
                    break;
                default:
                    break;
            }
        }
        selectedItem = null;
    }

    /**
     * Builds the shop stock for tab from GameTables.mapRegions rather than from the bag, with each
     * entry a new stack of one with cols 0. The region follows scrollOffset: 0..6 gives 0, 7..12
     * gives 1, 13..18 gives 2 and above 18 gives 3. Example: scrollOffset 10 gives region 1. A
     * negative scrollOffset keeps region 0.
     */
    private static void filterItemsByHero(int tab) {
        if (listItems == null) {
            listItems = new Vector();
        } else if (!listItems.isEmpty()) {
            listItems.removeAllElements();
        }
        int region = 0;
        if (GameScreen.scrollOffset > 18) {
            region = 3;
        } else if (GameScreen.scrollOffset > 12) {
            region = 2;
        } else if (GameScreen.scrollOffset > 6) {
            region = 1;
        } else if (GameScreen.scrollOffset >= 0) {
            region = 0;
        }
        for (int i = 0; i < GameTables.mapRegions[region][tab].length; i++) {
            selectedItem = new SceneLayout();
            selectedItem.height = GameTables.mapRegions[region][tab][i];
            selectedItem.rows = 1;
            selectedItem.cols = 0;
            listItems.addElement(selectedItem);
        }
        selectedItem = null;
    }

    /**
     * With equip true the item comes off: its bonuses are subtracted and a unit goes back to the
     * bag. With false it goes on: its bonuses are added and a unit leaves the bag. The flag passed
     * to applyItemStats is the opposite of this one.
     */
    private void applyItem(HeadRef hero, SceneLayout item, boolean equip) {
        if (equip) {
            applyItemStats(hero, item, false);
            addItem(item.height);
            return;
        }
        applyItemStats(hero, item, true);
        removeItem(item.height);
    }

    /**
     * Puts item into the slot its id range belongs to: 0..51, 52..72, 73..85 or 86..95. A filled
     * slot first has its old item taken off through a temporary one-unit stack. The slot stores
     * the id as a byte, and ids outside every range change nothing.
     */
    private void equipItem(HeadRef hero, SceneLayout item) {
        if (item.height >= 0 && item.height <= 51) {
            if (hero.equippedWeapon == -1) {
                applyItem(hero, item, false);
            } else if (hero.equippedWeapon != -1) {
                SceneLayout previous = new SceneLayout();
                previous.height = hero.equippedWeapon;
                previous.rows = 1;
                previous.cols = 0;
                applyItem(hero, previous, true);
                applyItem(hero, item, false);
            }
            hero.equippedWeapon = (byte) item.height;
            return;
        }
        if (item.height >= 52 && item.height <= 72) {
            if (hero.equippedArmor == -1) {
                applyItem(hero, item, false);
            } else if (hero.equippedArmor != -1) {
                SceneLayout previous = new SceneLayout();
                previous.height = hero.equippedArmor;
                previous.rows = 1;
                previous.cols = 0;
                applyItem(hero, previous, true);
                applyItem(hero, item, false);
            }
            hero.equippedArmor = (byte) item.height;
            return;
        }
        if (item.height >= 73 && item.height <= 85) {
            if (hero.equippedAccessory == -1) {
                applyItem(hero, item, false);
            } else if (hero.equippedAccessory != -1) {
                SceneLayout previous = new SceneLayout();
                previous.height = hero.equippedAccessory;
                previous.rows = 1;
                previous.cols = 0;
                applyItem(hero, previous, true);
                applyItem(hero, item, false);
            }
            hero.equippedAccessory = (byte) item.height;
            return;
        }
        if (item.height >= 86 && item.height <= 95) {
            if (hero.equippedExtra == -1) {
                applyItem(hero, item, false);
            } else if (hero.equippedExtra != -1) {
                SceneLayout previous = new SceneLayout();
                previous.height = hero.equippedExtra;
                previous.rows = 1;
                previous.cols = 0;
                applyItem(hero, previous, true);
                applyItem(hero, item, false);
            }
            hero.equippedExtra = (byte) item.height;
        }
    }

    /**
     * With equip true, adds the item's nine stat bonuses to the hero and, for types below 3, sets
     * weaponKind and fills skill6Id and skill7Id from the item's skills, counting each positive
     * one in skillCount. With false it undoes those steps, so putting an item on and taking it off
     * restores the nine stats and skillCount.
     */
    private static void applyItemStats(HeadRef stats, SceneLayout item, boolean equip) {
        System.out.println("GameConst.ITEMS[p.ID].m_byte_Type = " + GameTables.units[item.height].type);
        if (equip) {
            if (GameTables.units[item.height].type < 3) {
                stats.weaponKind = GameTables.units[item.height].kind;
                if (GameTables.units[item.height].skill1 > 0) {
                    stats.skill6Id = GameTables.units[item.height].skill1;
                    stats.skillCount++;
                }
                if (GameTables.units[item.height].skill2 > 0) {
                    stats.skill7Id = GameTables.units[item.height].skill2;
                    stats.skillCount++;
                }
            }
            stats.hp += GameTables.units[item.height].hpBonus;
            stats.mp += GameTables.units[item.height].mpBonus;
            stats.sp += GameTables.units[item.height].spBonus;
            stats.attack += GameTables.units[item.height].attackBonus;
            stats.defense += GameTables.units[item.height].defenseBonus;
            stats.magicAttack += GameTables.units[item.height].magicAttackBonus;
            stats.magicDefense += GameTables.units[item.height].magicDefenseBonus;
            stats.agility += GameTables.units[item.height].agilityBonus;
            stats.luck += GameTables.units[item.height].luckBonus;
            return;
        }
        if (GameTables.units[item.height].type < 3) {
            stats.weaponKind = -1;
            stats.skill6Id = -1;
            if (GameTables.units[item.height].skill1 > 0) {
                stats.skillCount--;
            }
            stats.skill7Id = -1;
            if (GameTables.units[item.height].skill2 > 0) {
                stats.skillCount--;
            }
        }
        stats.hp -= GameTables.units[item.height].hpBonus;
        stats.mp -= GameTables.units[item.height].mpBonus;
        stats.sp -= GameTables.units[item.height].spBonus;
        stats.attack -= GameTables.units[item.height].attackBonus;
        stats.defense -= GameTables.units[item.height].defenseBonus;
        stats.magicAttack -= GameTables.units[item.height].magicAttackBonus;
        stats.magicDefense -= GameTables.units[item.height].magicDefenseBonus;
        stats.agility -= GameTables.units[item.height].agilityBonus;
        stats.luck -= GameTables.units[item.height].luckBonus;
    }

    /**
     * Header for the dialog and menu screens: the top strip, backdrop cgImages[cgIndex] from y 47,
     * the bottom strip, and a title plate with a bobbing arrow and row scrollIndex of
     * uiImages[51]. A missing cache is created here with only the current backdrop loaded.
     */
    private static void drawDialogHeader() {
        graphics.setClip(0, 0, 240, 47);
        graphics.drawImage(uiImages[18], 0, 0, 0);
        graphics.setClip(0, 0, 240, 320);
        if (cgImages == null) {
            cgImages = new Image[9];
            cgImages[cgIndex] = GameScreen.loadImage("/dialogCgImg/" + cgIndex + ".png");
        }
        graphics.drawImage(cgImages[cgIndex], 0, 47, 0);
        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(uiImages[18], 0, 226, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(3236999);
        graphics.fillRect(0, 47, 115, 18);
        graphics.setColor(6041088);
        graphics.drawRect(-1, 47, 115, 18);
        graphics.setColor(16300105);
        graphics.drawRect(-1, 48, 115, 16);
        graphics.setColor(2177098);
        graphics.drawRect(-1, 49, 115, 14);
        graphics.drawImage(uiImages[13], 11 + game.tick / 3 % 2, 53, 0);
        graphics.setClip(111, 47, uiImages[14].getWidth(), uiImages[14].getHeight() / 4);
        graphics.drawImage(uiImages[14], 111, 47, 0);
        graphics.setClip(23, 51, 64, 11);
        graphics.drawImage(uiImages[51], 23, 51 - 11 * scrollIndex, 0);
    }

    /**
     * Top and bottom bands of the shop and bag screens, with the left half of the top band framed
     * as a label box.
     */
    public static void drawTopBar() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16300105);
        graphics.fillRect(0, 0, 240, 18);
        graphics.fillRect(0, 302, 240, 18);
        graphics.setColor(3236999);
        graphics.fillRect(0, 0, 120, 18);
        graphics.setColor(16300105);
        graphics.drawRect(-1, 1, 120, 16);
        graphics.drawImage(uiImages[17], 0, 18, 0);
        graphics.setColor(6041088);
        graphics.drawRect(-1, 0, 120, 18);
        graphics.setColor(2177098);
        graphics.drawRect(-1, 2, 120, 14);
        graphics.setClip(110, 0, uiImages[14].getWidth(), uiImages[14].getHeight() / 4);
        graphics.drawImage(uiImages[14], 110, 0, 0);
    }

    /**
     * Bag and shop list: money, tab label and arrows, five tab icons, then a 12-row window from y
     * 59 with icon, name, price (shop modes only), count and, for ids below 52, a kind mark. The
     * highlighted item's name and stat icons go near the bottom. selectedRow is the list row and
     * selectedIndex the tab.
     */
    private void drawStatusPanel() {
        GameScreen.fillTiled(8, 30, 224, 24);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(uiImages[34], 152, 4, 0);
        GameScreen.drawNumberRight(Actor.money, 168, 8, 0, uiImages[0], graphics);
        graphics.setClip(43, 35, uiImages[25].getWidth(), 13);
        // Tab label from row selectedIndex of uiImages[25], at 13 pixels per row.
        graphics.drawImage(uiImages[25], 43, 35 - selectedIndex * 13, 0);
        graphics.setClip(118 + game.tick / 3 % 2, 37, 11, 10);
        graphics.drawImage(uiImages[31], 118 + game.tick / 3 % 2, 37, 0);
        graphics.setClip(213 + game.tick / 3 % 2, 37, 12, 10);
        graphics.drawImage(uiImages[32], 213 + game.tick / 3 % 2, 37, 0);
        int offset = 0;
        for (int tab = 0; tab < 5; tab++) {
            // 0 for the selected tab, 1 for the others
            int inactive = Math.abs(tab - selectedIndex) * 10 / (10 * Math.abs(tab - selectedIndex) - 1);
            graphics.setClip(137 + tab * 14, 36, 14, 14);
            // The selected tab uses column tab + 5 of uiImages[49] and the others use column tab.
            // Example: unselected tab 2 draws the image at 165 - 28 = 137, so column 2 falls in
            // the clip at 165.
            graphics.drawImage(uiImages[49], 137 + tab * 14 - (tab + (1 - inactive) * 5) * 14, 36, 0);
        }
        GameScreen.fillTiled(8, 59, 224, 162);
        graphics.setColor(3236999);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(8, 227, 223, 69);
        int[] frame = new int[2];
        if (!listItems.isEmpty()) {
            graphics.fillRect(8, 59 + (selectedRow - listScroll) * 13, 223, 13);
            graphics.drawImage(uiImages[13], 21 + game.tick / 3 % 2, 62 + (selectedRow - listScroll) * 13, 0);
            SceneLayout item = (SceneLayout) listItems.elementAt(selectedRow);
            frame[0] = item.height;
            GameScreen.toIconFrame(frame);
            graphics.setClip(0, 265, 240, 11);
            graphics.drawImage(uiImages[frame[0] + 34], 120, 265 - frame[1] * 11, Graphics.HCENTER | Graphics.TOP);
            drawStatIcons(item.height, GameScreen.countNonZeroStats(item.height), -14);
        }
        for (int row = 0; row < listItems.size(); row++) {
            SceneLayout item = (SceneLayout) listItems.elementAt(listScroll + row);
            frame[0] = item.height;
            GameScreen.toIconFrame(frame);
            graphics.setClip(38, 59 + row * 13, 13, 13);
            graphics.drawImage(uiImages[59], 38 - GameTables.units[item.height].icon * 13, 59 + row * 13, 0);
            if (item.height < 52) {
                graphics.setClip(211, 59 + row * 13, 14, 11);
                graphics.drawImage(uiImages[83], 211 - GameTables.units[item.height].kind * 14, 59 + row * 13, 0);
            }
            graphics.setClip((240 - uiImages[frame[0]].getWidth()) / 2 - 28, 59 + row * 13 + 1, uiImages[frame[0]].getWidth(), 11);
            graphics.drawImage(uiImages[frame[0]], (240 - uiImages[frame[0]].getWidth()) / 2 - 28, 59 + row * 13 + 1 - frame[1] * 11, 0);
            // The shown price follows the mode: the full price when buying (-10) and price / 4 when
            // selling (-11), matching handleCountKey.
            if (mode == -10) {
                GameScreen.drawNumberRight(GameTables.units[item.height].price, 145, 62 + row * 13, 0, uiImages[0], graphics);
            } else if (mode == -11) {
                GameScreen.drawNumberRight(GameTables.units[item.height].price / 4, 145, 62 + row * 13, 0, uiImages[0], graphics);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(uiImages[64], 185, 63 + row * 13, 0);
            GameScreen.drawNumberRight(item.rows, 198, 62 + row * 13, 0, uiImages[0], graphics);
            // Row 11 is the last of the 12 visible rows.
            if (row == 11) {
                return;
            }
        }
    }
}
