/**
 * Pairs a text string with a long time value.
 */
public final class TimedText {

    public String text;
    public long time;
}
