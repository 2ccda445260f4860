/*
 * Turns one live report session into a serializable row for the memory page: the factory reads the
 * id, path, user, address and show type from the session, the cell count from the session helper,
 * and derives idle time from a clock value the caller supplies. The rest are plain accessors.
 */
package com.fr.decision.system.monitor.session;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.core.SessionHelper;

/**
 * A live report session as the memory page lists it: its id, template, user and address, how it is
 * shown, its cells and how long it has been idle (milliseconds).
 */
public class LiveSessionBean extends BaseBean {
    private static final long serialVersionUID = 3785027360198734311L;

    private String sessionID;
    private String name;
    private String userName;
    private String ip;
    private String type;
    private int cellCount;
    private long idleTime;

    /**
     * The caller passes now so that every row of one listing is measured from the same instant.
     */
    public static LiveSessionBean createLiveSessionBean(SessionProvider session, long now) {
        LiveSessionBean bean = new LiveSessionBean();
        // Sessions may have no web context; user name and address are then empty strings rather
        // than null.
        WebContextProvider webContext = session.getWebContext();
        bean.setSessionID(session.getSessionID());
        bean.setName(session.getRelativePath());
        bean.setUserName(webContext == null ? "" : webContext.getUserName());
        bean.setIp(webContext == null ? "" : webContext.getAddress());
        bean.setType(SessionShowTypeHelper.getSessionShowType(session.getOp()));
        // Looked up by session id through the same helper the release strategy uses for its cell
        // limit.
        bean.setCellCount(SessionHelper.getCellCount(session.getSessionID()));
        // Milliseconds since last access, for example now 10000 and last access 4000 give 6000.
        bean.setIdleTime(now - session.getLastAccessTime());
        return bean;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCellCount() {
        return cellCount;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }
}
