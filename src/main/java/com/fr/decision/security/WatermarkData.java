/*
 * Keeps each watermark setting in a Conf holder with its default. Plain getters and setters read
 * and write the holders.
 */
package com.fr.decision.security;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

import java.awt.Color;

/**
 * The look of the watermark, kept in the watermark config: colour (stored as its RGB value), font
 * size, text, text type and the gaps between the marks.
 */
public class WatermarkData {

    private Conf<Integer> color = Holders.simple(0xc0c0c0);

    private Conf<Integer> fontSize = Holders.simple(14);

    /**
     * Used only when the text type is FORMULA, since DEFAULT ignores the saved text.
     */
    private Conf<String> text = Holders.simple("${fine_username}");

    private Conf<WatermarkTextType> textType = Holders.obj(WatermarkTextType.DEFAULT, WatermarkTextType.class);

    private Conf<Integer> horizontalGap = Holders.simple(200);

    private Conf<Integer> verticalGap = Holders.simple(100);

    public WatermarkData() {
    }

    /**
     * new Color(int) reads the 24 bits as RGB and sets alpha to 255, so the colour read back is
     * always opaque.
     */
    public Color getColor() {
        return new Color(color.get());
    }

    /**
     * The mask drops the alpha byte. For example, red at alpha 128 has getRGB 0x80ff0000 and is
     * stored as 0xff0000, so getColor returns opaque red.
     */
    public void setColor(Color color) {
        this.color.set(color.getRGB() & 0xffffff);
    }

    public int getFontSize() {
        return fontSize.get();
    }

    public void setFontSize(int fontSize) {
        this.fontSize.set(fontSize);
    }

    public String getText() {
        return text.get();
    }

    public void setText(String text) {
        this.text.set(text);
    }

    public WatermarkTextType getTextType() {
        return textType.get();
    }

    public void setTextType(WatermarkTextType textType) {
        this.textType.set(textType);
    }

    public int getHorizontalGap() {
        return horizontalGap.get();
    }

    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap.set(horizontalGap);
    }

    public int getVerticalGap() {
        return verticalGap.get();
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap.set(verticalGap);
    }
}
