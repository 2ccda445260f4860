/*
 * Maps a row of fine_homepage_expand to a JPA entity with a page type and one page string for each
 * of five devices, read and written only through plain getters and setters.
 */
package com.fr.decision.authority.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The stored extra data of a home page entry, under the entry's id: the page type and the page
 * of each device.
 */
@Entity
@Table(name = "fine_homepage_expand")
public class HomePageExpandEntity extends BaseEntity {

    /**
     * A primitive int, so an unset type is stored as 0.
     */
    @Column(name = "type")
    private int type;

    /**
     * Each of the five device pages allows up to 1000 characters and is set independently of the
     * others.
     */
    @Column(name = "pcHomePage", length = 1000)
    private String pcHomePage;

    @Column(name = "androidPhoneHomePage", length = 1000)
    private String androidPhoneHomePage;

    @Column(name = "androidPadHomePage", length = 1000)
    private String androidPadHomePage;

    @Column(name = "iPhoneHomePage", length = 1000)
    private String iPhoneHomePage;

    @Column(name = "iPadHomePage", length = 1000)
    private String iPadHomePage;

    public int getType() {
        return type;
    }

    public void setType(int type) {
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
     * The lowercase i after get makes JavaBeans introspection name this property iPhoneHomePage,
     * matching the field; writing getIPhoneHomePage would change the property name to
     * IPhoneHomePage.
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
