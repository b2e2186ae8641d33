/*
 * Draws one map object built from several image parts, each placed around the centre of the
 * object's tile on a 24-pixel grid. The static tables are shared by all instances: frameLayout,
 * indexed by sprite id, holds triples of part index and x/y offset, and frameInfo, indexed by
 * part, holds image index, source x, source y, width and height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapSprite {

    public static Image[] images;
    public static short[][] frameInfo;
    public static short[][] frameLayout;
    public int spriteId;
    public int tileX;
    public int tileY;
    public int srcIndex;
    public int offsetX;
    public int offsetY;
    public int imageIndex;
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public int screenX;
    public int screenY;

    public MapSprite(short sid, int x, int y) {
        tileX = x;
        tileY = y;
        spriteId = sid;
    }

    public final void paint(Graphics g) {
        // Each layout row is read as triples, so it draws length / 3 parts and ignores any
        // trailing partial triple.
        for (int i = 0; i < frameLayout[spriteId].length / 3; i++) {
            srcIndex = frameLayout[spriteId][i * 3];
            offsetX = frameLayout[spriteId][i * 3 + 1];
            offsetY = frameLayout[spriteId][i * 3 + 2];
            imageIndex = frameInfo[srcIndex][0];
            srcX = frameInfo[srcIndex][1];
            srcY = frameInfo[srcIndex][2];
            width = frameInfo[srcIndex][3];
            height = frameInfo[srcIndex][4];
            // The part is centred on the tile centre plus its offset: tileX 2, width 30, offsetX 0
            // gives 48 - 15 + 0 + 12 = 45, so its middle lands at x 60.
            screenX = tileX * 24 - width / 2 + offsetX + 12;
            screenY = tileY * 24 - height / 2 + offsetY + 12;
            // Parts wholly outside the 240x320 view at Camera.cameraX/cameraY are skipped.
            if (screenX <= Camera.cameraX - width || screenX >= Camera.cameraX + 240 ||
                    screenY <= Camera.cameraY - height || screenY >= Camera.cameraY + 320) {
                    continue;
                }
            // The clip limits drawing to the part's rectangle, and shifting the image back by
            // srcX/srcY makes only that region of the shared image show.
            g.setClip(screenX, screenY, width, height);
            g.drawImage(images[imageIndex], screenX - srcX, screenY - srcY, 0);
        }

    }
}
