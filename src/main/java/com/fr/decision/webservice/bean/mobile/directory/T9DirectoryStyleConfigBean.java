/*
 * Carries the T9 style settings as plain accessors with no checks. Any int, including 0 or a
 * negative number, is accepted for the column count, icon size and font size, and the colour is
 * kept as free text.
 */
package com.fr.decision.webservice.bean.mobile.directory;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The T9 entry style settings: whether the default look is changed, and the first directory level's column count, icon size, font size, font colour and weight.
 */
public class T9DirectoryStyleConfigBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false, and every number of a new bean starts at 0, so values read before any setter
     * runs are the language defaults rather than a usable style.
     */
    private boolean modifyDefaultStyle;
    private int columnCount;
    private int iconWidth;
    private int iconHeight;
    private int fontSize;
    /**
     * No format is enforced: the string is stored as sent and may be null.
     */
    private String fontColor;
    private boolean bold;

    public boolean isModifyDefaultStyle() {
        return modifyDefaultStyle;
    }

    public void setModifyDefaultStyle(boolean modifyDefaultStyle) {
        this.modifyDefaultStyle = modifyDefaultStyle;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
