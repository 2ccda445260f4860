package com.fr.decision.webservice.bean.security;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The watermark settings as the web layer sees them: whether it is shown, the colour as
 * "#rrggbb", the font size, the text, the text type's value and the gaps between the marks.
 */
public class WatermarkBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private boolean valid;

    /**
     * Kept as text. Nothing here checks the "#rrggbb" form, so a bad value passes through to
     * whoever reads it.
     */
    private String color;

    private int fontSize;

    private String text;

    /**
     * The int value of the text type, not the type itself. It is 0 when never set.
     */
    private int textType;

    /**
     * The gaps and the font size are plain ints, unchecked and 0 when never set.
     */
    private int horizontalGap;

    private int verticalGap;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
    }
}
