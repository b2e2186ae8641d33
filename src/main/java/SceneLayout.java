/**
 * Plain holder for a row count, a column count and a height.
 */
public final class SceneLayout {

    public byte rows;
    public byte cols;
    public short height;
}
