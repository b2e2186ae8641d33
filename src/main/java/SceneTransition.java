/*
 * Stands in as the current screen while the next screen's resources are prepared, spreading the
 * work over frames. A start call records the outgoing and target screens, gives the outgoing one a
 * last update, counts the target's queued texts and makes this object game.currentScene. Each
 * render then calls loadStep, which shows the texts first and then loads assets chosen by the
 * target's sceneKind, one piece per call. When nothing is left, onFinished hands control to the
 * target and adjusts sound for its kind. setGame must run before any start call, because start
 * writes through game.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneTransition extends GameScreen {

    public GameScreen fromScene;
    public GameScreen toScene;
    public int stepCount;
    /**
     * True is the default and what start passes: one loadStep per render. False makes render run
     * stepCount steps at once and hand off in that same frame.
     */
    public boolean instant = true;
    /**
     * Set when a transition finishes and never cleared in this class, so the black loading screen
     * is drawn from the second transition on.
     */
    public boolean loading = false;

    public SceneTransition() {
        // loadStep and onFinished branch on the target scene's kind.
        sceneKind = 3;
    }

    @Override
    public final void setGame(GameCanvas canvas) {
        game = canvas;
        graphics = game.graphics;
    }

    public final boolean start(GameScreen from, GameScreen to) {
        return startInternal(from, to, true);
    }

    /**
     * Works like start, but also stores mode and always uses one step per render.
     */
    public final boolean startWithMode(GameScreen from, GameScreen to, byte mode_) {
        if (to == null) {
            return false;
        }
        fromScene = from;
        toScene = to;
        mode = mode_;
        instant = true;

        if (fromScene != null) {
            fromScene.update();
        }

        // Every entry in the target's items must be a TimedText, because loadStep casts each one.
        stepCount = to.items.size();
        game.currentScene = this;
        // cursor counts the texts already shown; resetting it restarts the queue from the first
        // item.
        cursor = 0;
        return true;
    }

    private boolean startInternal(GameScreen from, GameScreen to, boolean instant) {
        if (to == null) {
            return false;
        }
        fromScene = from;
        toScene = to;
        this.instant = instant;

        if (fromScene != null) {
            fromScene.update();
        }

        stepCount = to.items.size();
        game.currentScene = this;
        cursor = 0;
        return true;
    }

    /**
     * Does one unit of loading per call and returns true while more remains, spreading the work
     * over frames. Queued text items come first, then work chosen by the target's sceneKind; other
     * kinds finish once the texts are shown.
     */
    private boolean loadStep() {
        if (loading) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // tick / 3 % 3 cycles 0 to 2, so one to three dots
            // appear, 6 pixels apart from x 142.
            graphics.drawImage(uiImages[69], 120, 297, Graphics.HCENTER | Graphics.TOP);

            for (int i = 0; i <= game.tick / 3 % 3; i++) {
                graphics.drawImage(uiImages[27], 142 + i * 6, 306, Graphics.HCENTER | Graphics.TOP);
            }
        }

        if (cursor < stepCount) {
            game.showText((TimedText) toScene.items.elementAt(cursor));
            cursor++;
            return true;
        }

        if (toScene.sceneKind == 0) {
            // selectedIndex advances on every call, and work happens only on the even values 2 to
            // 14, so each load is followed by an idle call. Starting from 0 that takes 14 calls;
            // the last one resets the counter and returns false.
            selectedIndex++;

            if (selectedIndex == 2) {
                GameScreen.loadEffectSprites();
                return true;
            }

            if (selectedIndex == 4) {
                // Only while heroes is null: generals 0 to 4 are added and a new Camera becomes
                // playerData.
                if (MainScene.heroes == null) {
                    for (int i = 0; i < 5; i++) {
                        game.mainMenu.addGeneral(i);
                    }
                    MainScene.playerData = new Camera();
                    return true;
                }
                return true;
            }

            if (selectedIndex == 6) {
                if (MainScene.inventory == null) {
                    MainScene.inventory = new Vector<HeadRef>();
                    PartySlots.initDefaults();
                }
                return true;
            }

            if (selectedIndex == 8) {
                if (GameScreen.mission == null) {
                    GameScreen.createMission(stage);
                }
                return true;
            }

            if (selectedIndex == 10) {
                // Portraits go only into empty headImages slots, so images kept from earlier
                // transitions are reused.
                for (int i = 0; i < MainScene.heroes.size(); i++) {
                    if (headImages[MainScene.heroes.elementAt(i).portraitId] == null) {
                        headImages[MainScene.heroes.elementAt(i).portraitId] =
                            loadImage("/head/" + MainScene.heroes.elementAt(i).portraitId + ".png");
                    }
                }
                return true;
            }

            if (selectedIndex == 12) {
                if (game.mainScene.effectFrames == null) {
                    game.mainScene.effectFrames = new Image[5];
                }
                for (int i = 0; i < game.mainScene.effectFrames.length; i++) {
                    if (game.mainScene.effectFrames[i] == null) {
                        game.mainScene.effectFrames[i] =
                            loadImage("/sign/" + i + ".png");
                    }
                }
                return true;
            }

            if (selectedIndex == 14) {
                for (int i = 0; i < headImages.length; i++) {
                    // Preloads the fixed ids 0 to 10 plus 12, 20, 25, 28 and 29, skipping slots
                    // that are already filled.
                    if (headImages[i] == null && (i < 11 || i == 12 || i == 20 || i == 25 || i == 28 || i == 29)) {
                        headImages[i] = loadImage("/head/" + i + ".png");
                    }
                }
                selectedIndex = 0;
                return false;
            }

            return true;
        }

        if (toScene.sceneKind == 1) {
            // Each branch loads one missing asset and returns, in this fixed order. Once all are
            // present, a transition into this kind falls through to return false right after the
            // texts.
            if (game.mainMenu.backgroundImg == null) {
                game.mainMenu.backgroundImg = loadImage("/startUI/cover1.png");
                System.out.println("loadcoverImg");
                return true;
            } else if (game.mainMenu.groundImg == null) {
                game.mainMenu.groundImg = loadImage("/startUI/cover2.png");
                System.out.println("loadcoverImg");
                return true;
            } else if (game.mainMenu.menuLabelsImg == null) {
                game.mainMenu.menuLabelsImg = loadImage("/startUI/menuStr.png");
                return true;
            } else if (game.mainMenu.infoImg == null) {
                game.mainMenu.infoImg = loadImage("/startUI/aboutStr.png");
                return true;
            } else if (game.mainMenu.pressKeyImg == null) {
                game.mainMenu.pressKeyImg = loadImage("/startUI/pressAnyKeyStr.png");
                return true;
            } else if (game.mainMenu.titleBadgeImg == null) {
                game.mainMenu.titleBadgeImg = loadImage("/startUI/num3.png");
                return true;
            } else if (game.mainMenu.titleImg == null) {
                game.mainMenu.titleImg = loadImage("/startUI/title.png");
                return true;
            } else if (game.mainMenu.torchAnimImg == null) {
                game.mainMenu.torchAnimImg = loadImage("/startUI/fire.png");
                return true;
            } else if (game.mainMenu.cursorLeftImg == null) {
                game.mainMenu.cursorLeftImg = loadImage("/startUI/lancetLeft.png");
                return true;
            } else if (game.mainMenu.cursorRightImg == null) {
                game.mainMenu.cursorRightImg = loadImage("/startUI/lancetRight.png");
                return true;
            } else if (GameTables.units == null) {
                game.loadGameData();
                return true;
            } else if (Skill.skills == null) {
                GameCanvas.loadTables();
                return true;
            } else if (uiImages == null) {
                loadUiImages();
                return true;
            }
        } else {
            if (toScene.sceneKind == 4) {
                if (game.stageScene.choiceImage == null) {
                    game.stageScene.choiceImage = loadImage("/fightImage/choice.png");
                    return true;
                } else if (game.stageScene.moveRangeImage == null) {
                    game.stageScene.moveRangeImage = loadImage("/fightImage/moveRang.png");
                    return true;
                } else if (game.stageScene.attackRangeImage == null) {
                    game.stageScene.attackRangeImage = loadImage("/fightImage/attackRang.png");
                    return true;
                } else if (game.stageScene.skillRangeImage == null) {
                    game.stageScene.skillRangeImage = loadImage("/fightImage/skillRang.png");
                    return true;
                } else if (game.stageScene.cureRangeImage == null) {
                    game.stageScene.cureRangeImage = loadImage("/fightImage/cureRang.png");
                    return true;
                } else if (Actor.attNumImage == null) {
                    Actor.attNumImage = loadImage("/attNum.png");
                    return true;
                } else if (Actor.medicNumImage == null) {
                    Actor.medicNumImage = loadImage("/medicNum.png");
                    return true;
                } else if (Actor.missImage == null) {
                    Actor.missImage = loadImage("/missImg.png");
                    return true;
                } else {
                    // StageScene.loadAll runs only while cachedImages is null, and takes a call of
                    // its own.
                    if (cachedImages == null) {
                        StageScene.loadAll();
                        return true;
                    }
                    // Unlike the guarded steps above, the map named by scrollOffset is read on
                    // every transition into this kind. This is the final step, since the call
                    // falls through to return false. A read error is printed and the stream is
                    // still closed.
                    InputStream is = getClass().getResourceAsStream(
                        "/map/" + scrollOffset + ".tmx.ff");
                    DataInputStream dis = new DataInputStream(is);

                    try {
                        game.stageScene.loadMapData(dis);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            dis.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public final void render() {
        if (!instant) {
            // cursor starts at 0, so these stepCount calls are all used by the queued texts. In
            // this mode the kind-specific loading is not reached before the hand-off, and loading
            // is not set.
            for (int i = 0; i < stepCount; i++) {
                loadStep();
            }
            onFinished();
            return;
        }

        // The hand-off happens in the same frame as the final step.
        if (!loadStep()) {
            loading = true;
            onFinished();
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onKeyPressed(int key) {
    }

    @Override
    public final void onPointerPressed(int x, int y) {
    }

    private void onFinished() {
        // With no target this object stays current, so the checks below see its own kind 3 and
        // stop all sounds.
        if (toScene != null) {
            toScene.setGame(game);
            game.currentScene = toScene;
        }

        // Every branch, including the kind 0 resets of selectedIndex and endingFlag, runs only
        // when sound is enabled.
        if (soundEnabled) {
            if (game.currentScene.sceneKind == 3) {
                GameScreen.stopAllSounds();
                return;
            }

            if (game.currentScene.sceneKind == 4) {
                subMode = 3;
                // playSound runs only when pendingSound differs, so repeated entries into this
                // kind don't restart the same sound.
                if (pendingSound != subMode) {
                    pendingSound = subMode;
                    playSound(subMode);
                }
                return;
            }

            if (game.currentScene.sceneKind == 0) {
                selectedIndex = 1;
                MainScene.endingFlag = 0;
                return;
            }

            if (game.currentScene.sceneKind == 1) {
                subMode = 0;
                if (pendingSound != subMode) {
                    pendingSound = subMode;
                    playSound(subMode);
                }
            }
        }
    }
}
