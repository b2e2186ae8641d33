/**
 * Holds a tile index plus a static view origin shared by all instances. centerOn turns the tile
 * into pixels on a 24-pixel grid and centers a 240 by 320 view on it, clamped to the map's edges.
 */
public final class Camera {

    public short scene;
    public static short cameraX;
    public static short cameraY;
    public static short targetX;
    public static short targetY;
    public byte direction;
    public short tileCoord;

    public Camera() {
        cameraX = 0;
        cameraY = 0;
        direction = 1;
        scene = 0;
    }

    public final void centerOn(short tile) {
        tileCoord = tile;
        short pixelX = (short)(tileCoord % MainScene.mapController.map.colCount * 24);
        short pixelY = (short)(tileCoord / MainScene.mapController.map.colCount * 24);
        // Example: with 20 columns, tile 45 is column 5, row 2, so pixelX is 120 and cameraX is
        // 12. The added 12 aims at the middle of the tile.
        cameraX = (short)((pixelX - 120) + 12);
        if(cameraX < 0) {
            cameraX = 0;
        } else if(cameraX + 240 > MainScene.mapController.map.pixelWidth) {
            cameraX = (short)(MainScene.mapController.map.pixelWidth - 240);
        }
        cameraY = (short)((pixelY - 160) + 12);
        if(cameraY < 0) {
            cameraY = 0;
            return;
        }
        if(cameraY + 320 > MainScene.mapController.map.pixelHeight) {
            cameraY = (short)(MainScene.mapController.map.pixelHeight - 320);
        }
    }
}
