/*
 * Holds permission switches as Conf-backed booleans that all default to false, and can fill them
 * from an XML element tagged AuthorizeAttr. The grade and edit-report flags are gated by the
 * VT4FR.MultiPrivilege support check taken when the object is created. When that check fails,
 * their setters store false and their getters report false. The data connection flag is not gated.
 * writeXML writes nothing, so readXML is the only XML path here.
 */
package com.fr.decision.authorize;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.license.function.VT4FR;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 用来控制权限的属性
 */
public class AuthorizeAttr extends UniqueKey implements XMLable {
    public static final String XML_TAG = "AuthorizeAttr";

    private static final long serialVersionUID = 2592402760470903684L;

    /**
     * Evaluated once per instance at construction. Later changes in support are not seen by this
     * object.
     */
    private boolean supportMultiPrivilege = VT4FR.MultiPrivilege.isSupport();
    private Conf<Boolean> gradeAuthority = Holders.simple(false);
    private Conf<Boolean> editReportAuthority = Holders.simple(false);
    //数据连接管理权限
    private Conf<Boolean> dataConnectionAuthority = Holders.simple(false);

    public boolean isGradeAuthority() {
        return supportMultiPrivilege && gradeAuthority.get();
    }

    public void setGradeAuthority(boolean isGradeAuthority) {
        this.gradeAuthority.set(supportMultiPrivilege && isGradeAuthority);
    }

    public boolean isEditReportAuthority() {
        return supportMultiPrivilege && editReportAuthority.get();
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority.get();
    }

    public void setDataConnectionAuthority(boolean isDataConnectionAuthority) {
        this.dataConnectionAuthority.set(isDataConnectionAuthority);
    }

    public void setEditReportAuthority(boolean isEditReportAuthority) {
        this.editReportAuthority.set(supportMultiPrivilege && isEditReportAuthority);
    }

    @Override
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    @Deprecated
    public void readXML(XMLableReader reader) {
        // Only a child element named AuthorizeAttr is applied, and a missing attribute falls back
        // to false. Because the gated setters are used, gradeAuthority="true" still stores false
        // when multi-privilege is unsupported.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                setGradeAuthority(reader.getAttrAsBoolean("gradeAuthority", false));
                setEditReportAuthority(reader.getAttrAsBoolean("editReportAuthority", false));
                setDataConnectionAuthority(reader.getAttrAsBoolean("dataConnectionAuthority", false));
            }
        }
    }


    /**
     * Delegates to UniqueKey.clone and does not copy the Conf holders itself, unlike the passport
     * classes that clone each holder.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
