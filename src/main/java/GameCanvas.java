import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The full-screen 240x320 canvas and the game loop. Each frame, 25 a second, the current screen
 * renders into an off-screen image that paint then shows. The screens are made once here.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int canvasWidth = 240;
    public static int canvasHeight = 320;
    public static Font font = GameTables.smallFont;

    public GameAppBase midlet;
    public Image buffer;
    public Graphics graphics;
    public int tick;
    public boolean quitRequested;
    public GameScreen currentScene;
    public PartySlots mainMenu;
    public MainScene mainScene;
    public SceneTransition transition;
    public StageScene stageScene;

    public GameCanvas(GameAppBase midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        buffer = Image.createImage(canvasWidth, canvasHeight);
        graphics = buffer.getGraphics();
        mainMenu = new PartySlots();
        mainScene = new MainScene();
        transition = new SceneTransition();
        stageScene = new StageScene();
        mainMenu.setGame(this);
        mainScene.setGame(this);
        transition.setGame(this);
        stageScene.setGame(this);
        mainMenu.loadLogo();
        currentScene = mainMenu;
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * Runs one frame every 40 ms until quitRequested is set, then ends the MIDlet. Play time
     * counts the frames spent in the story, the camp and the stage.
     */
    public void run() {
        while (!quitRequested) {
            long begin = System.currentTimeMillis();
            synchronized (this) {
                tick++;
                if (currentScene == mainScene || currentScene == stageScene) {
                    GameScreen.playTime++;
                }
                currentScene.render();
            }
            repaint();
            serviceRepaints();
            long wait = 40 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        try {
            midlet.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Keys reach the screens as the help text names them: 2, 8, 4, 6 as the directions -1 to -4,
     * * and 5 as the left soft key -6, # as the right soft key -7. Other codes pass unchanged.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                keyCode = -1;
                break;
            case KEY_NUM8:
                keyCode = -2;
                break;
            case KEY_NUM4:
                keyCode = -3;
                break;
            case KEY_NUM6:
                keyCode = -4;
                break;
            case KEY_STAR:
            case KEY_NUM5:
                keyCode = -6;
                break;
            case KEY_POUND:
                keyCode = -7;
                break;
            default:
                break;
        }
        synchronized (this) {
            currentScene.onKeyPressed(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (this) {
            currentScene.onPointerPressed(x, y);
        }
    }

    public static void loadTables() {
        new Skill().loadSkills();
    }

    /**
     * Reads /item.bin: a count byte, then one record per item id in UnitStats' field order.
     */
    public void loadGameData() {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/item.bin"));
        try {
            GameTables.units = new UnitStats[in.readByte()];
            for (int i = 0; i < GameTables.units.length; i++) {
                UnitStats item = new UnitStats();
                item.type = in.readByte();
                item.hp = in.readShort();
                item.icon = in.readShort();
                item.kind = in.readByte();
                item.hpBonus = in.readShort();
                item.mpBonus = in.readShort();
                item.spBonus = in.readByte();
                item.attackBonus = in.readShort();
                item.defenseBonus = in.readShort();
                item.magicAttackBonus = in.readShort();
                item.magicDefenseBonus = in.readShort();
                item.agilityBonus = in.readShort();
                item.luckBonus = in.readShort();
                item.skill1 = in.readByte();
                item.skill2 = in.readByte();
                item.price = in.readShort();
                GameTables.units[i] = item;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showText(TimedText text) {
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        graphics.drawString(text.text, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Called as a screen is left, once it has dropped its images.
     */
    public void releaseResources() {
        System.gc();
    }
}
