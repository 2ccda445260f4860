/*
 * Carries a home page entry's exported pages: an integer page type and one page for each device
 * (pc, Android phone, Android pad, iPhone and iPad). An empty constructor with setters fills it
 * field by field, and a full constructor fills it at once.
 */
package com.fr.decision.webservice.bean.data.transfer.entry;

import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;

/**
 * The exported pages of a home page entry: the page type and the page of each device.
 */
public class TransferExportEntityHomeExtraPropsBean extends TransferExportEntityDataExtraPropsBean {

    /**
     * The page type is kept as a plain integer, so any value passes through this bean unchecked.
     */
    private int type;

    private String androidPhoneHomePage;

    private String androidPadHomePage;

    private String iPadHomePage;

    private String iPhoneHomePage;

    private String pcHomePage;

    public TransferExportEntityHomeExtraPropsBean() {
    }

    /**
     * The arguments run Android phone, Android pad, iPad, iPhone, then pc. All five are strings,
     * so a swapped pair still compiles and silently puts a page on the wrong device.
     */
    public TransferExportEntityHomeExtraPropsBean(int type, String androidPhoneHomePage, String androidPadHomePage, String iPadHomePage, String iPhoneHomePage, String pcHomePage) {
        this.type = type;
        this.androidPhoneHomePage = androidPhoneHomePage;
        this.androidPadHomePage = androidPadHomePage;
        this.iPadHomePage = iPadHomePage;
        this.iPhoneHomePage = iPhoneHomePage;
        this.pcHomePage = pcHomePage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAndroidPhoneHomePage() {
        return androidPhoneHomePage;
    }

    public void setAndroidPhoneHomePage(String androidPhoneHomePage) {
        this.androidPhoneHomePage = androidPhoneHomePage;
    }

    public String getAndroidPadHomePage() {
        return androidPadHomePage;
    }

    public void setAndroidPadHomePage(String androidPadHomePage) {
        this.androidPadHomePage = androidPadHomePage;
    }

    /**
     * The accessors are named getiPadHomePage and setiPadHomePage with a lower-case i. Libraries
     * that derive property names from getters and setters go by these names, so renaming them can
     * change the property name in serialized data.
     */
    public String getiPadHomePage() {
        return iPadHomePage;
    }

    public void setiPadHomePage(String iPadHomePage) {
        this.iPadHomePage = iPadHomePage;
    }

    public String getiPhoneHomePage() {
        return iPhoneHomePage;
    }

    public void setiPhoneHomePage(String iPhoneHomePage) {
        this.iPhoneHomePage = iPhoneHomePage;
    }

    public String getPcHomePage() {
        return pcHomePage;
    }

    public void setPcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
    }

}
