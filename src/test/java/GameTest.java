/*
 * Boots the MIDlet in an emulator host once, then walks it from the logo through a new game, the
 * story, the camp menus, saving and loading, the battle stage and the credits, checking the
 * statics each screen leaves behind. The helpers turn wall-clock time into frames: frames waits on
 * GameCanvas.tick, waitFor polls a condition against a deadline of 40 ms a frame plus slack, and
 * press feeds each key through keyPressed and then lets two frames pass so the loop has drawn the
 * new state before the next step. pixels reads the off-screen buffer under the canvas lock, and
 * count reads stack sizes straight from the inventory.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the MIDlet in MicroEmulator's headless host, as a phone runs it: the game loop runs at its
 * own pace and the keys go through GameCanvas.keyPressed. The game keeps its state in statics, so
 * the steps run in name order, each from where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Captured once by boot; every helper reads tick, buffer, quitRequested and currentScene from
     * this canvas.
     */
    static GameCanvas game;

    /** Items of the first bag tab that the game does not give before stage 1. */
    static final short[] extraItems = {99, 100, 101, 102, 103, 104, 105, 106, 108, 109, 110};

    @BeforeClass
    public static void boot() throws Exception {
        // A second boot in the same JVM would start a second MIDlet over the same statics, so an
        // existing canvas is reused.
        if (game != null) {
            return;
        }
        // The record store is kept in memory, so each run starts with an empty store, which t01
        // relies on when it expects three empty slots. The MIDlet loads through the system class
        // loader, so GameScreen.game read here is the same static the game sets.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameAppBase"});
        // 200 frames gives 200 * 40 + 5000 = 13000 ms for the canvas to appear.
        waitFor("the canvas", () -> GameScreen.game != null, 200);
        game = GameScreen.game;
    }

    static void frames(int n) {
        // Also stops once quitRequested is set, because the loop then stops ticking and the wait
        // would otherwise run to its deadline. Example: at tick 100, frames(2) waits for tick 102
        // or at most 2 * 40 + 5000 = 5080 ms.
        int end = game.tick + n;
        waitFor(n + " frames", () -> game.tick >= end || game.quitRequested, n);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier done, int frames) {
        // The budget is one 40 ms frame per expected frame plus 5 s for a slow host; 40L keeps the
        // product a long.
        long end = System.currentTimeMillis() + frames * 40L + 5000;
        while (!done.getAsBoolean()) {
            // A timeout fails the test with the awaited condition in the message instead of
            // hanging.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            // keyPressed runs on the test thread but locks the canvas, so it never interleaves
            // with a frame's render, and phone key codes such as '8' are mapped to directions
            // exactly as on a device.
            game.keyPressed(key);
            frames(2);
        }
    }

    /** Presses confirm every few frames until the condition holds. */
    static void confirmUntil(String what, BooleanSupplier done, int frames) {
        long end = System.currentTimeMillis() + frames * 40L + 5000;
        // The condition is checked before each press, so no key is sent once it already holds;
        // press waits two frames and two more follow, so confirm goes about every four frames.
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            press(-6);
            frames(2);
        }
    }

    /** Counts the pixels of one colour in a rectangle of the frame last drawn. */
    static int pixels(int x, int y, int w, int h, int rgb) {
        int[] frame = new int[w * h];
        // The game loop renders while holding this same lock, so a half-drawn frame is never read.
        synchronized (game) {
            // With scanlength w the array fills row by row, one int per pixel.
            game.buffer.getRGB(frame, 0, w, x, y, w, h);
        }
        int n = 0;
        for (int p : frame) {
            // The mask drops the alpha byte so only the RGB colour is compared.
            if ((p & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    static HeadRef hero(int i) {
        return MainScene.heroes.elementAt(i);
    }

    static int count(int itemId) {
        for (Object o : MainScene.inventory) {
            // A stack keeps its item id in height and its count in rows; an id with no stack
            // counts 0.
            if (((SceneLayout) o).height == itemId) {
                return ((SceneLayout) o).rows;
            }
        }
        return 0;
    }

    @Test
    public void t01_startShowsLogoThenLoadsTablesAndAsksForSound() {
        // The prompt is ready once the title screen is current and the UI images are loaded.
        waitFor("the sound prompt", () -> game.currentScene == game.mainMenu && GameScreen.uiImages != null, 200);
        assertEquals(9, GameScreen.mode);
        // 111 item records come from /item.bin through loadGameData and 25 skills from
        // Skill.loadSkills.
        assertEquals(111, GameTables.units.length);
        assertEquals(25, Skill.skills.length);
        assertEquals(86, GameScreen.uiImages.length);
        assertNotNull(game.mainMenu.titleImg);
        // record store made as loadRecords says: three empty slots and a fourth record
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, PartySlots.slotStatus[i]);
        }
    }

    @Test
    public void t02_soundPromptThenIntroThenTitleMenu() {
        // Down moves the prompt to entry 1; the right soft key then leaves sound off and moves to
        // mode 10, which -5 passes on to the title menu.
        press(-2);
        assertEquals(1, game.mainMenu.menuIndex);
        press(-7);
        assertFalse(GameScreen.soundEnabled);
        assertEquals(10, GameScreen.mode);
        press(-5);
        assertEquals(3, GameScreen.mode);
    }

    @Test
    public void t03_titleEntriesAndPhoneKeys() {
        game.mainMenu.menuIndex = 0;
        // '8' and '2' are the Canvas codes KEY_NUM8 and KEY_NUM2, which keyPressed turns into down
        // and up. From entry 2, three ups go 1, 0 and then wrap to 5.
        press('8', '8');
        assertEquals(2, game.mainMenu.menuIndex);
        press('2', '2', '2');
        assertEquals("up wraps to the last entry", 5, game.mainMenu.menuIndex);
        // Two downs from 5 wrap to 0 and then reach 1.
        press(-2, -2);
        assertEquals(1, game.mainMenu.menuIndex);
        // '5' maps to the left soft key -6 and opens the slot list.
        press('5');
        assertEquals("entry 1 opens the slot list", 5, GameScreen.mode);
        press(-6);
        assertEquals("an empty slot does nothing", 5, GameScreen.mode);
        assertSame(game.mainMenu, game.currentScene);
        // '#' maps to the right soft key -7 and goes back to the title list.
        press('#');
        assertEquals(3, GameScreen.mode);
        // Down to entry 2, then '*', which also maps to -6.
        press(-2, '*');
        assertEquals("entry 2: sound", 7, GameScreen.mode);
        press(-7, -2, -6);
        assertEquals("entry 3: help text", 4, GameScreen.mode);
        // Counts white pixels in the 232x140 area from 4,95 where the help lines are drawn.
        assertTrue("the help lines show in white", pixels(4, 95, 232, 140, 0xFFFFFF) > 0);
        press(-7, -2, -6);
        assertEquals("entry 4: info image", 6, GameScreen.mode);
        int[] info = new int[1];
        // The first pixel of the info image gives the colour expected over the whole 146x34
        // rectangle at 47,143, 4964 pixels in all.
        game.mainMenu.infoImg.getRGB(info, 0, 1, 0, 0, 1, 1);
        assertEquals("the info image shows", 146 * 34, pixels(47, 143, 146, 34, info[0] & 0xFFFFFF));
        press(-7);
        assertEquals(4, game.mainMenu.menuIndex);
    }

    @Test
    public void t04_pointerTapsSelectThenActivate() {
        // rows of the title list are 18 pixels apart from y 183
        game.pointerPressed(100, 183 + 3 * 18 + 5);
        frames(2);
        assertEquals(3, game.mainMenu.menuIndex);
        // A tap on the row already selected activates it, opening the help text, and the tap at
        // 10,10 then leaves it.
        game.pointerPressed(100, 183 + 3 * 18 + 5);
        frames(2);
        assertEquals(4, GameScreen.mode);
        game.pointerPressed(10, 10);
        frames(2);
        assertEquals(3, GameScreen.mode);
    }

    @Test
    public void t05_newGameBuildsPartyItemsAndFirstStage() {
        // Entry 0 starts a new game, which waits up to 300 frames for the story's events to load.
        game.mainMenu.menuIndex = 0;
        press(-6);
        waitFor("the story", () -> game.currentScene == game.mainScene && EventManager.events != null, 300);
        assertEquals(5, MainScene.heroes.size());
        assertEquals(3, count(96));
        assertEquals(2, count(98));
        assertEquals(1, count(107));
        assertEquals(500, Actor.money);
        assertEquals(18, EventManager.events.length);
        // general 0 has hp 100; the first bonus (hpBonus) of what it wears adds to hp
        assertEquals(100 + GameTables.units[3].hpBonus + GameTables.units[52].hpBonus, hero(0).hp);
        assertEquals(3, hero(0).equippedWeapon);
        assertEquals("the weapon's skills fill the two weapon slots", 3, hero(0).skill6Id);
        assertEquals(10, hero(0).skill7Id);
    }

    @Test
    public void t06_storyRunsEveryActionToTheBattleEvent() {
        // The story first stops at a dialog after loading map 0 with four events already run.
        waitFor("the first dialog", () -> GameScreen.mode == 2, 300);
        assertEquals("the scene switch loaded map 0", 0, MainScene.mapController.mapId);
        assertEquals("and did not restart the events", 4, EventManager.eventIndex);
        // Confirming through dialogs and the centred text runs every action up to the camp menu;
        // each wait allows 2000 frames, about 85 s.
        confirmUntil("the centred text", () -> GameScreen.mode == 4, 2000);
        confirmUntil("the camp menu", () -> GameScreen.mode == -1, 2000);
        assertEquals("scene number raised by action 6", 1, MainScene.playerData.scene);
        assertEquals("camera panned 3 x 8 pixels", 24, Camera.cameraY);
        assertFalse("NPC 1 hidden by action 3", FlagTable.flags[1]);
        assertEquals("action 12 stored the NPC's turn", 1, FlagTable.states[1]);
        assertEquals(4, FlagTable.values[1]);
        assertEquals("general 5 joined", 6, MainScene.heroes.size());
        assertEquals(5, hero(5).heroId);
        assertEquals(1, count(2));
        assertEquals(2, count(86));
        assertTrue(EventManager.eventDone);
    }

    @Test
    public void t07_statusShowsHeroValuesWhereThePreviewDoes() {
        GameScreen.selectedIndex = 0;
        // From camp entry 0, down to entry 1 and confirm opens the status page.
        press(-2, -6);
        assertEquals(-3, GameScreen.mode);
        Actor a = MainScene.currentStatus;
        // Actor copies hero hp into magic, mp into magicDefense, attack into hitRate and luck into
        // luckRate.
        assertEquals(hero(0).hp, a.magic);
        assertEquals(hero(0).mp, a.magicDefense);
        assertEquals(hero(0).attack, a.hitRate);
        assertEquals(hero(0).luck, a.luckRate);
        // Four of hero 0's seven skill slots hold an id of 0 or more.
        assertEquals(4, a.skillCount);
        press(-4);
        assertSame(hero(GameTables.partyIndices[0][1]), MainScene.currentHero);
        // A second right wraps back to hero 0, so chapter 0 lists two heroes.
        press(-4);
        assertSame("right wraps within the chapter's heroes", hero(0), MainScene.currentHero);
        press(-7);
        assertEquals(-1, GameScreen.mode);
    }

    @Test
    public void t08_equipSwapsWeaponBonusesAndSkills() {
        short spBefore = hero(0).sp;
        // Down to entry 2 opens the equipment screen, and confirm lists the bag's weapons of hero
        // 0's category.
        press(-2, -6);
        assertEquals(-4, GameScreen.mode);
        press(-6);
        assertEquals("weapons of category 0 in the bag", -8, GameScreen.mode);
        // Confirm equips the first weapon listed, weapon 2, and returns weapon 3 to the bag.
        press(-6);
        assertEquals(-4, GameScreen.mode);
        assertEquals(2, hero(0).equippedWeapon);
        assertEquals("old weapon back in the bag", 1, count(3));
        assertEquals(0, count(2));
        assertEquals(-1, hero(0).skill6Id);
        // Weapon 2 fills no weapon skill slot, so the count drops from 4 to 2.
        assertEquals(2, hero(0).skillCount);
        // weapon 2's third bonus (spBonus) lands on sp, weapon 3's leaves it
        assertEquals(spBefore - GameTables.units[3].spBonus + GameTables.units[2].spBonus, hero(0).sp);
        // Opening the list again and confirming puts weapon 3 back on, restoring its two skills.
        press(-6, -6);
        assertEquals("re-equipping weapon 3 brings its skills back", 3, hero(0).skill6Id);
        assertEquals(4, hero(0).skillCount);
        press(-1, -1, -6);
        assertEquals("row 2 lists the accessory of category 6", -8, GameScreen.mode);
        // The first accessory listed has item id 74.
        assertEquals(74, ((SceneLayout) MainScene.listItems.elementAt(0)).height);
        // Back, right to the next hero, confirm: an empty weapon list shows mode -9 instead of a
        // list.
        press(-7, -4, -6);
        assertEquals("hero 1 has no weapon of category 1 in the bag", -9, GameScreen.mode);
        press(-6, -7);
        assertEquals(-1, GameScreen.mode);
    }

    @Test
    public void t09_bagTabsAndScrolling() {
        // Eleven extra ids added straight to the bag give tab 0 its 14 rows: the 3 stacks from the
        // new game plus 11.
        for (short id : extraItems) {
            MainScene.addItems(id, 1);
        }
        GameScreen.selectedIndex = 3;
        press(-6);
        assertEquals(-5, GameScreen.mode);
        assertEquals("tab 0: ids 96 to 110", 14, MainScene.listItems.size());
        // Ten downs keep the top row in view; the eleventh moves listScroll to 1.
        for (int i = 0; i < 10; i++) {
            press(-2);
        }
        assertEquals(0, game.mainScene.listScroll);
        press(-2);
        assertEquals("past twelve rows the list scrolls", 1, game.mainScene.listScroll);
        press(-1, -1);
        press(-4);
        assertEquals("tab 1: weapons", 1, MainScene.listItems.size());
        // From tab 1, two lefts wrap past tab 0 to the last tab, 4.
        press(-3, -3);
        assertEquals("tab 4: extras", 1, MainScene.listItems.size());
        press(-7);
        // Removing the extras again keeps the bag counts later tests expect.
        for (short id : extraItems) {
            MainScene.removeItem(id);
        }
    }

    @Test
    public void t10_shopBuysWithinMoneyAndRefusesWhatItCannotPay() {
        GameScreen.selectedIndex = 4;
        press(-6);
        assertEquals(-10, GameScreen.mode);
        // Confirm on the shop list opens the quantity step for item 96.
        press(-6);
        assertEquals(-12, GameScreen.mode);
        int price = GameTables.units[96].price;
        // Three rights and one left leave a quantity of 2, as the money and the stack of 3 + 2 = 5
        // show.
        press(-4, -4, -4, -3);
        press(-6);
        assertEquals(-19, GameScreen.mode);
        assertEquals(500 - 2 * price, Actor.money);
        assertEquals(5, count(96));
        // The bought message returns to the shop list by itself, so the test waits instead of
        // pressing.
        waitFor("the shop list again", () -> GameScreen.mode == -10, 100);
        // Right and up reach item 41, whose price is above the money left, so buying shows mode
        // -18 instead.
        press(-4, -1);
        assertTrue(GameTables.units[41].price > Actor.money);
        press(-6);
        assertEquals("no money", -18, GameScreen.mode);
        waitFor("the shop list again", () -> GameScreen.mode == -10, 100);
        press(-7);
        assertEquals(4, GameScreen.selectedIndex);
    }

    @Test
    public void t11_sellPaysAQuarterAndShrinksTheStack() {
        for (short id : extraItems) {
            MainScene.addItems(id, 1);
        }
        int money = Actor.money;
        GameScreen.selectedIndex = 5;
        press(-6);
        assertEquals(-11, GameScreen.mode);
        // Up from the first row wraps to the last and scrolls the list to its last page.
        press(-1);
        assertEquals("the last row is on the last page", 2, game.mainScene.listScroll);
        SceneLayout last = (SceneLayout) MainScene.listItems.lastElement();
        assertEquals(110, last.height);
        // Confirm opens the count, and two rights cannot raise it past the stack of one.
        press(-6, -4, -4);
        assertEquals("capped by the stack of one", 1, game.mainScene.sellCount);
        press(-6);
        // A sale pays price / 4 with integer division.
        assertEquals(money + GameTables.units[110].price / 4, Actor.money);
        assertEquals("the emptied stack is gone", 0, count(110));
        assertEquals("the shorter list scrolls back", 1, game.mainScene.listScroll);
        waitFor("the sell list again", () -> GameScreen.mode == -11, 100);
        press(-7);
        for (short id : extraItems) {
            MainScene.removeItem(id);
        }
    }

    @Test
    public void t12_saveThenLoadFromTheCampRestoresTheGame() throws Exception {
        java.util.List<Object> before = new java.util.ArrayList<>();
        // Every public field of hero 1 is kept by reflection, so the load can be checked field by
        // field.
        for (java.lang.reflect.Field f : HeadRef.class.getFields()) {
            before.add(f.get(hero(1)));
        }
        int money = Actor.money;
        int stacks = MainScene.inventory.size();
        GameScreen.selectedIndex = 6;
        // Camp entry 6, down twice, confirm: the save slot list.
        press(-6, -2, -2, -6);
        assertEquals(-14, GameScreen.mode);
        press(-6);
        waitFor("the save", () -> GameScreen.mode == -14, 200);
        assertEquals(0, PartySlots.slotStatus[0]);
        assertEquals(hero(0).level, PartySlots.slotTypes[0]);
        // Money and an attack value are changed so the load must bring back the saved ones.
        Actor.money = 1;
        hero(1).attack = 1;
        // Back, up once and confirm opens the load slot list.
        press(-7, -1, -6);
        assertEquals(-15, GameScreen.mode);
        press(-6);
        waitFor("the camp after loading", () -> game.currentScene == game.mainScene && GameScreen.mode == -1, 300);
        assertEquals(money, Actor.money);
        assertEquals(stacks, MainScene.inventory.size());
        assertEquals(6, MainScene.heroes.size());
        for (java.lang.reflect.Field f : HeadRef.class.getFields()) {
            assertEquals(f.getName(), before.remove(0), f.get(hero(1)));
        }
        assertEquals(1, MainScene.playerData.scene);
        // a saved slot whose record was cut short: loading it from the camp goes back to the title
        GameScreen.selectedIndex = 6;
        // Saves again into slot 1, kept as record 2.
        press(-6, -2, -2, -6, -2, -6);
        waitFor("the save to slot 1", () -> GameScreen.mode == -14, 200);
        RecordStore store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", false);
        // Rewrites record 2 with only its first 40 bytes.
        store.setRecord(2, store.getRecord(2), 0, 40);
        store.closeRecordStore();
        // Loading slot 1 from the camp clears the party and returns to the title.
        press(-7, -1, -6, -2, -6);
        waitFor("the title", () -> game.currentScene == game.mainMenu && GameScreen.mode == 3, 300);
        assertEquals(0, MainScene.heroes.size());
        game.mainMenu.menuIndex = 1;
        // Entry 1 opens the slot list; confirm loads slot 0 and the camp returns with six heroes.
        press(-6, -6);
        waitFor("the camp after loading slot 0", () -> game.currentScene == game.mainScene && GameScreen.mode == -1, 300);
        assertEquals(6, MainScene.heroes.size());
    }

    @Test
    public void t13_battleStageShowsUnitsAndConfirmWinsTheStage() {
        GameScreen.selectedIndex = 0;
        // Camp entry 0 starts the stage for chapter 0.
        press(-6);
        waitFor("the stage", () -> game.currentScene == game.stageScene, 300);
        StageScene s = game.stageScene;
        assertEquals(GameTables.partyIndices[0].length, s.savedActors.size());
        // The map of stage 0 leaves four sprites in effects.
        assertEquals(4, GameScreen.effects.length);
        press(-2);
        assertSame(s.savedActors.elementAt(1), s.currentActor);
        // A second down wraps back to unit 0, since chapter 0 has two units.
        press(-2);
        assertSame(s.savedActors.elementAt(0), s.currentActor);
        // Confirm wins the stage, raising scrollOffset and stage and starting the next story on
        // map 1.
        press(-6);
        assertEquals(1, GameScreen.scrollOffset);
        assertEquals(1, GameScreen.stage);
        waitFor("the next stage's story", () -> game.currentScene == game.mainScene && GameScreen.mode == 2, 300);
        assertEquals(1, MainScene.mapController.mapId);
        assertFalse(s.loaded);
    }

    @Test
    public void t14_aStageWithoutBattleLeadsToTheNext() {
        confirmUntil("stage 2", () -> GameScreen.stage == 2, 2000);
        // The eleven extra ids hold eleven items between them again: 11 + 3 = 14.
        assertEquals(14, count(99) + count(100) + count(101) + count(102) + count(103) + count(104) + count(105)
                + count(106) + count(108) + count(109) + count(110) + 3);
    }

    @Test
    public void t15_quitFromTheCampResetsAndReturnsToTheTitle() {
        confirmUntil("the camp menu", () -> GameScreen.mode == -1, 2000);
        GameScreen.selectedIndex = 6;
        // Opens entry 6, moves up once and confirms, which resets the game and returns to the
        // title.
        press(-6, -1, -6);
        waitFor("the title", () -> game.currentScene == game.mainMenu && GameScreen.mode == 3, 300);
        assertEquals(0, MainScene.heroes.size());
        assertEquals(0, GameScreen.stage);
        assertNull(EventManager.events);
    }

    @Test
    public void t16_battleRecordLoadedFromTheTitleResumesInTheStage() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeByte(2);
        out.writeLong(1000);
        out.writeByte(3);
        out.writeByte(2);
        out.writeByte(1);
        out.writeByte(1);
        out.writeShort(50);
        out.writeByte(1);
        out.writeByte(2);
        out.writeInt(777);
        out.writeByte(1);
        out.write(new byte[10]);
        for (int i = 0; i < 10; i++) {
            out.writeShort(50);
        }
        out.write(new byte[15]);
        // The record is written field by field with DataOutputStream in the byte layout the battle
        // loader expects.
        out.write(new byte[] {0, 2, 0, 52, -1, -1, -1, -1});
        out.writeShort(0);
        // 400 flags with only flag 7 set, then 400 shorts holding 0 to 399.
        for (int i = 0; i < 400; i++) {
            out.writeBoolean(i == 7);
        }
        for (int i = 0; i < 400; i++) {
            out.writeShort(i);
        }
        out.writeInt(9);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(2);
        // One unit for each side; side 0 carries a stat block and eight skill bytes, side 1 two
        // shorts, 33 and 44.
        for (int side = 0; side < 2; side++) {
            out.writeByte(side);
            out.writeByte(0);
            out.writeInt(60);
            out.writeByte(side);
            out.writeByte(side);
            out.writeInt(100 + side);
            if (side == 0) {
                out.write(new byte[] {0, 0, 0, 0, 0, 5});
                for (int i = 0; i < 13; i++) {
                    out.writeShort(10 + i);
                }
                out.write(new byte[] {0, 1, 2, 3, 4, 5, 6, 3});
            } else {
                out.writeShort(33);
                out.writeShort(44);
            }
        }
        byte[] record = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", true);
        // Only the first 100 bytes are stored in record 3 at first, so the record is cut short.
        store.setRecord(3, record, 0, 100);
        store.closeRecordStore();
        game.mainMenu.menuIndex = 1;
        press(-6);
        assertEquals("the slot list reads the store again", 2, PartySlots.slotStatus[2]);
        // Down twice to slot 2 and confirm: the short record is refused and the slot list stays
        // up.
        press(-2, -2, -6);
        assertSame("a record cut short is not loaded", game.mainMenu, game.currentScene);
        assertEquals(5, GameScreen.mode);
        store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", false);
        // The full record replaces it, and confirm then loads it into the stage.
        store.setRecord(3, record, 0, record.length);
        store.closeRecordStore();
        press(-6);
        waitFor("the stage", () -> game.currentScene == game.stageScene, 300);
        StageScene s = game.stageScene;
        assertTrue(s.loaded);
        assertEquals(2, s.savedActors.size());
        assertSame(s.savedActors.elementAt(1), s.currentActor);
        // The current unit is the side 1 unit, whose attack is 33.
        assertEquals(33, s.currentActor.attack);
        assertEquals(Actor.SIDE_RIGHT, s.currentActor.side);
        assertEquals(777, Actor.money);
        assertTrue(FlagTable.flags[7]);
        assertEquals(2, MainScene.mapController.mapId);
        // Up wraps to unit 0, which reports level 5.
        press(-1);
        assertEquals(5, s.currentActor.level);
    }

    @Test
    public void t17_lastStageRollsTheCreditsBackToTheTitleWhoseLastEntryEndsTheMidlet() {
        // Confirm wins the stage from stage 2 and plays the last stage's story.
        press(-6);
        waitFor("the last stage", () -> GameScreen.stage == 3 && game.currentScene == game.mainScene, 300);
        confirmUntil("the credits", () -> GameScreen.mode == 8, 2000);
        confirmUntil("the title", () -> game.currentScene == game.mainMenu && GameScreen.mode == 3, 2000);
        assertEquals("a new game starts from the first stage", 0, GameScreen.stage);
        assertNull(EventManager.events);
        // Entry 5 sets quitRequested; the loop then ends and destroyApp drops the canvas.
        game.mainMenu.menuIndex = 5;
        press(-6);
        assertTrue(game.quitRequested);
        waitFor("the MIDlet to be destroyed", () -> game.midlet.canvas == null, 100);
    }
}
