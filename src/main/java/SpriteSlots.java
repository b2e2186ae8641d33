/**
 * Shared static holder for 28 MainMenu slots, a current entry and a count.
 */
public final class SpriteSlots {
    public static MainMenu[] slots = new MainMenu[28];
    public static MainMenu current = null;
    public static int count = 0;
}
