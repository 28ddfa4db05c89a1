package lib.gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an image pack: a u16 count, then per image an s32 length and that many bytes of PNG.
 */
public class ImageLoader {

    public static Image[] loadImages(String path) {
        InputStream stream = ImageLoader.class.getResourceAsStream(path);
        if (stream == null) {
            throw new RuntimeException(path);
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            Image[] images = new Image[in.readUnsignedShort()];
            for (int i = 0; i < images.length; i++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                images[i] = Image.createImage(png, 0, png.length);
            }
            in.close();
            return images;
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }
}
