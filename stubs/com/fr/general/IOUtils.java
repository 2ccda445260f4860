// Stand-in for the platform's stream helpers, as the files call them.
package com.fr.general;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the platform's stream helpers.
 */
public class IOUtils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it; a stream that cannot be read gives
     * the text read so far.
     */
    public static String inputStream2String(InputStream in) throws UnsupportedEncodingException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException ignore) {
            // the text read so far
        }
        return out.toString("UTF-8");
    }

    /**
     * The image of a class path resource (a leading slash optional); a missing resource fails.
     */
    public static java.awt.image.BufferedImage readImage(String path) throws IOException {
        InputStream in = IOUtils.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            throw new IOException("no image resource " + path);
        }
        try {
            return javax.imageio.ImageIO.read(in);
        } finally {
            in.close();
        }
    }
}
