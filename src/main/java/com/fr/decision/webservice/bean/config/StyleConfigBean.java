/*
 * Holds platform style settings: title, header type, logo image id and name, head background mode
 * with its image id, name and color, a color scheme number and a list of custom colors. Getters
 * return fields as stored, and setters replace them without checks.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台样式对应的实体
 *
 */
public class StyleConfigBean extends BaseBean {

    private static final long serialVersionUID = 8350984899220429891L;
    /**
     * 平台标题
     */
    private String platformTitle = "";

    /**
     * 标题类型
     */
    private int headerType;

    /**
     * logo图片的id
     */
    private String logoImgId = "";

    /**
     * logo图片的名字
     */
    private String logoImgName = "";

    /**
     * An int whose meaning is not given here; like headerType and colorScheme it starts at 0, and
     * any number is accepted.
     */
    private int headBgMode;

    /**
     * 头部背景图片的id
     */
    private String headBgImgId = "";

    /**
     * 头部背景图片的名字
     */
    private String headBgImgName = "";
    /**
     * Starts as an empty string, like the other string fields, so getters return "" rather than
     * null on a fresh bean.
     */
    private String headBgColor = "";

    private int colorScheme;
    /**
     * Starts empty and mutable; the getter returns this list itself, so callers can edit it in
     * place, and the setter swaps in the caller's list without copying it.
     */
    private List<String> customColors = new ArrayList<String>();

    public int getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(int colorScheme) {
        this.colorScheme = colorScheme;
    }

    public String getHeadBgColor() {
        return headBgColor;
    }

    public void setHeadBgColor(String headBgColor) {
        this.headBgColor = headBgColor;
    }

    public List<String> getCustomColors() {
        return customColors;
    }

    public void setCustomColors(List<String> customColors) {
        this.customColors = customColors;
    }

    public int getHeadBgMode() {
        return headBgMode;
    }

    public void setHeadBgMode(int headBgMode) {
        this.headBgMode = headBgMode;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public void setPlatformTitle(String platformTitle) {
        this.platformTitle = platformTitle;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public String getLogoImgId() {
        return logoImgId;
    }

    public void setLogoImgId(String logoImgId) {
        this.logoImgId = logoImgId;
    }

    public String getLogoImgName() {
        return logoImgName;
    }

    public void setLogoImgName(String logoImgName) {
        this.logoImgName = logoImgName;
    }

    public String getHeadBgImgId() {
        return headBgImgId;
    }

    public void setHeadBgImgId(String headBgImgId) {
        this.headBgImgId = headBgImgId;
    }

    public String getHeadBgImgName() {
        return headBgImgName;
    }

    public void setHeadBgImgName(String headBgImgName) {
        this.headBgImgName = headBgImgName;
    }

}
