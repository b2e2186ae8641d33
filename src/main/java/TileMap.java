/*
 * Reads a binary map in a fixed field order and splits the result between this object and shared
 * static tables. These hold the image list and main resource index, the grid size and tile array,
 * the effect sprites, the frame records, the frame layouts and the NPC entries. Loading a map
 * replaces the statics left by the previous one. Any read error is printed and leaves the later
 * fields unset.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {

    public short pixelWidth;
    public short pixelHeight;
    public byte colCount;
    public byte rowCount;
    public byte npcCount;
    public short[] tiles;
    public FlagTable[] npcs;

    public TileMap() {
    }

    public TileMap(String path, short mapId) {
        loadMap(path);
    }

    public TileMap(DataInputStream dis) {
        readMap(dis);
    }

    private void loadMap(String path) {
        System.out.println("path:" + path);
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        readMap(dis);
        try {
            dis.close();
        } catch (Exception e) {
        }
    }

    private void readMap(DataInputStream dis) {
        try {
            byte resCount = dis.readByte();
            System.out.println("resCount:" + resCount);
            GameScreen.mainResIndex = dis.readByte();
            System.out.println("mainResIndex:" + GameScreen.mainResIndex);
            // After mainResIndex come resCount - 1 image id bytes; an id of 90 or more leaves its
            // slot null.
            MapSprite.images = new Image[resCount - 1];
            for (int i = 0; i < resCount - 1; i++) {
                byte imageId;
                if ((imageId = dis.readByte()) < 90) {
                    MapSprite.images[i] = GameScreen.loadImage("/mapImg/" + imageId + ".png");
                }
            }
            dis.readByte();
            colCount = dis.readByte();
            rowCount = dis.readByte();
            System.out.println("m_byt_verNum:" + colCount);
            System.out.println("m_byt_horNum:" + rowCount);
            // Tiles are 24 pixels square, so 20 columns give 480. The counts are signed bytes, so
            // a value above 127 reads as negative.
            pixelWidth = (short)(colCount * 24);
            pixelHeight = (short)(rowCount * 24);
            // Stored row by row, which matches Camera.centerOn's tile % colCount and tile /
            // colCount.
            tiles = new short[rowCount * colCount];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = dis.readShort();
            }
            dis.readShort();
            // The old effect array is released and a collection requested before the new array is
            // allocated.
            GameScreen.effects = null;
            System.gc();
            byte effectCount = dis.readByte();
            GameScreen.effects = new MapSprite[effectCount];
            for (int i = 0; i < effectCount; i++) {
                GameScreen.effects[i] = new MapSprite(dis.readByte(), dis.readByte(), dis.readByte());
            }
            byte frameCount = dis.readByte();
            // Each frame record is five shorts.
            MapSprite.frameInfo = new short[frameCount][5];
            for (int i = 0; i < frameCount; i++) {
                for (int j = 0; j < 5; j++) {
                    MapSprite.frameInfo[i][j] = dis.readShort();
                }
            }
            byte layerCount = dis.readByte();
            MapSprite.frameLayout = new short[layerCount][];
            for (int i = 0; i < layerCount; i++) {
                byte cellCount = dis.readByte();
                // Cells are stored flat at three shorts each, so cell j occupies j * 3 to j * 3 +
                // 2.
                MapSprite.frameLayout[i] = new short[cellCount * 3];
                for (int j = 0; j < cellCount; j++) {
                    MapSprite.frameLayout[i][j * 3] = dis.readShort();
                    MapSprite.frameLayout[i][j * 3 + 1] = dis.readShort();
                    MapSprite.frameLayout[i][j * 3 + 2] = dis.readShort();
                }
            }
            npcCount = dis.readByte();
            npcs = new FlagTable[npcCount];
            // Each NPC is a sprite id and two tile values, like the effects above.
            for (int i = 0; i < npcCount; i++) {
                npcs[i] = new FlagTable(dis.readByte(), dis.readByte(), dis.readByte());
            }
            System.out.println("m_byt_npcNum:" + npcCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
