/**
 * One scripted event step. Its execute method carries out the work picked by the action code
 * against shared MainScene, Camera and FlagTable state, and sets done once the step has finished.
 * Most actions first check that the player's scene lies within rangeMin..rangeMax and otherwise
 * finish with no effect. Camera pans (action 5), NPC placement (action 12) and the codes in the
 * default group can stay unfinished across calls, so callers have to keep calling execute until
 * done is true.
 */
public final class ScriptAction {

    public byte action;
    public byte subType;
    public byte direction;
    public short minScene;
    public short maxScene;
    public short rangeMin;
    public short rangeMax;
    public short npcId;
    public short dialogId;
    public short npcDir;
    public byte stageIndex;
    public short spawnId;
    public short repeatCount;
    public short effectId;
    public short soundId;
    public byte moveDir;
    public byte moveStep;
    public short counter;
    public short targetX;
    public short targetY;
    public byte weight;
    public short targetSpawn;
    public boolean enabled;

    /**
     * Once this is true, execute prints its log line and returns without doing anything more.
     */
    public boolean done;

    public ScriptAction() {
        done = false;
    }

    public final void execute() {
        System.out.println("action:" + action);
        if (done) {
            return;
        }
        switch (action) {
            // Dialog actions 0 and 16 (and likewise 10 and 20) clear dialogLines first, so an
            // out-of-range scene or an unmatched dialogId leaves no dialog set; the first dialog
            // whose id equals dialogId supplies the lines.
            case 0:
            case 16:

                MainScene.dialogLines = null;
                // The range check is inclusive: with rangeMin 3 and rangeMax 5, scene 5 goes
                // ahead, while scene 6 finishes the step with no effect.
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                for (int i = 0; i < EventManager.dialogs.length; i++) {
                    if (dialogId == EventManager.dialogs[i].id) {
                        MainScene.dialogLines = EventManager.dialogs[i].text;
                        break;
                    }
                }
                done = true;
                break;
            // These action codes do nothing except mark the step finished.
            case 4:
            case 8:
            case 11:
            case 18:
            case 21:
                done = true;
                break;
            case 2:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // Marks npcId active in FlagTable with npcDir as its value and direction as its
                // state, then gives the first loaded NPC with that sprite id npcDir as its frame
                // and direction as its tileY.
                FlagTable.flags[npcId] = true;
                FlagTable.values[npcId] = npcDir;
                FlagTable.states[npcId] = direction;
                // Null slots in the NPC array are skipped, and only the first match is changed.
                for (int i = 0; i < MainScene.mapController.map.npcs.length; i++) {
                    if (MainScene.mapController.map.npcs[i] != null &&
                            MainScene.mapController.map.npcs[i].spriteId == npcId) {
                        MainScene.mapController.map.npcs[i].setFrame(npcDir);
                        MainScene.mapController.map.npcs[i].tileY = direction;
                        break;
                    }
                }
                done = true;
                break;
            case 3:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // Clears the NPC's flag and resets the first loaded NPC with that sprite id; the
                // step finishes even when no NPC matches.
                FlagTable.flags[npcId] = false;
                for (int i = 0; i < MainScene.mapController.map.npcs.length; i++) {
                    if (MainScene.mapController.map.npcs[i] != null &&
                            MainScene.mapController.map.npcs[i].spriteId == npcId) {
                        MainScene.mapController.map.npcs[i].reset();
                        break;
                    }
                }
                done = true;
                break;
            case 5:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // A targetX/targetY pair of zero is the marker for no pan in progress, so a new
                // pan starts from the current camera position; the final step sets both back to
                // zero to restore the marker.
                if (Camera.targetX == 0 && Camera.targetY == 0) {
                    Camera.targetX = Camera.cameraX;
                    Camera.targetY = Camera.cameraY;
                }
                // moveDir 0 and 1 pan vertically using dirDeltaY, 2 and 3 pan horizontally using
                // dirDeltaX, and any other value leaves the step unfinished.
                switch (moveDir) {
                    case 0:
                    case 1:
                        // counter gives the number of pan steps, one per call: with counter 3, the
                        // first two calls move and count down to 1, and the third moves once more
                        // and finishes, so 3 moves in all; a counter of 0 or 1 moves once and
                        // finishes.
                        if (counter - 1 > 0) {
                            Camera.targetY += moveStep * GameTables.dirDeltaY[moveDir];
                            // The target keeps moving even outside the map, but the camera only
                            // follows while a 320-pixel-high view still fits; with pixelHeight
                            // 480, cameraY can take values 0 to 160.
                            if (Camera.targetY >= 0 && Camera.targetY <= MainScene.mapController.map.pixelHeight - 320) {
                                Camera.cameraY = Camera.targetY;
                            }
                            counter--;
                        } else {
                            Camera.targetY += moveStep * GameTables.dirDeltaY[moveDir];
                            if (Camera.targetY >= 0 && Camera.targetY <= MainScene.mapController.map.pixelHeight - 320) {
                                Camera.cameraY = Camera.targetY;
                            }
                            Camera.targetY = Camera.targetX = 0;
                            counter = 0;
                            done = true;
                        }
                        break;
                    case 2:
                    case 3:
                        if (counter - 1 > 0) {
                            // Same as the vertical pan, but using the 240-pixel view width; with
                            // pixelWidth 480, cameraX can take values 0 to 240.
                            Camera.targetX += moveStep * GameTables.dirDeltaX[moveDir];
                            if (Camera.targetX >= 0 && Camera.targetX <= MainScene.mapController.map.pixelWidth - 240) {
                                Camera.cameraX = Camera.targetX;
                            }
                            counter--;
                        } else {
                            Camera.targetX += moveStep * GameTables.dirDeltaX[moveDir];
                            if (Camera.targetX >= 0 && Camera.targetX <= MainScene.mapController.map.pixelWidth - 240) {
                                Camera.cameraX = Camera.targetX;
                            }
                            Camera.targetY = Camera.targetX = 0;
                            counter = 0;
                            done = true;
                        }
                        break;
                }
                break;
            case 6:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // Raises the player's scene to minScene when it is lower; a scene already at or
                // above minScene is left unchanged.
                if (MainScene.playerData.scene < minScene) {
                    MainScene.playerData.scene = minScene;
                    done = true;
                    break;
                }
                done = true;
                break;
            case 7:
                System.out.println("\u5207\u63db\u5834\u666f");
                // Apart from logging, action 7 only checks the range and finishes; it changes no
                // state.
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                done = true;
                break;
            // These codes never set done, so the step stays unfinished and is a no-op on every
            // call.
            case 1:
            case 9:
            case 13:
            case 14:
            case 15:
            default:
                break;
            case 10:
                // Same dialog lookup as action 0, with an extra log line when a match is found.
                MainScene.dialogLines = null;
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                for (int i = 0; i < EventManager.dialogs.length; i++) {
                    if (dialogId == EventManager.dialogs[i].id) {
                        MainScene.dialogLines = EventManager.dialogs[i].text;
                        System.out.println("GameScene.m_str_Dialog");
                        break;
                    }
                }
                done = true;
                break;
            case 12:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // Sets the first matching NPC's tileY to direction. With subType 0 it also stores
                // the NPC's tile x and y in FlagTable and finishes; otherwise it returns
                // unfinished and sets tileY again on the next call.
                for (int i = 0; i < MainScene.mapController.map.npcs.length; i++) {
                    if (MainScene.mapController.map.npcs[i] != null &&
                            MainScene.mapController.map.npcs[i].spriteId == npcId) {
                        MainScene.mapController.map.npcs[i].tileY = direction;
                        if (subType == 0) {
                            FlagTable.values[npcId] = MainScene.mapController.map.npcs[i].tileX;
                            FlagTable.states[npcId] = MainScene.mapController.map.npcs[i].tileY;
                            done = true;
                        }
                        return;
                    }
                }
                // No loaded NPC has this sprite id, so the step stays unfinished and is retried on
                // later calls.
                System.out.println("\u8fd9\u4e2anpc\u6ca1\u627e\u5230");
                break;
            case 17:
                // Adds repeatCount single items of spawnId; a repeatCount of zero or less adds
                // none, and this action skips the scene-range check.
                for (int i = 0; i < repeatCount; i++) {
                    MainScene.addItems(spawnId, 1);
                }
                done = true;
                break;
            case 19:
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                // Passes stageIndex to the main menu's addGeneral call and then finishes.
                GameScreen.game.mainMenu.addGeneral(stageIndex);
                done = true;
                break;
            case 20:
                // Same dialog lookup as actions 0 and 10.
                MainScene.dialogLines = null;
                if (MainScene.playerData.scene < rangeMin || MainScene.playerData.scene > rangeMax) {
                    done = true;
                    break;
                }
                for (int i = 0; i < EventManager.dialogs.length; i++) {
                    if (dialogId == EventManager.dialogs[i].id) {
                        MainScene.dialogLines = EventManager.dialogs[i].text;
                        break;
                    }
                }
                done = true;
                break;
        }
    }
}
