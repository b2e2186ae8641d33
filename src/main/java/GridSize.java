/**
 * Stateless type; its constructor takes row and column counts and ignores both.
 */
public final class GridSize {

    public GridSize(int rowCount, int colCount) {
    }
}
