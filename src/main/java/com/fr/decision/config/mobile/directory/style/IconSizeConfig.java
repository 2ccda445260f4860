package com.fr.decision.config.mobile.directory.style;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The size in pixels of the first-level directory icons of the T9 entry style, held by
 * {@link T9DirectoryStyleConfig}.
 */
public class IconSizeConfig {

    /**
     * Width and height both start at 48, which gives a square icon.
     */
    private static final int DEFAULT_SIZE = 48;

    private Conf<Integer> width = Holders.simple(DEFAULT_SIZE);

    private Conf<Integer> height = Holders.simple(DEFAULT_SIZE);

    public int getWidth() {
        return width.get();
    }

    /**
     * Any int is stored as given; no range is checked.
     */
    public void setWidth(int width) {
        this.width.set(width);
    }

    public int getHeight() {
        return height.get();
    }

    public void setHeight(int height) {
        this.height.set(height);
    }
}
