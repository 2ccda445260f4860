/*
 * Carries four global on/off switches between the pages and the authority settings. Each field is
 * a plain boolean with a getter and setter, and no rule in the bean ties one switch to another.
 */
package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The global authority settings: grade authority, edit-report authority, data connection
 * authority and template authority.
 */
public class AuthorityConfigBean extends BaseBean {

    /**
     * An explicit serialVersionUID means changing the fields does not by itself change the
     * serialized identity of the class.
     */
    private static final long serialVersionUID = 2874105973317650961L;

    /**
     * Primitive booleans default to false, so a bean whose switches are never set reports every
     * switch off.
     */
    private boolean gradeAuthority;

    private boolean editReportAuthority;

    private boolean dataConnectionAuthority;

    private boolean templateAuthority;

    public boolean isGradeAuthority() {
        return gradeAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = gradeAuthority;
    }

    public boolean isEditReportAuthority() {
        return editReportAuthority;
    }

    public void setEditReportAuthority(boolean editReportAuthority) {
        this.editReportAuthority = editReportAuthority;
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public boolean isTemplateAuthority() {
        return templateAuthority;
    }

    public void setTemplateAuthority(boolean templateAuthority) {
        this.templateAuthority = templateAuthority;
    }
}
