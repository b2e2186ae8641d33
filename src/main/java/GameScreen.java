/*
 * Base class for the game's screens. Subclasses supply setGame, update, render and the key and
 * pointer handlers, while static fields hold the state all screens share: the canvas, the current
 * Graphics, the mode byte, UI and portrait images, and one MIDI Player per sound number. The
 * static drawing helpers paint panels, lists, actor cards, equipment rows and save-slot rows at
 * fixed coordinates on a 240 by 320 area. They pick one cell of a strip image by setting a clip
 * and shifting the image so the wanted cell falls inside it. loadUiImages must have run and
 * graphics must be set before any helper that reads them, and most helpers leave the clip and
 * color changed for the next caller. loadGame reads one save record into MainScene, PartySlots,
 * FlagTable and the stage scene, and playSound closes the previously played player before starting
 * the next.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 遊戲畫面基類
public abstract class GameScreen {
   /**
    * Shared canvas. drawSelectableList, drawActorPanel, drawBottomButtons and drawSlotRows read
    * game.tick or game.stageScene, and loadGame calls game.mainScene.startMap, so this must be
    * non-null before any of them runs.
    */
   public static GameCanvas game;
   /**
    * Target of every helper that takes no Graphics parameter. Those helpers call setClip and
    * setColor on it and do not restore either, so callers must set their own clip before drawing.
    */
   public static Graphics graphics;
   /**
    * Static, so one value is shared by all screens. drawSelectableList treats 5 and 16 specially,
    * and drawActorDetail hides its second stat column when it is -8.
    */
   public static byte mode; //目前畫面
   public byte state; //目前狀態
   public int cursor;
   public static long playTime; //遊戲進行時間
   public Vector items;
   /**
    * screenWidth, screenHeight and centerX are copied once in the static block below. Changing
    * GameCanvas's size fields afterwards does not update them.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static int centerX;
   /**
    * Overwritten by the first byte of a save in loadGame. drawWindow with windowType 1 uses it to
    * choose an 11-pixel row of uiImages[61].
    */
   public static byte scrollOffset;
   public static byte stage;
   public static int selectedIndex;
   public static int pageIndex;
   public static int selectedRow;
   /**
    * Indexed by the file number under /normalUI2. It stays null until loadUiImages runs, and
    * nearly every drawing helper indexes it directly.
    */
   public static Image[] uiImages; //介面圖
   /**
    * Thirty slots filled on demand by loadGame and indexed by portraitId in drawActorPanel and
    * drawActorDetail, so those ids must be below 30.
    */
   public static Image[] headImages; //臉圖
   public static Image[] cachedImages;
   public static byte mainResIndex;
   public static MainMenu beAttackSprite; //被攻擊精靈
   public static MainMenu deathSprite; //死亡精靈
   public static boolean soundEnabled; //音效開關
   public static byte pendingSound;
   public static byte subMode;
   public byte sceneKind;
   public static byte dialogMode;
   public static MapSprite[] effects;
   public static EventManager mission; //事件管理
   /**
    * Read by stopAllSounds as its loop bound. players is sized from it only once, in the static
    * block, so raising it later would index past the array.
    */
   public static int soundChannels; //音效通道數
   /**
    * One slot per sound number: playSound and loadSound index this array by the sound number
    * itself, so a sound number must be below the array length of 12.
    */
   public static Player[] players; //MIDI Player
   /**
    * Index into players of the sound last started by playSound, or -1 when none is held. playSound
    * closes that player before it starts the next one.
    */
   public static int currentSound; //目前音效


   static {
      // The canvas size must already be set when GameScreen is first initialized. These int values
      // are copied here and not re-read later.
      screenWidth = GameCanvas.canvasWidth;
      screenHeight = GameCanvas.canvasHeight;
      // Integer halving: a width of 240 gives 120, and an odd width of 241 also gives 120.
      centerX = GameScreen.screenWidth / 2;
      scrollOffset = 0;
      stage = 0;
      // A fixed size of 30 means every spriteId stored into it by loadGame must be below 30.
      headImages = new Image[30];
      pendingSound = -1;
      mission = null;
      // The channel count and players.length both start at 12.
      soundChannels = 12;
      // The players array keeps this length for the program's life, even if soundChannels is
      // changed later.
      players = new Player[soundChannels];
      currentSound = -1;
   }


   // 設定主程式, 用來控制更新與繪製
   public abstract void setGame(final GameCanvas canvas);

   // 更新
   public abstract void update();

   // 把所有圖片讀到Image陣列
   public static void loadUiImages() {
      // Loads only on the first call, so later calls do nothing. A file that fails to load leaves
      // its slot null while the loop goes on, and any helper that later draws that index gets a
      // null image.
      if (GameScreen.uiImages == null) {
         GameScreen.uiImages = new Image[86];
         for (int index = 0; index < GameScreen.uiImages.length; ++index) {
            try {
               // File name equals array index, so /normalUI2/0.png lands in uiImages[0] and
               // /normalUI2/85.png in uiImages[85].
               GameScreen.uiImages[index] = Image.createImage("/normalUI2/" + index + ".png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }
      }
   }

   // 讀取彈窗精靈
   public static void loadEffectSprites() {
      // Unlike loadUiImages there is no null check, so each call builds new MainMenu objects from
      // the sprite and image resources and replaces the previous pair.
      GameScreen.beAttackSprite = new MainMenu("/eventSpx/beAttack.sprite", "/eventSpx/beAttack.png");
      GameScreen.deathSprite = new MainMenu("/eventSpx/death.sprite", "/eventSpx/death.png");
   }

   // 按鍵事件
   public abstract void onKeyPressed(int keyCode);

   // 觸碰事件
   public abstract void onPointerPressed(int x, int y);

   // 取得網格式清單項目索引
   public static int getGridCellIndex(int pointerX, int pointerY, int x, int y, int width, int height, int count, boolean isVertical) {
      // Splits the rectangle into count equal strips, vertical or horizontal, and returns the
      // first strip containing the point. Strip size uses integer division. With y 100, height 100
      // and count 3, each vertical strip is 33 pixels (100-133, 133-166, 166-199), so pointerY 200
      // matches none.
      for (int index = 0; index < count; ++index) {
         if (isVertical) {
            // Edges are inclusive on both ends, so a point on a shared border goes to the lower
            // index. With height 60 and count 3, pointerY = y+20 hits strips 0 and 1 and returns
            // 0.
            if (pointerX >= x && pointerX <= x + width && pointerY >= y + height / count * index && pointerY <= y + height / count * (index + 1)) {
               return index;
            }
         } else if (pointerX >= x + width / count * index && pointerX <= x + width / count * (index + 1) && pointerY >= y && pointerY <= y + height) {
            return index;
         }
      }
      // Reached when no strip contains the point. This includes count of 0 or less, where the loop
      // never runs and no division takes place.
      return -1;
   }

   // 是否在矩形範圍內
   public static boolean isInRect(int pointerX, int pointerY, int x, int y, int width, int height) {
      // Both edges are inclusive, so the hit area is width+1 by height+1 pixels. With x 10 and
      // width 20, pointerX values 10 through 30 all count.
      if (pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height) {
         return true;
      }
      return false;
   }

   // 繪製
   public abstract void render();

   // 設置模式
   public static void setMode(final byte mode) {
      GameScreen.mode = mode;
   }

   // 創建事件
   public static void createMission(final int missionId) {
      // Each call builds a fresh EventManager for the given id and drops the reference to the
      // previous one.
      GameScreen.mission = new EventManager(missionId);
   }

   // 讀取存檔
   public static boolean loadGame(final int slotIndex) {

      // Returns true only after the record has been parsed up to one of the two return-true
      // points. Parsing writes straight into static fields as it goes, so a false result after the
      // store was read can leave some of them already replaced.
      byte[] recordData = null;
      RecordStore recordStore = null;
      try {
         // Passing false means the store is not created. A missing store raises
         // RecordStoreNotFoundException, a subclass of RecordStoreException, and the method
         // returns false.
         recordStore = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", false);
         System.out.println("rs.length:" + recordStore.getNumRecords());
         // An empty store means no saves exist, so nothing is read. The finally block below still
         // closes the store on this early return.
         if (recordStore.getNumRecords() == 0) {
            return false;
         }
         // RMS record ids start at 1, so save slot 0 is record 1, slot 1 is record 2, and so on.
         recordData = recordStore.getRecord(slotIndex + 1);
      } catch (RecordStoreException ex) {
         return false;
      } finally {
         // Runs on every exit from the try, including both early returns, so the store is closed
         // before parsing begins. A close failure is ignored.
         if (recordStore != null) {
            try {
               recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
         }
      }

      // From here the order of reads is the record layout. Adding, removing or reordering a read
      // shifts every later field and corrupts the rest of the load.
      final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
      final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      // A new player-data object replaces the old one before any field is read, so a parse failure
      // leaves a partly filled object in MainScene.playerData.
      MainScene.playerData = new Camera();

      try {
         GameScreen.scrollOffset = dataInputStream.readByte();
         GameScreen.playTime = dataInputStream.readLong();
         // The slot's type byte is written into slotTypes at slotIndex, which drawSlotRows shows
         // for that row. slotIndex must therefore be a valid index of PartySlots.slotTypes.
         PartySlots.slotTypes[slotIndex] = dataInputStream.readByte();
         GameScreen.stage = dataInputStream.readByte();
         // This byte decides, further down, whether the record stops after the inventory or goes
         // on with flags, map start and actors.
         MainScene.endingFlag = dataInputStream.readByte();

         // 地圖Data
         MainScene.playerData.scene = dataInputStream.readByte();
         System.out.println("m_sMissionID:" + MainScene.playerData.scene);
         MainScene.playerData.tileCoord = dataInputStream.readShort();
         System.out.println("m_sMapItemIndex:" + MainScene.playerData.tileCoord);
         MainScene.playerData.direction = dataInputStream.readByte();
         // Both mapId and tileCoord are stored now but used only on the non-zero endingFlag path,
         // where startMap and centerOn are called.
         MainScene.mapController.mapId = dataInputStream.readByte();

         // 金錢與角色Data
         Actor.money = dataInputStream.readInt();
         // The hero list is replaced, not appended to. The count that follows is a signed byte, so
         // a negative count reads no roles.
         MainScene.heroes = new Vector<HeadRef>();
         // Each role is a fixed 53-byte block: 10 bytes, 10 shorts, 15 bytes (seven id/level pairs
         // plus skillCount) and 4 shorts.
         for (byte roleCount = dataInputStream.readByte(), index = 0; index < roleCount; ++index) {
            final HeadRef role = new HeadRef();
            role.heroId = dataInputStream.readByte();
            role.jobId = dataInputStream.readByte();
            role.portraitId = dataInputStream.readByte();
            role.elementId = dataInputStream.readByte();
            role.rank = dataInputStream.readByte();
            role.weaponKind = dataInputStream.readByte();
            role.weaponCategory = dataInputStream.readByte();
            role.armorCategory = dataInputStream.readByte();
            role.accessoryCategory = dataInputStream.readByte();
            role.level = dataInputStream.readByte();
            role.hp = dataInputStream.readShort();
            role.mp = dataInputStream.readShort();
            role.sp = dataInputStream.readShort();
            role.exp = dataInputStream.readShort();
            role.attack = dataInputStream.readShort();
            role.defense = dataInputStream.readShort();
            role.magicAttack = dataInputStream.readShort();
            role.magicDefense = dataInputStream.readShort();
            role.agility = dataInputStream.readShort();
            role.luck = dataInputStream.readShort();
            role.skill1Id = dataInputStream.readByte();
            role.skill1Level = dataInputStream.readByte();
            role.skill2Id = dataInputStream.readByte();
            role.skill2Level = dataInputStream.readByte();
            role.skill3Id = dataInputStream.readByte();
            role.skill3Level = dataInputStream.readByte();
            role.skill4Id = dataInputStream.readByte();
            role.skill4Level = dataInputStream.readByte();
            role.skill5Id = dataInputStream.readByte();
            role.skill5Level = dataInputStream.readByte();
            role.skill6Id = dataInputStream.readByte();
            role.skill6Level = dataInputStream.readByte();
            role.skill7Id = dataInputStream.readByte();
            role.skill7Level = dataInputStream.readByte();
            role.skillCount = dataInputStream.readByte();
            // The four equipment fields index GameTables.units. drawActorPanel and drawStatDetail
            // treat a negative value as an empty slot.
            role.equippedWeapon = dataInputStream.readShort();
            role.equippedArmor = dataInputStream.readShort();
            role.equippedAccessory = dataInputStream.readShort();
            role.equippedExtra = dataInputStream.readShort();
            MainScene.heroes.addElement(role);
         }

         // 道具Item
         final short layoutCount = dataInputStream.readShort();
         if (MainScene.inventory == null) {
            MainScene.inventory = new Vector<SceneLayout>();
         }
         for (short index = 0; index < layoutCount; ++index) {
            final SceneLayout objectInfo = new SceneLayout();
            objectInfo.height = dataInputStream.readShort();
            objectInfo.rows = dataInputStream.readByte();
            MainScene.inventory.addElement(objectInfo);
         }

         // With endingFlag 0 the record ends after two more bytes. Flags, counters, map start,
         // stage scene fields and actors are then skipped, and the method returns true without
         // calling startMap.
         if (MainScene.endingFlag == 0) {
            MainScene.cgIndex = dataInputStream.readByte();
            MainScene.scrollIndex = dataInputStream.readByte();
            return true;
         }

         // One boolean byte per flag and two bytes per counter. The record must hold exactly as
         // many of each as the arrays are long.
         for (int index = 0; index < FlagTable.flags.length; ++index) {
            FlagTable.flags[index] = dataInputStream.readBoolean();
         }
         for (int index = 0; index < FlagTable.counters.length; ++index) {
            FlagTable.counters[index] = dataInputStream.readShort();
         }
         System.out.println("GameScene.s_currentScene.m_sSceneID=" + MainScene.mapController.mapId);
         // The map is started from mapId before centerOn moves the view to tileCoord. Both
         // values come from the map block read above.
         game.mainScene.startMap(MainScene.mapController.mapId);
         MainScene.playerData.centerOn(MainScene.playerData.tileCoord);
         // The stage scene is marked loaded and visible before its fields and actors are read. If
         // a later read throws, these stay set even though the method returns false.
         StageScene.infoVisible = true;
         game.stageScene.loaded = true;
         game.stageScene.savedCount = dataInputStream.readInt();
         StageScene.progressLevel = dataInputStream.readByte();
         game.stageScene.savedIndex = dataInputStream.readByte();

         // Actors are appended to savedActors, which is created only when null, so earlier entries
         // are not cleared here.
         final int actorCount = dataInputStream.readInt();
         if (game.stageScene.savedActors == null) {
            game.stageScene.savedActors = new Vector<Actor>();
         }
         for (int index = 0; index < actorCount; ++index) {
            // Every actor starts with an 8-byte header (kind, group, a 4-byte value, variant,
            // side) followed by a 4-byte uid.
            final byte kindId = dataInputStream.readByte();
            final byte groupId = dataInputStream.readByte();
            final int value = dataInputStream.readInt();
            final byte variantId = dataInputStream.readByte();
            final byte side = dataInputStream.readByte();
            final Actor actor = new Actor(kindId, groupId, value, variantId, side);
            actor.uid = dataInputStream.readInt();
            // Actors on SIDE_RIGHT store only attack and defense, 4 bytes. All others store a
            // 40-byte block: 6 bytes, 13 shorts, 7 skill ids and a skill count.
            if (side != Actor.SIDE_RIGHT) {
               actor.gaugeRow = dataInputStream.readByte();
               actor.portraitId = dataInputStream.readByte();
               actor.spriteId = dataInputStream.readByte();
               actor.groupIndex = dataInputStream.readByte();
               actor.frame = dataInputStream.readByte();
               actor.level = dataInputStream.readByte();
               actor.attack = dataInputStream.readShort();
               actor.defense = dataInputStream.readShort();
               actor.speed = dataInputStream.readShort();
               actor.hp = dataInputStream.readShort();
               actor.magic = dataInputStream.readShort();
               actor.magicDefense = dataInputStream.readShort();
               actor.mobility = dataInputStream.readShort();
               actor.hitRate = dataInputStream.readShort();
               actor.evadeRate = dataInputStream.readShort();
               actor.range = dataInputStream.readShort();
               actor.critRate = dataInputStream.readShort();
               actor.blockRate = dataInputStream.readShort();
               actor.luckRate = dataInputStream.readShort();
               // The array always holds seven ids whatever skillCount says. drawSkillList reads
               // skillIds only for rows below skillCount.
               actor.skillIds = new byte[7];
               for (int skillIndex = 0; skillIndex < actor.skillIds.length; ++skillIndex) {
                  actor.skillIds[skillIndex] = dataInputStream.readByte();
               }
               actor.skillCount = dataInputStream.readByte();
               // Sprite data is cached per spriteId and built only when the slot is empty, so
               // actors sharing a spriteId share one MainMenu.
               if (SpriteSlots.slots[actor.spriteId] == null) {
                  // Ids 11-15, 21-25 and 31-35 reuse the .sprite file of the id five lower but
                  // keep their own .png. For example, spriteId 12 gives (12-1)%10 = 1, which is
                  // below 5, so it loads 7.sprite with 12.png. spriteId 16 gives 5 and loads
                  // 16.sprite.
                  if (actor.spriteId > 5 && actor.spriteId < 36 && (actor.spriteId - 1) % 10 < 5) {
                     SpriteSlots.slots[actor.spriteId] = new MainMenu("/npcSpx/" + (actor.spriteId - 5) + ".sprite", "/npcSpx/" + actor.spriteId + ".png");
                  } else {
                     SpriteSlots.slots[actor.spriteId] = new MainMenu("/npcSpx/" + actor.spriteId + ".sprite", "/npcSpx/" + actor.spriteId + ".png");
                  }
               }
               // The portrait is loaded only when the slot is empty. loadImage returns null on
               // failure, which leaves the slot null and triggers another attempt on the next
               // load.
               if (GameScreen.headImages[actor.spriteId] == null) {
                  System.out.println("\u8b80\u53d6\u4fdd\u5b58\u4e2d\u7684\u8cc7\u6e90,\u5275\u5efa\u4e3b\u89d2\u982d\u50cf");
                  GameScreen.headImages[actor.spriteId] = loadImage("/head/" + actor.spriteId + ".png");
               }
            } else {
               actor.attack = dataInputStream.readShort();
               actor.defense = dataInputStream.readShort();
            }
            game.stageScene.savedActors.addElement(actor);
         }
         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   // 繪製選項清單
   public static void drawSelectableList(final int itemCount, final int iconTileId, final int indentCount, final int visibleItems, final int scrollOffset) {
      // Rows are stacked so the last one ends at the bottom edge. Each row is a quarter of
      // uiImages[14]'s height plus a 1-pixel gap. With that height 64 and itemCount 3, startY =
      // 320-48-3+1 = 270, and the rows start at 270, 287 and 304.
      final int startY = 320 - itemCount * GameScreen.uiImages[14].getHeight() / 4 - itemCount + 1;
      int column = 0;
      for (int index = 0; index < itemCount; ++index) {
         // Evaluates to 0 for the selected row and 1 for every other row. With a distance of 0 it
         // is 0/(-1) = 0, with 1 it is 10/9 = 1, and with 2 it is 20/19 = 1. The parameter
         // scrollOffset hides the static field of the same name inside this method.
         final int notSelected = Math.abs(index - GameScreen.selectedIndex) * 10 / (10 * Math.abs(index - GameScreen.selectedIndex) - 1);
         GameScreen.graphics.setClip(0, 0, 240, 320);
         // Because notSelected is 0 or 1, this picks the second color for the selected row and the
         // first color for all others, without a branch.
         GameScreen.graphics.setColor(3236999 * notSelected + 8663114 * (1 - notSelected));
         // Row width grows by 17 pixels per column step, so rows form a stair that widens toward
         // the middle of the list and narrows after it.
         GameScreen.graphics.fillRect(0, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[iconTileId].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4);
         GameScreen.graphics.setColor(6041088);
         GameScreen.graphics.drawRect(-1, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[iconTileId].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4 - 1);
         GameScreen.graphics.setColor(16300105);
         GameScreen.graphics.drawRect(-1, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 1 + index + scrollOffset, GameScreen.uiImages[iconTileId].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4 - 3);
         GameScreen.graphics.setColor(2177098);
         GameScreen.graphics.drawRect(-1, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 2 + index + scrollOffset, GameScreen.uiImages[iconTileId].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4 - 5);

         // 繪製網格
         if (column <= 2 * (itemCount + 1) / 4 && index < (itemCount + 1) / 2) {
            // A row is drawn greyed with uiImages[48] in mode 5 when Actor.unlockLevel exceeds the
            // current actor's speed, or in mode 16 when the actor's defense is below that row's
            // skill cooldown.
            if ((GameScreen.mode == 5 && Actor.unlockLevel > GameScreen.game.stageScene.currentActor.speed) || (GameScreen.mode == 16 && GameScreen.game.stageScene.currentActor.defense < Skill.skills[GameScreen.game.stageScene.currentActor.skillIds[index]].cooldown)) {
               GameScreen.graphics.setColor(6052956);
               GameScreen.graphics.fillRect(0, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + 3 + scrollOffset, GameScreen.uiImages[12].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4 - 6);
               GameScreen.graphics.setClip(GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[14].getWidth(), GameScreen.uiImages[14].getHeight() / 4);
               GameScreen.graphics.drawImage(GameScreen.uiImages[48], GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, 0);
            } else {
               GameScreen.graphics.setClip(GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[14].getWidth(), GameScreen.uiImages[14].getHeight() / 4);
               // The clip is one quarter of uiImages[14]. Shifting the image up by (1 -
               // notSelected) quarters shows frame 1 for the selected row and frame 0 for the
               // others.
               GameScreen.graphics.drawImage(GameScreen.uiImages[14], GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index - (1 - notSelected) * GameScreen.uiImages[14].getHeight() / 4 + scrollOffset, 0);
            }
            // Stepping back when column reaches the cap makes the middle two rows share the widest
            // column, as in the itemCount 5 trace.
            if (++column == 2 * (itemCount + 1) / 4) {
               --column;
            }
         } else {
            // The same greying test as the first half, except that in mode 5 the last row is never
            // greyed.
            if ((GameScreen.mode == 5 && Actor.unlockLevel > GameScreen.game.stageScene.currentActor.speed && index < itemCount - 1) || (GameScreen.mode == 16 && GameScreen.game.stageScene.currentActor.defense < Skill.skills[GameScreen.game.stageScene.currentActor.skillIds[index]].cooldown)) {
               GameScreen.graphics.setColor(6052956);
               GameScreen.graphics.fillRect(0, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + 3 + scrollOffset, GameScreen.uiImages[12].getWidth() + 10 + 17 * column, GameScreen.uiImages[14].getHeight() / 4 - 6);
               GameScreen.graphics.setClip(GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[14].getWidth(), GameScreen.uiImages[14].getHeight() / 4);
               GameScreen.graphics.drawImage(GameScreen.uiImages[48], GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index - GameScreen.uiImages[48].getHeight() / 2 + scrollOffset, 0);
            } else {
               GameScreen.graphics.setClip(GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index + scrollOffset, GameScreen.uiImages[14].getWidth(), GameScreen.uiImages[14].getHeight() / 4);
               // Rows in the second half show frame 3 of uiImages[14] when selected and frame 2
               // otherwise, offset two quarters below the first-half frames.
               GameScreen.graphics.drawImage(GameScreen.uiImages[14], GameScreen.uiImages[iconTileId].getWidth() + 17 * column, startY + index * GameScreen.uiImages[14].getHeight() / 4 + index - (2 + (1 - notSelected)) * GameScreen.uiImages[14].getHeight() / 4 + scrollOffset, 0);
            }
            // Narrowing one column per row mirrors the widening of the first half.
            --column;
         }
         // The selector uiImages[13] is drawn only on the selected row. It uses the same 3-frame
         // one-pixel jitter as the other cursors in these helpers.
         if (index == GameScreen.selectedIndex) {
            GameScreen.graphics.setClip(0, 0, 240, 320);
            // tick/3 % 2 alternates between 0 and 1 every three frames, which moves the
            // cursor one pixel back and forth.
            GameScreen.graphics.drawImage(GameScreen.uiImages[13], 2 + GameScreen.game.tick / 3 % 2, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 6 + index + scrollOffset, 0);
         }
         // visibleItems is used as the number of equal frames stacked vertically in the icon
         // image. The clip shows one frame of height getHeight()/visibleItems.
         GameScreen.graphics.setClip(10, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 4 + index + scrollOffset, GameScreen.uiImages[iconTileId].getWidth(), GameScreen.uiImages[iconTileId].getHeight() / visibleItems);
         if (GameScreen.mode == 16) {
            // In mode 16 the icon frame is the skill's id, taken from the current actor's skill
            // list, so row order does not have to match frame order.
            final byte id = Skill.skills[GameScreen.game.stageScene.currentActor.skillIds[index]].id;
            GameScreen.graphics.drawImage(GameScreen.uiImages[iconTileId], 10, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 4 + index - id * GameScreen.uiImages[iconTileId].getHeight() / visibleItems + scrollOffset, 0);
         } else {
            // Other modes use frame index+indentCount. For example, indentCount 2 makes row 0 show
            // frame 2.
            GameScreen.graphics.drawImage(GameScreen.uiImages[iconTileId], 10, startY + index * GameScreen.uiImages[14].getHeight() / 4 + 4 + index - (index + indentCount) * GameScreen.uiImages[iconTileId].getHeight() / visibleItems + scrollOffset, 0);
         }
      }
   }

   // 繪製面板
   public static void drawPanel(final int panelX, final int panelY, final int panelWidth, final int panelHeight) {
      // The panel is a filled box with a darker middle band, two edge lines, a double border and
      // four corner pieces cut from uiImages[9].
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.setColor(3236999);
      GameScreen.graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
      GameScreen.graphics.setColor(2177098);
      // The band height is (panelHeight-8)/2 and it is centered vertically. With panelHeight 100
      // the band is 46 pixels starting at panelY+27, and the lines sit at panelY+25 and panelY+75.
      // The band and lines are always 240 wide from panelX, whatever panelWidth is.
      GameScreen.graphics.fillRect(panelX, panelY + (panelHeight - (panelHeight - 8) / 2) / 2, 240, (panelHeight - 8) / 2);
      GameScreen.graphics.setColor(2174001);
      GameScreen.graphics.drawLine(panelX, panelY + (panelHeight - (panelHeight - 8) / 2) / 2 - 2, panelX + 240, panelY + (panelHeight - (panelHeight - 8) / 2) / 2 - 2);
      GameScreen.graphics.drawLine(panelX, panelY + panelHeight / 2 + (panelHeight - 8) / 2 / 2 + 2, panelX + 240, panelY + panelHeight / 2 + (panelHeight - 8) / 2 / 2 + 2);
      GameScreen.graphics.setColor(6041088);
      GameScreen.graphics.drawRect(panelX, panelY, panelWidth, panelHeight);
      GameScreen.graphics.setColor(16300105);
      GameScreen.graphics.drawRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);
      // uiImages[9] holds four corner quadrants in a 2 by 2 grid. Each clip is one quadrant in
      // size. The right and bottom corners draw the image shifted by its full width or height, so
      // its far half lands in the clip.
      GameScreen.graphics.setClip(panelX, panelY, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX, panelY, 0);
      GameScreen.graphics.setClip(panelX + panelWidth - GameScreen.uiImages[9].getWidth() / 2, panelY, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX + panelWidth - GameScreen.uiImages[9].getWidth(), panelY, 0);
      GameScreen.graphics.setClip(panelX, panelY + panelHeight - GameScreen.uiImages[9].getHeight() / 2, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX, panelY + panelHeight - GameScreen.uiImages[9].getHeight(), 0);
      GameScreen.graphics.setClip(panelX + panelWidth - GameScreen.uiImages[9].getWidth() / 2, panelY + panelHeight - GameScreen.uiImages[9].getHeight() / 2, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX + panelWidth - GameScreen.uiImages[9].getWidth(), panelY + panelHeight - GameScreen.uiImages[9].getHeight(), 0);
   }

   public final void drawWindow(final int panelX, final int panelY, final int panelWidth, final int panelHeight, final int windowType, final int offset) {
      // When offset is positive the body is taller by offset, and the band and its two lines move
      // up 4 pixels.
      int inset = 0;
      if (offset > 0) {
         inset = 4;
      }
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.setColor(3236999);
      // offset is added to the fill, the outer borders and the bottom corners, but not to the
      // band, so the extra height appears below the band.
      GameScreen.graphics.fillRect(panelX, panelY, panelWidth, panelHeight + offset);
      GameScreen.graphics.setColor(2177098);
      // The band is panelHeight-54 tall and starts 34 pixels down. With panelHeight 120 and offset
      // 0 it covers panelY+34 to panelY+100.
      GameScreen.graphics.fillRect(panelX, panelY + 34 - inset, 240, panelHeight - 54);
      GameScreen.graphics.setColor(2174001);
      GameScreen.graphics.drawLine(panelX, panelY + 32 - inset, panelX + 240, panelY + 32 - inset);
      GameScreen.graphics.drawLine(panelX, panelY + panelHeight - 19 - inset, panelX + 240, panelY + panelHeight - 19 - inset);
      GameScreen.graphics.setColor(8859971);
      // A 90-pixel title tab at panelY+9. Its label, chosen by windowType, is drawn further down.
      GameScreen.graphics.fillRect(panelX, panelY + 9, 90, 19);
      GameScreen.graphics.setColor(6041088);
      GameScreen.graphics.drawRect(panelX, panelY + 9, 90, 18);
      GameScreen.graphics.drawRect(panelX, panelY, panelWidth, panelHeight + offset);
      GameScreen.graphics.setColor(16300105);
      GameScreen.graphics.drawRect(panelX + 1, panelY + 10, 89, 16);
      GameScreen.graphics.drawRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2 + offset);
      GameScreen.graphics.setColor(4858152);
      GameScreen.graphics.drawLine(panelX + 2, panelY + 11, 90, panelY + 11);
      GameScreen.graphics.drawLine(panelX + 2, panelY + 25, 90, panelY + 25);
      // Shows frame 1 of the four-frame uiImages[14] at the tab's right end, by drawing one
      // quarter height above the clip.
      GameScreen.graphics.setClip(88, panelY + 9, GameScreen.uiImages[14].getWidth(), GameScreen.uiImages[14].getHeight() / 4);
      GameScreen.graphics.drawImage(GameScreen.uiImages[14], 88, panelY + 9 - GameScreen.uiImages[14].getHeight() / 4, 0);
      GameScreen.graphics.setClip(panelX, panelY, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX, panelY, 0);
      GameScreen.graphics.setClip(panelX + panelWidth - GameScreen.uiImages[9].getWidth() / 2, panelY, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX + panelWidth - GameScreen.uiImages[9].getWidth(), panelY, 0);
      GameScreen.graphics.setClip(panelX, panelY + panelHeight - GameScreen.uiImages[9].getHeight() / 2 + offset, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX, panelY + panelHeight - GameScreen.uiImages[9].getHeight() + offset, 0);
      GameScreen.graphics.setClip(panelX + panelWidth - GameScreen.uiImages[9].getWidth() / 2, panelY + panelHeight - GameScreen.uiImages[9].getHeight() / 2 + offset, GameScreen.uiImages[9].getWidth() / 2, GameScreen.uiImages[9].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[9], panelX + panelWidth - GameScreen.uiImages[9].getWidth(), panelY + panelHeight - GameScreen.uiImages[9].getHeight() + offset, 0);
      // This clip is used by windowTypes 2 and 3. Type 1 sets its own clips, and any other
      // windowType draws no label.
      GameScreen.graphics.setClip(panelX + 18, panelY + 12, GameScreen.uiImages[46].getWidth(), 13);
      if (windowType == 1) {
         GameScreen.graphics.setClip(panelX + 18, panelY + 13, GameScreen.uiImages[61].getWidth(), 11);
         // Shows the 11-pixel row of uiImages[61] given by scrollOffset. drawSlotRows picks rows
         // of the same image by a slot's status.
         GameScreen.graphics.drawImage(GameScreen.uiImages[61], panelX + 18, panelY + 13 - GameScreen.scrollOffset * 11, 0);
         GameScreen.graphics.setClip(17, 135, GameScreen.uiImages[46].getWidth(), 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[46], 17, 135, 0);
         GameScreen.graphics.setClip(17, 168, GameScreen.uiImages[46].getWidth(), 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[46], 17, 155, 0);
      } else if (windowType == 2) {
         // uiImages[46] holds 13-pixel rows. Drawing 26 pixels higher shows row 2, and windowType
         // 3 shows row 3 by drawing 39 pixels higher.
         GameScreen.graphics.drawImage(GameScreen.uiImages[46], panelX + 18, panelY + 12 - 26, 0);
      } else if (windowType == 3) {
         GameScreen.graphics.drawImage(GameScreen.uiImages[46], panelX + 18, panelY + 12 - 39, 0);
         GameScreen.graphics.setClip(0, 0, 240, 320);
         GameScreen.graphics.drawImage(GameScreen.uiImages[34], panelX + 18, panelY + 49, 0);
         // windowType 3 also shows the money total, left-aligned at x 37 by drawNumberRight.
         drawNumberRight(Actor.money, 37, panelY + 52, 0, GameScreen.uiImages[0], GameScreen.graphics);
      }
   }

   public final void drawActorPanel(final Actor actorInfo) {
      // Nothing is drawn for a null actor or while StageScene.infoVisible is false.
      if (actorInfo == null || !StageScene.infoVisible) {
         return;
      }
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.setColor(3236999);
      // side works as a 0/1 switch in every coordinate. With side 0 the card sits at (0, 274), and
      // with side 1 it sits at (80, 58).
      GameScreen.graphics.fillRect(actorInfo.side * 80, 320 - 46 * (1 - actorInfo.side) - actorInfo.side * 262, 160, 45);
      GameScreen.graphics.setColor(6041088);
      GameScreen.graphics.drawRect(actorInfo.side * 80, 320 - 46 * (1 - actorInfo.side) - actorInfo.side * 262, 160, 45);
      GameScreen.graphics.setColor(16300105);
      GameScreen.graphics.drawRect(actorInfo.side * 80, 320 - 45 * (1 - actorInfo.side) - actorInfo.side * 261, 160, 43);
      GameScreen.graphics.setClip(240 - 88 * (1 - actorInfo.side) - actorInfo.side * 199, 320 - 46 * (1 - actorInfo.side) - actorInfo.side * 262, GameScreen.uiImages[5].getWidth(), GameScreen.uiImages[5].getHeight() / 2);
      // Side 1 shows the second half of uiImages[5] by shifting it up half its height, and side 0
      // shows the first half.
      GameScreen.graphics.drawImage(GameScreen.uiImages[5], 240 - 88 * (1 - actorInfo.side) - actorInfo.side * 199, 320 - 46 * (1 - actorInfo.side) - actorInfo.side * 262 - actorInfo.side * GameScreen.uiImages[5].getHeight() / 2, 0);
      if (actorInfo.side == Actor.SIDE_LEFT) {
         GameScreen.graphics.setClip(0, 218, 77, 102);
         GameScreen.graphics.drawImage(GameScreen.headImages[actorInfo.portraitId], -GameTables.portraitOffsets[actorInfo.portraitId][0], 216 - GameTables.portraitOffsets[actorInfo.portraitId][1], 0);
      } else if (actorInfo.side == Actor.SIDE_RIGHT) {
         GameScreen.graphics.setClip(163 + GameTables.portraitOffsets[actorInfo.portraitId][0], GameTables.portraitOffsets[actorInfo.portraitId][1], 77, 102);
         // The portrait on this side is drawn flipped horizontally.
         GameScreen.graphics.drawRegion(GameScreen.headImages[actorInfo.portraitId], 0, 0, GameScreen.headImages[actorInfo.portraitId].getWidth(), GameScreen.headImages[actorInfo.portraitId].getHeight(), Sprite.TRANS_MIRROR, 163 + GameTables.portraitOffsets[actorInfo.portraitId][0], GameTables.portraitOffsets[actorInfo.portraitId][1], 0);
      }
      GameScreen.graphics.setClip(80 * (1 - actorInfo.side) + 77 * actorInfo.side, 320 - (1 - actorInfo.side) * 40 - actorInfo.side * 257, GameScreen.uiImages[3 + actorInfo.side].getWidth(), 11);
      // gaugeRow picks an 11-pixel row of uiImages[3] or uiImages[4], depending on side.
      GameScreen.graphics.drawImage(GameScreen.uiImages[3 + actorInfo.side], 80 * (1 - actorInfo.side) + 77 * actorInfo.side, 320 - (1 - actorInfo.side) * 40 - actorInfo.side * 257 - actorInfo.gaugeRow * 11, 0);
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.drawImage(GameScreen.uiImages[1], 240 - 114 * (1 - actorInfo.side) - 110 * actorInfo.side, 320 - 39 * (1 - actorInfo.side) - 255 * actorInfo.side, 0);
      // The level number uses the digit strip uiImages[2], while the stat numbers below use
      // uiImages[0].
      drawNumberRight(actorInfo.level, 240 - 96 * (1 - actorInfo.side) - 92 * actorInfo.side, 320 - 40 * (1 - actorInfo.side) - 256 * actorInfo.side, 0, GameScreen.uiImages[2], GameScreen.graphics);
      // heroIndex is looked up in heroes, so for a left-side actor it must be a valid index
      // there.
      if (actorInfo.side == Actor.SIDE_LEFT && MainScene.heroes.elementAt(actorInfo.heroIndex).equippedWeapon >= 0) {
         GameScreen.graphics.setClip(240 - 79 * (1 - actorInfo.side) - 83 * actorInfo.side, 320 - 42 * (1 - actorInfo.side) - 258 * actorInfo.side, GameScreen.uiImages[7].getWidth() / 4, GameScreen.uiImages[7].getHeight());
         GameScreen.graphics.drawImage(GameScreen.uiImages[7], 240 - 79 * (1 - actorInfo.side) - 83 * actorInfo.side - actorInfo.frame * GameScreen.uiImages[7].getWidth() / 4, 320 - 42 * (1 - actorInfo.side) - 258 * actorInfo.side, 0);
      } else if (actorInfo.side == Actor.SIDE_RIGHT) {
         GameScreen.graphics.setClip(240 - 79 * (1 - actorInfo.side) - 78 * actorInfo.side, 320 - 42 * (1 - actorInfo.side) - 258 * actorInfo.side, GameScreen.uiImages[7].getWidth() / 4, GameScreen.uiImages[7].getHeight());
         GameScreen.graphics.drawImage(GameScreen.uiImages[7], 240 - 79 * (1 - actorInfo.side) - 78 * actorInfo.side - actorInfo.frame * GameScreen.uiImages[7].getWidth() / 4, 320 - 42 * (1 - actorInfo.side) - 258 * actorInfo.side, 0);
      }
      // Side 0 draws three label rows and side 1 draws two, since the count is 3-side.
      for (int row = 0; row < 3 - actorInfo.side; ++row) {
         GameScreen.graphics.setClip(240 - 160 * (1 - actorInfo.side) - 164 * actorInfo.side, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side + row * (8 + actorInfo.side * 3), GameScreen.uiImages[6].getWidth(), GameScreen.uiImages[6].getHeight() / 3);
         GameScreen.graphics.drawImage(GameScreen.uiImages[6], 240 - 160 * (1 - actorInfo.side) - 164 * actorInfo.side, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side + row * (8 + actorInfo.side * 3) - row * 7, 0);
         GameScreen.graphics.setClip(240 - 113 * (1 - actorInfo.side) - 117 * actorInfo.side, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side + row * (8 + actorInfo.side * 3), GameScreen.uiImages[8].getWidth(), GameScreen.uiImages[8].getHeight());
         GameScreen.graphics.drawImage(GameScreen.uiImages[8], 240 - 113 * (1 - actorInfo.side) - 117 * actorInfo.side, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side + row * (8 + actorInfo.side * 3), 0);
      }
      drawNumberLeft(actorInfo.attack, 240 - 115 * (1 - actorInfo.side) - actorInfo.side * 119, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side, 0, GameScreen.uiImages[0], GameScreen.graphics);
      drawNumberRight(actorInfo.magic, 240 - 104 * (1 - actorInfo.side) - actorInfo.side * 108, 320 - 26 * (1 - actorInfo.side) - 240 * actorInfo.side, 0, GameScreen.uiImages[0], GameScreen.graphics);
      drawNumberLeft(actorInfo.defense, 240 - 115 * (1 - actorInfo.side) - actorInfo.side * 119, 320 - 18 * (1 - actorInfo.side) - 229 * actorInfo.side, 0, GameScreen.uiImages[0], GameScreen.graphics);
      drawNumberRight(actorInfo.magicDefense, 240 - 104 * (1 - actorInfo.side) - actorInfo.side * 108, 320 - 18 * (1 - actorInfo.side) - 229 * actorInfo.side, 0, GameScreen.uiImages[0], GameScreen.graphics);
      if (actorInfo.side == Actor.SIDE_LEFT) {
         drawNumberLeft(actorInfo.speed, 125, 310, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.mobility, 136, 310, 0, GameScreen.uiImages[0], GameScreen.graphics);
         GameScreen.graphics.setClip(0, 0, 240, 320);
         int barHeight;
         // A 42-pixel gauge for hp. Below 100 it scales hp directly, and from 100 up it scales
         // hp-100. For example, hp 40 gives 16 pixels and hp 150 gives 21.
         if (actorInfo.hp < 100) {
            barHeight = 42 * actorInfo.hp / 100;
         } else {
            barHeight = 42 * (actorInfo.hp - 100) / 100;
         }
         GameScreen.graphics.setClip(165, 277, 30, 42);
         GameScreen.graphics.drawImage(GameScreen.uiImages[54], 165, 277, 0);
         // The clip reveals only the bottom barHeight pixels of uiImages[55] over the uiImages[54]
         // background, so the filled part grows upward.
         GameScreen.graphics.setClip(165, 318 - barHeight, 30, barHeight);
         GameScreen.graphics.drawImage(GameScreen.uiImages[55], 165, 277, 0);
      }
   }

   // 填充磁磚
   public static void fillTiled(final int startX, final int startY, final int width, final int height) {
      // Tiles uiImages[36] over the rectangle, with the clip trimming the last partial tile. The
      // clip is left set to this rectangle on return.
      GameScreen.graphics.setClip(startX, startY, width, height);
      // One extra row and column cover the remainder. With width 166 and a 32-pixel tile this
      // draws 6 columns (192 pixels), and the clip cuts them to 166.
      for (int row = 0; row < height / GameScreen.uiImages[36].getHeight() + 1; ++row) {
         for (int col = 0; col < width / GameScreen.uiImages[36].getWidth() + 1; ++col) {
            GameScreen.graphics.drawImage(GameScreen.uiImages[36], startX + col * GameScreen.uiImages[36].getWidth(), startY + row * GameScreen.uiImages[36].getHeight(), 0);
         }
      }
   }

   public final void drawActorDetail(final Actor actorInfo) {
      MainScene.drawTopBar();
      // tick/3 % 2 shifts both header images one pixel every three frames, the same jitter the
      // list cursor uses.
      GameScreen.graphics.setClip(18 + GameScreen.game.tick / 3 % 2, 4, GameScreen.uiImages[31].getWidth(), GameScreen.uiImages[31].getHeight());
      GameScreen.graphics.drawImage(GameScreen.uiImages[31], 18 + GameScreen.game.tick / 3 % 2, 4, 0);
      GameScreen.graphics.setClip(85 + GameScreen.game.tick / 3 % 2, 4, GameScreen.uiImages[32].getWidth(), GameScreen.uiImages[32].getHeight());
      GameScreen.graphics.drawImage(GameScreen.uiImages[32], 85 + GameScreen.game.tick / 3 % 2, 4, 0);
      GameScreen.graphics.setClip(35, 3, 54, GameScreen.uiImages[3].getHeight() / 5);
      GameScreen.graphics.drawImage(GameScreen.uiImages[3], 54, 3 - actorInfo.gaugeRow * 11, Graphics.HCENTER | Graphics.TOP);
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.drawImage(GameScreen.uiImages[1], 171, 5, 0);
      drawNumberRight(actorInfo.level, 186, 5, 0, GameScreen.uiImages[0], GameScreen.graphics);
      // A negative frame draws no icon. Otherwise frame picks a 14-pixel cell of uiImages[83].
      if (actorInfo.frame >= 0) {
         GameScreen.graphics.setClip(199, 4, 14, 11);
         GameScreen.graphics.drawImage(GameScreen.uiImages[83], 199 - actorInfo.frame * 14, 4, 0);
      }
      // The portrait is drawn 12 pixels left so its middle 55 pixels fall in the clip at x 8.
      GameScreen.graphics.setClip(8, 33, 55, GameScreen.headImages[actorInfo.portraitId].getHeight());
      GameScreen.graphics.drawImage(GameScreen.headImages[actorInfo.portraitId], -12, 33, 0);
      fillTiled(66, 30, 166, 24);
      fillTiled(66, 59, 166, 37);
      fillTiled(66, 102, 166, 48);
      fillTiled(66, 154, 166, 20);
      for (int row = 0; row < 3; ++row) {
         GameScreen.graphics.setClip(68, 31 + row * 8, GameScreen.uiImages[6].getWidth(), GameScreen.uiImages[6].getHeight() / 3);
         GameScreen.graphics.drawImage(GameScreen.uiImages[6], 68, 31 + row, 0);
         GameScreen.graphics.setClip(0, 0, 240, 320);
         GameScreen.graphics.drawImage(GameScreen.uiImages[8], 119, 31 + row * 8, 0);
         GameScreen.graphics.setClip(68, 106 + row * 14, GameScreen.uiImages[21].getWidth(), 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[21], 68, 106 + row * 14 - (5 + row) * 13, 0);
         GameScreen.graphics.setClip(163, 106 + row * 14, GameScreen.uiImages[21].getWidth(), 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[21], 163, 106 + row * 14 - (8 + row) * 13, 0);
      }
      drawNumberLeft(actorInfo.attack, 115, 31, 0, GameScreen.uiImages[0], GameScreen.graphics);
      drawNumberLeft(actorInfo.defense, 115, 39, 0, GameScreen.uiImages[0], GameScreen.graphics);
      drawNumberLeft(actorInfo.speed, 115, 47, 0, GameScreen.uiImages[0], GameScreen.graphics);
      // In mode -8 only the first stat column (attack, defense, speed) is drawn. The magic and
      // rate columns are skipped.
      if (GameScreen.mode != -8) {
         drawNumberRight(actorInfo.magic, 128, 31, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.magicDefense, 128, 39, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.mobility, 128, 47, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.hitRate, 98, 109, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.evadeRate, 98, 123, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.range, 98, 137, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.critRate, 194, 109, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.blockRate, 194, 123, 0, GameScreen.uiImages[0], GameScreen.graphics);
         drawNumberRight(actorInfo.luckRate, 194, 137, 0, GameScreen.uiImages[0], GameScreen.graphics);
      }
      GameScreen.graphics.setClip(68, 64, GameScreen.uiImages[21].getWidth(), 13);
      GameScreen.graphics.drawImage(GameScreen.uiImages[21], 68, 38, 0);
      GameScreen.graphics.setClip(107, 64, GameScreen.uiImages[65].getWidth(), 11);
      // The hero entry at heroIndex supplies jobId, which picks an 11-pixel row of uiImages[65].
      GameScreen.graphics.drawImage(GameScreen.uiImages[65], 107, 64 - MainScene.heroes.elementAt(actorInfo.heroIndex).jobId * 11, 0);
      GameScreen.graphics.setClip(68, 79, GameScreen.uiImages[21].getWidth(), 13);
      GameScreen.graphics.drawImage(GameScreen.uiImages[21], 68, 40, 0);
      // weaponCategory picks part of uiImages[59]: 0 shows pixels 0-25, 1 shows 26-51, and any
      // other value shows 52-64 in a 13-pixel clip.
      if (MainScene.heroes.elementAt(actorInfo.heroIndex).weaponCategory == 0) {
         GameScreen.graphics.setClip(137, 79, 26, 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[59], 137, 79, 0);
      } else if (MainScene.heroes.elementAt(actorInfo.heroIndex).weaponCategory == 1) {
         GameScreen.graphics.setClip(137, 79, 26, 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[59], 111, 79, 0);
      } else {
         GameScreen.graphics.setClip(137, 79, 13, 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[59], 85, 79, 0);
      }
      GameScreen.graphics.setClip(68, 161, GameScreen.uiImages[21].getWidth(), 13);
      GameScreen.graphics.drawImage(GameScreen.uiImages[21], 68, 18, 0);
      drawNumberLeft(actorInfo.hp, 118, 161, 0, GameScreen.uiImages[0], GameScreen.graphics);
      GameScreen.graphics.setClip(121, 161, 7, 7);
      GameScreen.graphics.drawImage(GameScreen.uiImages[8], 121, 161, 0);
      // The number after the separator is the constant 100, not a value read from the actor.
      drawNumberLeft(100, 150, 161, 0, GameScreen.uiImages[0], GameScreen.graphics);
      GameScreen.graphics.setClip(0, 0, 240, 240);
      GameScreen.graphics.setColor(5709583);
      GameScreen.graphics.fillRect(101, 167, 50, 5);
      GameScreen.graphics.setColor(16737380);
      // A maxHp of 0 draws the full 48-pixel bar and avoids dividing by zero. Otherwise the bar
      // scales: hp 30 of maxHp 120 gives 48*30/120 = 12 pixels.
      if (actorInfo.maxHp == 0) {
         GameScreen.graphics.fillRect(102, 168, 48, 3);
      } else {
         GameScreen.graphics.fillRect(102, 168, 48 * actorInfo.hp / actorInfo.maxHp, 3);
      }
   }

   // 繪製技能清單
   public static void drawSkillList(final Actor actorInfo) {
      // Draws a box of seven rows 14 pixels apart, listing the actor's skills by name.
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.setColor(3236999);
      GameScreen.graphics.fillRect(8, 180, 223, 114);
      GameScreen.graphics.setClip(73, 190, 13, 13);
      GameScreen.graphics.drawImage(GameScreen.uiImages[59], 73, 190, 0);
      GameScreen.graphics.setClip(11, 190, GameScreen.uiImages[21].getWidth(), 13);
      GameScreen.graphics.drawImage(GameScreen.uiImages[21], 11, 138, 0);
      for (int row = 0; row < 7; ++row) {
         // Rows past skillCount show the uiImages[68] placeholder. Each row is centered on x 120.
         if (actorInfo.skillCount > row) {
            GameScreen.graphics.setClip((240 - GameScreen.uiImages[15].getWidth()) / 2, 190 + row * 14, GameScreen.uiImages[15].getWidth(), 11);
            // Each skill name is the 11-pixel row of uiImages[15] given by the skill's id, so the
            // image rows follow skill ids, not list positions.
            GameScreen.graphics.drawImage(GameScreen.uiImages[15], 120, 190 + row * 14 - Skill.skills[actorInfo.skillIds[row]].id * 11, Graphics.HCENTER | Graphics.TOP);
         } else {
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawImage(GameScreen.uiImages[68], 120, 190 + row * 14, Graphics.HCENTER | Graphics.TOP);
         }
      }
      // The clip starts at y 306 but the image is drawn at 295, so the lower part of uiImages[39]
      // shows. drawBottomButtons uses the same trick for its right label.
      GameScreen.graphics.setClip(197, 306, GameScreen.uiImages[39].getWidth(), GameScreen.uiImages[39].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[39], 197, 295, 0);
   }

   public final void drawStatDetail(final Actor actorInfo) {
      // The four equipment fields of the actor's hero entry, in the same order loadGame reads
      // them. A negative entry means the slot is empty.
      final short[] slots = new short[4];
      slots[0] = MainScene.heroes.elementAt(actorInfo.heroIndex).equippedWeapon;
      slots[1] = MainScene.heroes.elementAt(actorInfo.heroIndex).equippedArmor;
      slots[2] = MainScene.heroes.elementAt(actorInfo.heroIndex).equippedAccessory;
      slots[3] = MainScene.heroes.elementAt(actorInfo.heroIndex).equippedExtra;
      fillTiled(8, 180, 223, 64);
      GameScreen.graphics.setColor(3236999);
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.fillRect(8, 246, 223, 50);
      GameScreen.graphics.setFont(GameTables.smallFont);
      GameScreen.graphics.setColor(3236999);
      GameScreen.graphics.setClip(0, 0, 240, 320);
      // Highlights the 14-pixel row at selectedRow before the rows are drawn over it.
      GameScreen.graphics.fillRect(8, 180 + GameScreen.selectedRow * 14, 223, 13);
      final int[] iconFrame = new int[2];

      // 繪製裝備列表
      for (int row = 0; row < 4; ++row) {
         // toIconFrame turns the item index into an image index and a row. iconFrame is reused for
         // each row, so it is rewritten first every time.
         iconFrame[0] = slots[row];
         toIconFrame(iconFrame);
         GameScreen.graphics.setClip(24, 180 + row * 14, GameScreen.uiImages[25].getWidth(), 13);
         // uiImages[25] holds 13-pixel labels. Row r shows label r+1.
         GameScreen.graphics.drawImage(GameScreen.uiImages[25], 24, 180 + row * 14 - (row + 1) * 13, 0);
         if (slots[row] >= 0) {
            GameScreen.graphics.setClip(70, 180 + row * 14, 13, 13);
            // units[item].icon picks a 13-pixel cell of uiImages[59], the same image
            // drawActorDetail uses for weaponCategory.
            GameScreen.graphics.drawImage(GameScreen.uiImages[59], 70 - GameTables.units[slots[row]].icon * 13, 180 + row * 14, 0);
            GameScreen.graphics.setClip(93, 180 + row * 14 + 1, GameScreen.uiImages[41 + row].getWidth(), 11);
            // Draws the name row chosen by toIconFrame. For example, item 60 maps to uiImages[42]
            // row 8, drawn 88 pixels up.
            GameScreen.graphics.drawImage(GameScreen.uiImages[iconFrame[0]], 93, 180 + row * 14 - iconFrame[1] * 11 + 1, 0);
            if (row == GameScreen.selectedRow) {
               GameScreen.graphics.setClip(0, 279, 240, 11);
               // The selected row also shows a line from the image 34 after its name image, so
               // names in uiImages[41..45] pair with uiImages[75..79], at the same row.
               GameScreen.graphics.drawImage(GameScreen.uiImages[iconFrame[0] + 34], 120, 279 - iconFrame[1] * 11, Graphics.HCENTER | Graphics.TOP);
               // The selected item's positive bonuses go below the list. countNonZeroStats
               // supplies the count that sets their spacing.
               drawStatIcons(slots[row], countNonZeroStats(slots[row]), 0);
            }
         } else {
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawImage(GameScreen.uiImages[68], 113, 181 + row * 14, 0);
         }
      }

      // 武器值
      if (slots[0] >= 0) {
         // The weapon slot's skill rows are drawn only when a weapon is equipped.
         drawStatBars(slots[0]);
      }
      GameScreen.graphics.setClip(33, 306, GameScreen.uiImages[39].getWidth(), GameScreen.uiImages[39].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[39], 33, 306, 0);
      GameScreen.graphics.setClip(197, 306, GameScreen.uiImages[39].getWidth(), GameScreen.uiImages[39].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[39], 197, 295, 0);
   }

   // 繪製武器值面板
   public static void drawStatBars(final int itemIndex) {
      // A negative index draws nothing.
      if (itemIndex >= 0) {
         GameScreen.graphics.setClip(175, 40, GameScreen.uiImages[21].getWidth(), 13);
         GameScreen.graphics.drawImage(GameScreen.uiImages[21], 175, -12, 0);
         // A negative skill1 or skill2 draws the placeholder instead, and a negative itemIndex
         // draws nothing.
         if (GameTables.units[itemIndex].skill1 >= 0) {
            // Skill names come from the 11-pixel rows of uiImages[15], as in drawSkillList.
            GameScreen.graphics.setClip(189, 64, GameScreen.uiImages[15].getWidth(), 11);
            GameScreen.graphics.drawImage(GameScreen.uiImages[15], 189, 64 - GameTables.units[itemIndex].skill1 * 11, 0);
         } else {
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawImage(GameScreen.uiImages[68], 203, 64, 0);
         }
         if (GameTables.units[itemIndex].skill2 >= 0) {
            GameScreen.graphics.setClip(189, 76, GameScreen.uiImages[15].getWidth(), 11);
            GameScreen.graphics.drawImage(GameScreen.uiImages[15], 189, 76 - GameTables.units[itemIndex].skill2 * 11, 0);
            // Returns early after the second skill, so the placeholder for it is drawn only when
            // skill2 is negative.
            return;
         }
         GameScreen.graphics.setClip(0, 0, 240, 320);
         GameScreen.graphics.drawImage(GameScreen.uiImages[68], 203, 76, 0);
      }
   }

   // 繪製底部按鈕
   public static void drawBottomButtons(final int labelImage, final int iconImage, final boolean showLeft) {
      // The left button is optional and the right one is always drawn. Both icons jitter one pixel
      // with tick/3 % 2, and the left label shows the upper part of uiImages[labelImage] while the
      // right one shows its lower part.
      if (showLeft) {
         GameScreen.graphics.setClip(0, 0, 240, 320);
         GameScreen.graphics.drawImage(GameScreen.uiImages[iconImage], 16, 306 + GameScreen.game.tick / 3 % 2, 0);
         GameScreen.graphics.setClip(33, 306, GameScreen.uiImages[39].getWidth(), GameScreen.uiImages[39].getHeight() / 2);
         GameScreen.graphics.drawImage(GameScreen.uiImages[labelImage], 33, 306, 0);
      }
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.drawImage(GameScreen.uiImages[iconImage], 182, 306 + GameScreen.game.tick / 3 % 2, 0);
      GameScreen.graphics.setClip(197, 306, GameScreen.uiImages[39].getWidth(), GameScreen.uiImages[39].getHeight() / 2);
      GameScreen.graphics.drawImage(GameScreen.uiImages[labelImage], 197, 295, 0);
   }

   // 取得非零值項目數量
   public static int countNonZeroStats(final int itemIndex) {
      // Counts the nine bonus fields that are above zero. A negative bonus counts like zero, so
      // the result is 0 to 9. drawStatIcons uses it to space its entries.
      int count = 0;
      if (GameTables.units[itemIndex].hpBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].mpBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].spBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].attackBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].defenseBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].magicAttackBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].magicDefenseBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].agilityBonus > 0) {
         ++count;
      }
      if (GameTables.units[itemIndex].luckBonus > 0) {
         ++count;
      }
      return count;
   }

   // 繪製屬性索引
   public final void drawStatIcons(final int itemIndex, final int statCount, final int offsetY) {
      // 1 unless exactly one stat is shown
      final int spread = Math.abs(1 - statCount) * 10 / (10 * Math.abs(1 - statCount) - 1);
      // Worked values for spread: statCount 1 gives 0*10/(0-1) = 0, statCount 3 gives 20/19 = 1,
      // and statCount 0 gives 10/9 = 1. slot starts at 1 and falls by one for each drawn bonus,
      // which moves each entry one step right.
      int slot = 1;
      // A statCount of 10 draws nothing.
      if (statCount != 10) {
         if (GameTables.units[itemIndex].hpBonus > 0) {
            // With several stats the first entry sits at 120 - 140/statCount, for example 120-46 =
            // 74 for three stats. With one stat it sits at 120-32 = 88.
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * 1, 258 + offsetY, 15, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[6], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * 1, 258 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * 1 + 26 + 4, 258 + offsetY, 8, 7);
            // uiImages[82] is an 8 by 7 marker placed 30 pixels after the entry's start, and the
            // number is drawn 8 pixels after it.
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * 1 + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].hpBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * 1 + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            // Each drawn bonus decrements slot, so a bonus's position depends on how many earlier
            // bonuses were drawn, not on which field it is.
            --slot;
         }
         if (GameTables.units[itemIndex].mpBonus > 0) {
            // For slot s the x is 120 - step*s + 8*(1-s). Slot 1 gives 120 - step, slot 0 gives
            // 128, and slot -1 gives 136 + step.
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 258 + offsetY, 15, 7);
            // Drawing 7 pixels higher inside the same 7-pixel clip shows the next row of
            // uiImages[6]. hpBonus, mpBonus and spBonus use rows 0, 1 and 2.
            GameScreen.graphics.drawImage(GameScreen.uiImages[6], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 251 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].mpBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].spBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 258 + offsetY, 15, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[6], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 244 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].spBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].attackBonus > 0) {
            // The last six bonuses use 13-pixel rows of uiImages[21] instead of uiImages[6].
            // Attack draws 65 pixels up (row 5), then defense row 6, magic attack row 7, magic
            // defense row 8, agility row 9 and luck row 10.
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 190 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].attackBonus, 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].defenseBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 177 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].defenseBonus, 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].magicAttackBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 164 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].magicAttackBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].magicDefenseBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 151 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].magicDefenseBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].agilityBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 138 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].agilityBonus, 120 - (140 * spread / 2 + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
            --slot;
         }
         if (GameTables.units[itemIndex].luckBonus > 0) {
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 255 + offsetY, 26, 13);
            GameScreen.graphics.drawImage(GameScreen.uiImages[21], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot), 125 + offsetY, 0);
            GameScreen.graphics.setClip(120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 8, 7);
            GameScreen.graphics.drawImage(GameScreen.uiImages[82], 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4, 258 + offsetY, 0);
            drawNumberRight(GameTables.units[itemIndex].luckBonus, 120 - (140 * spread / statCount + (1 - spread) * 64 / 2) * slot + 8 * (1 - slot) + 26 + 4 + 8, 258 + offsetY, 0, GameScreen.uiImages[0], GameScreen.graphics);
         }
      }
   }

   // 繪製存檔選單列表
   public final void drawSlotRows(final int selected) {
      // Draws three save rows, 49 pixels apart and 46 tall. The row equal to selected gets the
      // lighter fill and the jittering cursor.
      for (int row = 0; row < 3; ++row) {
         GameScreen.graphics.setClip(0, 0, 240, 320);
         if (selected == row) {
            GameScreen.graphics.setColor(8663114);
            GameScreen.graphics.fillRect(0, 88 + row * 49, 240, 46);
            GameScreen.graphics.drawImage(GameScreen.uiImages[13], 11 + GameScreen.game.tick / 3 % 2, 88 + row * 49 + 21, 0);
         } else {
            GameScreen.graphics.setColor(3236999);
            GameScreen.graphics.fillRect(0, 88 + row * 49, 240, 46);
         }
         GameScreen.graphics.setColor(8663114);
         // Two stacked 18-pixel boxes on the right of each row, each with the same three-line
         // border used by drawSelectableList.
         GameScreen.graphics.fillRect(140, 88 + row * 49 + 5, 240, 18);
         GameScreen.graphics.setColor(3236999);
         GameScreen.graphics.fillRect(140, 88 + row * 49 + 24, 240, 18);
         GameScreen.graphics.setColor(6041088);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 5, 100, 17);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 24, 100, 17);
         GameScreen.graphics.setColor(16300105);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 6, 100, 15);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 25, 100, 15);
         GameScreen.graphics.setColor(2177098);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 7, 100, 13);
         GameScreen.graphics.drawRect(140, 88 + row * 49 + 26, 100, 13);
         GameScreen.graphics.setColor(6041088);
         GameScreen.graphics.drawRect(0, 88 + row * 49, 240, 46);
         GameScreen.graphics.setColor(16300105);
         GameScreen.graphics.drawRect(1, 88 + row * 49 + 1, 238, 44);
         GameScreen.graphics.setClip(28, 88 + row * 49 + 25, GameScreen.uiImages[28].getWidth() / 3, GameScreen.uiImages[28].getHeight());
         // uiImages[28] is cut into thirds across its width, and row r shows third r.
         GameScreen.graphics.drawImage(GameScreen.uiImages[28], 28 - row * GameScreen.uiImages[28].getWidth() / 3, 88 + row * 49 + 25, 0);
         GameScreen.graphics.setClip(107, 88 + row * 49 + 5, GameScreen.uiImages[37].getWidth(), GameScreen.uiImages[37].getHeight() / 2);
         // uiImages[37] is cut into halves by height. The upper box shows the second half (18
         // pixels up) and the lower box shows the first.
         GameScreen.graphics.drawImage(GameScreen.uiImages[37], 107, 88 + row * 49 + 5 - 18, 0);
         GameScreen.graphics.setClip(125, 88 + row * 49 + 24, GameScreen.uiImages[37].getWidth(), GameScreen.uiImages[37].getHeight() / 2);
         GameScreen.graphics.drawImage(GameScreen.uiImages[37], 125, 88 + row * 49 + 24, 0);
         GameScreen.graphics.setClip(0, 0, 240, 320);
         // A negative slotStatus entry draws only the uiImages[73] marker, and the rest of the row
         // is drawn only for other values.
         if (PartySlots.slotStatus[row] < 0) {
            // The marker uiImages[73] is drawn at x 55 on such a row, with no other row content.
            GameScreen.graphics.setColor(16777215);
            GameScreen.graphics.drawImage(GameScreen.uiImages[73], 55, 88 + row * 49 + 26, 0);
         } else {
            GameScreen.graphics.drawImage(GameScreen.uiImages[19], 39, 88 + row * 49 - 14, 0);
            GameScreen.graphics.drawImage(GameScreen.uiImages[1], 103, 88 + row * 49 + 34, 0);
            GameScreen.graphics.drawImage(GameScreen.uiImages[33], 159, 88 + row * 49 + 27 + 1, 0);
            // slotTypes values below 0 draw no number.
            if (PartySlots.slotTypes[row] > -1) {
               drawNumberRight(PartySlots.slotTypes[row], 120, 88 + row * 49 + 33, 0, GameScreen.uiImages[2], GameScreen.graphics);
            }
            GameScreen.graphics.setClip(142, 88 + row * 49 + 9, GameScreen.uiImages[61].getWidth(), 11);
            // slotStatus picks an 11-pixel row of uiImages[61], the same image drawWindow type 1
            // indexes by scrollOffset.
            GameScreen.graphics.drawImage(GameScreen.uiImages[61], 142, 88 + row * 49 + 9 - PartySlots.slotStatus[row] * 11, 0);
            // Splits slotTimes into three fields, each 60 of the next smaller, with 25 units per
            // smallest step. For example, 93775 gives 93775/90000 = 1, 93775/1500 % 60 = 2 and
            // 93775/25 % 60 = 31, drawn as 1, 2, 31.
            drawNumberLeft((int) (PartySlots.slotTimes[row] / 25L % 60L), 230, 88 + row * 49 + 29, 0, GameScreen.uiImages[0], GameScreen.graphics);
            drawNumberLeft((int) (PartySlots.slotTimes[row] / 1500L % 60L), 209, 88 + row * 49 + 29, 0, GameScreen.uiImages[0], GameScreen.graphics);
            drawNumberLeft((int) (PartySlots.slotTimes[row] / 90000L), 190, 88 + row * 49 + 29, 0, GameScreen.uiImages[0], GameScreen.graphics);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawImage(GameScreen.uiImages[60], 211, 88 + row * 49 + 30, 0);
            GameScreen.graphics.drawImage(GameScreen.uiImages[60], 191, 88 + row * 49 + 30, 0);
         }
      }
   }

   // 繪製數字(向左)
   public static void drawNumberLeft(int value, final int startX, final int startY, final int spacing, final Image image, final Graphics graphics) {
      // Draws value right-aligned so its last digit ends at startX, one digit per cell of a
      // 10-cell strip. Digits 1-9 sit in cells 0-8 and 0 sits in cell 9. A negative value draws
      // nothing, because it is neither 0 nor enters the loop.
      final int digitWidth = image.getWidth() / 10;
      final int height = image.getHeight();
      int x = startX;
      // Zero is drawn as a single cell at startX-6, placed by a fixed 6 rather than by digitWidth.
      if (value == 0) {
         graphics.setClip(x - 6, startY, digitWidth, height);
         graphics.drawImage(image, x - 6 - 9 * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
         return;
      }
      // Digits are drawn from the last one leftward. For value 305, startX 100, digitWidth 6 and
      // spacing 0: 5 goes at x 94 (image shifted to 70, cell 4), 0 at 88 (cell 9), and 3 at 82
      // (cell 2).
      while (value > 0) {
         final int digit = value % 10;
         value /= 10;
         x -= digitWidth + spacing;
         graphics.setClip(x, startY, digitWidth, height);
         if (digit != 0) {
            graphics.drawImage(image, x - (digit - 1) * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(image, x - 9 * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   // 繪製數字(向右)
   public static void drawNumberRight(int value, final int startX, final int startY, final int spacing, final Image image, final Graphics graphics) {
      // Draws value left-aligned starting at startX, using the same 10-cell strip as
      // drawNumberLeft. A negative value draws nothing.
      final int digitWidth = image.getWidth() / 10;
      final int height = image.getHeight();
      final int digitCount = countDigits(value);
      if (value == 0) {
         graphics.setClip(startX, startY, digitWidth, height);
         graphics.drawImage(image, startX - 9 * digitWidth, startY, 0);
         return;
      }
      // Starts one full number width right of startX and moves left. For value 42, startX 120 and
      // digitWidth 6: x starts at 132, digit 2 goes at 126 and digit 4 at 120.
      int x = startX + digitCount * digitWidth;
      while (value > 0) {
         final int digit = value % 10;
         value /= 10;
         x -= digitWidth + spacing;
         graphics.setClip(x, startY, digitWidth, height);
         if (digit != 0) {
            graphics.drawImage(image, x - (digit - 1) * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(image, x - 9 * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   // 計算數字長度
   public static int countDigits(int n) {
      // Counts decimal digits of a positive n. Zero and negative values return 1, because the loop
      // does not run and the count is raised to 1.
      int digitCount;
      for (digitCount = 0; n > 0; n /= 10, ++digitCount) {
      }
      if (digitCount == 0) {
         ++digitCount;
      }
      return digitCount;
   }

   // 繪製置中的數字
   public static void drawCenteredNumber(final int value, final int x, final int startY, final Image image, final Graphics graphics, final int length) {
      // length/2 selects a set of per-digit vertical offsets. Odd lengths share a case, so 4 and 5
      // both give n = 2. Values of n outside 0-10, and values with more than three digits, draw
      // nothing.
      final int n = length / 2;
      // Cell width here is getWidth()/10 and half a cell is getWidth()/20. A single digit's clip
      // spans x - half to x + half, so it is centered on x.
      if (countDigits(value) == 1) {
         if (n == 0) {
            graphics.setClip(x - image.getWidth() / 20, startY - 26, image.getWidth() / 10, image.getHeight());
            // Shifting by (2d+1) half cells puts cell d at x - half, so here digit d sits in cell
            // d and 0 sits in cell 0, unlike the strip order in drawNumberLeft.
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 26, 0);
            return;
         }
         if (n == 1) {
            graphics.setClip(x - image.getWidth() / 20, startY - 32, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 32, 0);
            return;
         }
         if (n == 2) {
            graphics.setClip(x - image.getWidth() / 20, startY - 38, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 38, 0);
            return;
         }
         if (n == 3) {
            graphics.setClip(x - image.getWidth() / 20, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 26, 0);
            return;
         }
         if (n == 4) {
            graphics.setClip(x - image.getWidth() / 20, startY - 22, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 22, 0);
            return;
         }
         if (n == 5) {
            graphics.setClip(x - image.getWidth() / 20, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 26, 0);
            return;
         }
         if (n == 6) {
            graphics.setClip(x - image.getWidth() / 20, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 26, 0);
            return;
         }
         if (n == 7 || n == 8 || n == 9 || n == 10) {
            graphics.setClip(x - image.getWidth() / 20, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20, startY - 26, 0);
            return;
         }
      } else if (countDigits(value) == 2) {
         // Two digits are shifted right by half a cell so the pair is centered on x: the units
         // cell spans x to x+cell and the tens cell spans x-cell to x. When n is 0 only the units
         // digit is drawn.
         final int halfDigit = image.getWidth() / 20;
         if (n == 0) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            return;
         }
         if (n == 1) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 32, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 32, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 20, image.getWidth() / 10, image.getHeight());
            // The tens digit uses 2d+3 half cells, which places its cell one cell left of the
            // units digit. It gets its own vertical offset, so the two digits stand at different
            // heights for the same n.
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 20, 0);
            return;
         }
         if (n == 2) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 38, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 38, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 30, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 30, 0);
            return;
         }
         if (n == 3) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 36, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 36, 0);
            return;
         }
         if (n == 4) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 22, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 22, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 30, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 30, 0);
            return;
         }
         if (n == 5) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 20, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 20, 0);
            return;
         }
         if (n == 6) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 32, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 32, 0);
            return;
         }
         if (n == 7 || n == 8 || n == 9 || n == 10) {
            graphics.setClip(x - image.getWidth() / 20 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + halfDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + halfDigit, startY - 26, 0);
            return;
         }
      } else if (countDigits(value) == 3) {
         // Three digits are shifted right by a full cell so the middle digit is centered on x. n 0
         // draws only the units, n 1 draws units and tens, and n 2 and above draws all three.
         final int fullDigit = image.getWidth() / 10;
         if (n == 0) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            return;
         }
         if (n == 1) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 32, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 32, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 20, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 20, 0);
            return;
         }
         if (n == 2) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 38, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 38, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 30, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 30, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 22, image.getWidth() / 10, image.getHeight());
            // For a three-digit value, value/100 is the hundreds digit, 1 to 9. It is placed two
            // cells left of the units digit.
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 22, 0);
            return;
         }
         if (n == 3) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 36, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 36, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            return;
         }
         if (n == 4) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 22, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 22, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 30, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 30, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 36, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 36, 0);
            return;
         }
         if (n == 5) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 20, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 20, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            return;
         }
         if (n == 6) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 32, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 32, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 20, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 20, 0);
            return;
         }
         if (n == 7 || n == 8 || n == 9 || n == 10) {
            graphics.setClip(x - image.getWidth() / 20 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value % 10 * 2 + 1) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 3 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 10 % 10 * 2 + 3) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
            graphics.setClip(x - image.getWidth() / 20 * 5 + fullDigit, startY - 26, image.getWidth() / 10, image.getHeight());
            graphics.drawImage(image, x - (value / 100 * 2 + 5) * image.getWidth() / 20 + fullDigit, startY - 26, 0);
         }
      }
   }

   // 繪製徽章
   public static void drawBadge(final int x, final int y, final Image image, final Graphics graphics, final int length) {
      // Draws a 32-pixel-wide slice of image starting 8 pixels left of x. length/2 picks the same
      // upward offsets the single-digit cases of drawCenteredNumber use for n 0-6. n above 10
      // draws nothing.
      final int n = length / 2;
      if (n == 0) {
         graphics.setClip(x - 8, y - 26, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 26, 0);
      } else if (n == 1) {
         graphics.setClip(x - 8, y - 32, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 32, 0);
      } else if (n == 2) {
         graphics.setClip(x - 8, y - 38, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 38, 0);
      } else if (n == 3) {
         graphics.setClip(x - 8, y - 26, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 26, 0);
      } else if (n == 4) {
         graphics.setClip(x - 8, y - 22, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 22, 0);
      } else if (n == 5 || n == 6 || n == 7 || n == 8 || n == 9 || n == 10) {
         graphics.setClip(x - 8, y - 26, 32, image.getHeight());
         graphics.drawImage(image, x - 8, y - 26, 0);
      }
   }

   // 繪製描邊文字
   public static void drawOutlinedText(final String str, final int color2, final int color3, final int x, final int y, final int anchor, final Graphics graphics) {
      // Draws the string four times in color2, offset one pixel left, right, up and down, then
      // once in color3 on top, giving a 1-pixel outline. The graphics color is left at color3.
      graphics.setColor(color2);
      graphics.drawString(str, x - 1, y, anchor);
      graphics.drawString(str, x + 1, y, anchor);
      graphics.drawString(str, x, y - 1, anchor);
      graphics.drawString(str, x, y + 1, anchor);
      graphics.setColor(color3);
      graphics.drawString(str, x, y, anchor);
   }

   // 轉換為圖示圖片
   public static int[] toIconFrame(final int[] iconFrame) {
      // Maps an item index in iconFrame[0] to an image index in [0] and a row in [1]: 0-51 go to
      // image 41, 52-72 to 42, 73-85 to 43, 86-95 to 44 and 96-110 to 45. For example, 60 becomes
      // image 42, row 8. The array is changed in place and returned.
      if (iconFrame[0] >= 0 && iconFrame[0] <= 51) {
         iconFrame[1] = iconFrame[0];
         iconFrame[0] = 41;
         return iconFrame;
      }
      if (iconFrame[0] >= 52 && iconFrame[0] <= 72) {
         iconFrame[1] = iconFrame[0] - 52;
         iconFrame[0] = 42;
         return iconFrame;
      }
      if (iconFrame[0] >= 73 && iconFrame[0] <= 85) {
         iconFrame[1] = iconFrame[0] - 73;
         iconFrame[0] = 43;
         return iconFrame;
      }
      if (iconFrame[0] >= 86 && iconFrame[0] <= 95) {
         iconFrame[1] = iconFrame[0] - 86;
         iconFrame[0] = 44;
         return iconFrame;
      }
      if (iconFrame[0] >= 96 && iconFrame[0] <= 110) {
         iconFrame[1] = iconFrame[0] - 96;
         iconFrame[0] = 45;
         return iconFrame;
      }
      // An index outside 0-110 returns the array untouched, so iconFrame[1] keeps whatever it held
      // before.
      return iconFrame;
   }

   // 停止所有音效
   public static void stopAllSounds() {
      try {
         // Goes through channels 0 to soundChannels-1 and stops each player in the STARTED state.
         // Empty channels and players in other states are left alone.
         for (int index = 0; index < GameScreen.soundChannels; ++index) {
            // Only running players are stopped. An exception ends the loop silently, leaving later
            // channels as they were.
            if (GameScreen.players[index] != null && GameScreen.players[index].getState() == Player.STARTED) {
               GameScreen.players[index].stop();
            }
         }
      } catch (Exception ex) {
      }
   }

   // 播放音效
   public final void playSound(final int currentSound) {
      // Inside this method, currentSound without a class prefix is the parameter, while
      // GameScreen.currentSound is the index stored from the previous call.
      if (!GameScreen.soundEnabled) {
         return;
      }
      stopAllSounds();
      // The previously played player is closed and its slot cleared, so replaying the same sound
      // number reloads it from the resource.
      if (GameScreen.currentSound >= 0) {
         if (GameScreen.players[GameScreen.currentSound] != null) {
            GameScreen.players[GameScreen.currentSound].close();
         }
         GameScreen.players[GameScreen.currentSound] = null;
         GameScreen.currentSound = -1;
      }
      try {
         // Loads the MIDI only when the slot is empty. If createPlayer returned null, realize
         // throws, the catch swallows it, and GameScreen.currentSound stays -1.
         if (GameScreen.players[currentSound] == null) {
            this.loadSound(currentSound);
         }
         // realize and prefetch run before start, so the resource is read and ready before
         // playback begins.
         GameScreen.players[currentSound].realize();
         GameScreen.players[currentSound].prefetch();
         GameScreen.currentSound = currentSound;
         if (GameScreen.players[currentSound] != null) {
            // Sound 5 plays once and every other sound loops without end, since a loop count of -1
            // repeats until stopped.
            if (currentSound == 5) {
               GameScreen.players[currentSound].setLoopCount(1);
            } else {
               GameScreen.players[currentSound].setLoopCount(-1);
            }
            GameScreen.players[currentSound].start();
         }
      } catch (Exception ex) {
      }
   }

   // 建立MIDI Player
   private Player createPlayer(final String path, final String type) {
      // Opens the resource from the class's own package path and hands the stream to the media
      // Manager. An IOException or MediaException is printed and null is returned.
      final InputStream inputStream = this.getClass().getResourceAsStream(path);
      try {
         return Manager.createPlayer(inputStream, type);
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }
      return null;
   }

   // 讀取音效
   private void loadSound(final int index) {
      // The resource path is built from the index, for example index 3 reads /sound/3.mid, and the
      // result is stored in the same index of players.
      GameScreen.players[index] = this.createPlayer("/sound/" + index + ".mid", "audio/midi");
   }

   // 載入指定位置的圖片
   public final Image loadImageAt(final String path, final long skipBytes) {
      // Reads one image from a packed resource: skip skipBytes, read a 4-byte big-endian length,
      // then read that many bytes and decode them as an image. Any exception prints, runs the
      // collector and returns null.
      byte[] bytes;
      try {
         final InputStream inputStream = this.getClass().getResourceAsStream(path);
         inputStream.skip(skipBytes);
         // The four bytes form the length with the most significant first. For example, 00 00 01
         // 2C gives 300.
         final int size = ((inputStream.read() & 0xFF) << 24) | ((inputStream.read() & 0xFF) << 16) | ((inputStream.read() & 0xFF) << 8) | (inputStream.read() & 0xFF);
         bytes = new byte[size];
         inputStream.read(bytes, 0, bytes.length);
         inputStream.close();
         System.gc();
      } catch (Exception ex) {
         ex.printStackTrace();
         System.gc();
         return null;
      }
      // Decoding happens after the stream is closed. The result is a new immutable Image built
      // from the byte array.
      return Image.createImage(bytes, 0, bytes.length);
   }

   // 載入圖片
   public static Image loadImage(final String path) {
      // Returns null instead of throwing when the resource cannot be read. Callers such as
      // loadGame store the null as it comes, and drawing that slot later gets a null image.
      Image image = null;
      try {
         image = Image.createImage(path);
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      return image;
   }
}
