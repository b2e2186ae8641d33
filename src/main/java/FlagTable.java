/**
 * An NPC of the tile map, and the story tables kept by NPC sprite id: flags (shown), values (its
 * tileX) and states (its tileY), 400 of each, plus the story counters.
 */
public final class FlagTable {

    public static boolean[] flags = new boolean[400];
    public static short[] values = new short[400];
    public static short[] states = new short[400];
    public static short[] counters = new short[400];

    public short spriteId;
    public short tileX;
    public short tileY;
    private short startX;
    private short startY;

    public FlagTable(int sid, int x, int y) {
        spriteId = (short) sid;
        tileX = startX = (short) x;
        tileY = startY = (short) y;
    }

    public final void setFrame(short frame) {
        tileX = frame;
    }

    /**
     * Puts the NPC back where the map placed it.
     */
    public final void reset() {
        tileX = startX;
        tileY = startY;
    }
}
