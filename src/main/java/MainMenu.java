import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An animated sprite: the frame data of a .sprite file and the sheet its frames are cut from.
 */
public final class MainMenu {

    public byte[] frameData;
    public Image sheet;

    public MainMenu(String spritePath, String imagePath) {
        sheet = GameScreen.loadImage(imagePath);
        try {
            InputStream in = getClass().getResourceAsStream(spritePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
            frameData = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
