/*
 * Holds a DAOSession built from the given DBProvider, plus references to eight DAOs and one
 * AuthorityController, all installed through setters after construction. Nothing is created
 * lazily: each DAO and controller getter returns null until its setter has run, so setup must
 * install them before anything reads them. The same DAOSession is also handed out as the
 * TransactionProvider.
 */
package com.fr.decision.authority.session.controller;

import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.dao.AuthorityDAO;
import com.fr.decision.authority.dao.CustomRoleDAO;
import com.fr.decision.authority.dao.DepRoleDAO;
import com.fr.decision.authority.dao.DepartmentDAO;
import com.fr.decision.authority.dao.ExtraPropertyDAO;
import com.fr.decision.authority.dao.PostDAO;
import com.fr.decision.authority.dao.UserDAO;
import com.fr.decision.authority.dao.UserRoleMiddleDAO;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * What the authority controllers share: the DAO session over one database, the DAOs made on it,
 * and the authority controller they ask for authority entity types.
 */
public class ControllerSession {

    /**
     * Created once in the constructor and never replaced, so getDAOSession and getSessionStore
     * always return this one object.
     */
    private final DAOSession daoSession;

    /**
     * This and the other DAO fields start null and are filled only through their setters.
     */
    private UserDAO userDAO;

    private DepartmentDAO departmentDAO;

    private PostDAO postDAO;

    private CustomRoleDAO customRoleDAO;

    private DepRoleDAO depRoleDAO;

    private UserRoleMiddleDAO userRoleMiddleDAO;

    private ExtraPropertyDAO extraPropertyDAO;

    private AuthorityDAO authorityDAO;

    /**
     * Null until setAuthorityController is called.
     */
    private AuthorityController authorityController;

    /**
     * Builds only the DAO session; no DAO or controller is created here.
     */
    public ControllerSession(DBProvider provider) {
        this.daoSession = new DAOSession(provider);
    }

    public DAOSession getDAOSession() {
        return daoSession;
    }

    /**
     * The session and transaction control that the controller proxies open and close.
     */
    public TransactionProvider getSessionStore() {
        // Returns the same object as getDAOSession, viewed through its TransactionProvider type.
        return daoSession;
    }

    public UserDAO getUserDAO() {
        return userDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public DepartmentDAO getDepartmentDAO() {
        return departmentDAO;
    }

    public void setDepartmentDAO(DepartmentDAO departmentDAO) {
        this.departmentDAO = departmentDAO;
    }

    public PostDAO getPostDAO() {
        return postDAO;
    }

    public void setPostDAO(PostDAO postDAO) {
        this.postDAO = postDAO;
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return customRoleDAO;
    }

    public void setCustomRoleDAO(CustomRoleDAO customRoleDAO) {
        this.customRoleDAO = customRoleDAO;
    }

    public DepRoleDAO getDepRoleDAO() {
        return depRoleDAO;
    }

    public void setDepRoleDAO(DepRoleDAO depRoleDAO) {
        this.depRoleDAO = depRoleDAO;
    }

    public UserRoleMiddleDAO getUserRoleMiddleDAO() {
        return userRoleMiddleDAO;
    }

    public void setUserRoleMiddleDAO(UserRoleMiddleDAO userRoleMiddleDAO) {
        this.userRoleMiddleDAO = userRoleMiddleDAO;
    }

    public ExtraPropertyDAO getExtraPropertyDAO() {
        return extraPropertyDAO;
    }

    public void setExtraPropertyDAO(ExtraPropertyDAO extraPropertyDAO) {
        this.extraPropertyDAO = extraPropertyDAO;
    }

    public AuthorityDAO getAuthorityDAO() {
        return authorityDAO;
    }

    public void setAuthorityDAO(AuthorityDAO authorityDAO) {
        this.authorityDAO = authorityDAO;
    }

    public AuthorityController getAuthorityController() {
        return authorityController;
    }

    /**
     * There is no check for null or for an earlier value; a second call simply replaces the
     * controller.
     */
    public void setAuthorityController(AuthorityController authorityController) {
        this.authorityController = authorityController;
    }
}
