import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the battle stage. The battle rules are not part of this source: this scene only
 * loads the chapter map and the battle images, shows the map sprites and the panel of the current
 * unit, lets up and down pick the unit, and ends the stage as won on the confirm key.
 */
public final class StageScene extends GameScreen {

    public static int selection;
    public static boolean infoVisible;
    public static byte progressLevel;
    public Image choiceImage;
    public Image moveRangeImage;
    public Image attackRangeImage;
    public Image skillRangeImage;
    public Image cureRangeImage;
    public int menuIndex;
    public Actor currentActor;
    public boolean loaded;
    public Vector<Actor> savedActors;
    public int savedCount;
    public byte savedIndex;

    public StageScene() {
        items = new Vector();
        sceneKind = 4;
    }

    /**
     * Builds the units, unless a battle record restored them: the chapter's heroes as Actors. Then
     * loads their portraits, which cachedImages holds for the stage.
     */
    public static void loadAll() {
        StageScene stage = game.stageScene;
        if (!stage.loaded) {
            stage.savedActors = new Vector<Actor>();
            for (int i = 0; i < GameTables.partyIndices[scrollOffset].length; i++) {
                stage.savedActors.addElement(new Actor(MainScene.heroes.elementAt(GameTables.partyIndices[scrollOffset][i])));
            }
            stage.savedIndex = 0;
        }
        for (int i = 0; i < stage.savedActors.size(); i++) {
            int portrait = stage.savedActors.elementAt(i).portraitId;
            if (headImages[portrait] == null) {
                headImages[portrait] = loadImage("/head/" + portrait + ".png");
            }
        }
        cachedImages = headImages;
        stage.menuIndex = stage.savedIndex;
        stage.currentActor = stage.savedActors.elementAt(stage.menuIndex);
        infoVisible = true;
    }

    public final void loadMapData(DataInputStream dis) {
        // The parser leaves the map's sprites in GameScreen.effects and MapSprite's tables.
        new TileMap(dis);
        Camera.cameraX = 0;
        Camera.cameraY = 0;
    }

    public final void setGame(GameCanvas canvas) {
        game = canvas;
        graphics = game.graphics;
    }

    /**
     * Leaving the stage drops its units and images, so the next stage loads its own.
     */
    public final void update() {
        game.releaseResources();
        loaded = false;
        savedActors = null;
        currentActor = null;
        cachedImages = null;
        choiceImage = null;
        moveRangeImage = null;
        attackRangeImage = null;
        skillRangeImage = null;
        cureRangeImage = null;
    }

    public final void render() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // MapSprite.paint works in map pixels, so the view is moved to the camera first.
        graphics.translate(-Camera.cameraX, -Camera.cameraY);
        for (int i = 0; i < effects.length; i++) {
            effects[i].paint(graphics);
        }
        graphics.translate(Camera.cameraX, Camera.cameraY);
        drawActorPanel(currentActor);
    }

    /**
     * Up and down pick the current unit. Confirm wins the stage: chapter and stage advance, the
     * event state is reset and the next stage's story plays.
     */
    public final void onKeyPressed(int key) {
        switch (key) {
            case -1:
                menuIndex = (menuIndex + savedActors.size() - 1) % savedActors.size();
                currentActor = savedActors.elementAt(menuIndex);
                break;
            case -2:
                menuIndex = (menuIndex + 1) % savedActors.size();
                currentActor = savedActors.elementAt(menuIndex);
                break;
            case -5:
            case -6:
                scrollOffset++;
                stage++;
                MainScene.resetGameState();
                game.transition.startWithMode(this, game.mainScene, (byte) 1);
                break;
            default:
                break;
        }
    }

    public final void onPointerPressed(int x, int y) {
    }
}
