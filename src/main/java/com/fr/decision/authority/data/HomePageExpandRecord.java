/*
 * Stores per-device home page settings for one entry, reusing the entry's id as its own. The
 * fields are plain bean properties with no chainable methods.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * The extra data of a home page entry (expand type 2): its id is the entry's id; the page shown
 * on each device and what the pages name.
 */
public class HomePageExpandRecord extends BaseDataRecord {

    /**
     * Defaults to LINK, so a record made without setType still has a type.
     */
    private HomePageType type = HomePageType.LINK;

    /**
     * Each device page is null until it is set; nothing here falls back from one device's page to
     * another's.
     */
    private String pcHomePage;

    private String androidPhoneHomePage;

    private String androidPadHomePage;

    private String iPhoneHomePage;

    private String iPadHomePage;

    public HomePageType getType() {
        return type;
    }

    public void setType(HomePageType type) {
        this.type = type;
    }

    public String getPcHomePage() {
        return pcHomePage;
    }

    public void setPcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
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
     * The lower-case i after get keeps the JavaBeans property name iPhoneHomePage; a
     * getIPhoneHomePage spelling would yield the property IPhoneHomePage instead.
     */
    public String getiPhoneHomePage() {
        return iPhoneHomePage;
    }

    public void setiPhoneHomePage(String iPhoneHomePage) {
        this.iPhoneHomePage = iPhoneHomePage;
    }

    public String getiPadHomePage() {
        return iPadHomePage;
    }

    public void setiPadHomePage(String iPadHomePage) {
        this.iPadHomePage = iPadHomePage;
    }
}
