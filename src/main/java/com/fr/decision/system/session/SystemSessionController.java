/*
 * Builds the database layer for the system records: the constructor adds the six fixed entity
 * classes, then every class the message entity factory holds at that moment, to the provider, and
 * only then wraps the provider in a DAO session. The DAO fields start null and are filled from
 * outside through the setters; each getter returns whatever was last set. The one DAO session is
 * handed out both as itself and as its transaction interface.
 */
package com.fr.decision.system.session;

import com.fr.decision.security.dao.BlockIpDAO;
import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.dao.BackupNodeDAO;
import com.fr.decision.system.dao.FavoriteEntryDAO;
import com.fr.decision.system.dao.LoginDetailInfoDAO;
import com.fr.decision.system.dao.LoginLockDAO;
import com.fr.decision.system.dao.MessageDAO;
import com.fr.decision.system.entity.BackupNodeEntity;
import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.message.MessageEntityFactory;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * The database side of the system records: registers their entity classes (with those of the
 * registered message types) with the provider, and holds the one DAO session that all system DAOs
 * share.
 */
public class SystemSessionController {

    /**
     * Created once in the constructor; every getter of the session returns this same object.
     */
    private final DAOSession daoSession;

    /**
     * This and the other DAO fields stay null until their setter is called.
     */
    private BackupNodeDAO backupNodeDAO;

    private MessageDAO messageDAO;

    private LoginDetailInfoDAO loginDetailInfoDAO;

    private FavoriteEntryDAO favoriteEntryDAO;

    private BlockIpDAO blockIpDAO;

    private LoginLockDAO loginLockDAO;

    public SystemSessionController(DBProvider provider) {
        // All entity classes are added before the DAO session is created from the provider.
        provider.addEntityClasses(BackupNodeEntity.class, MessageEntity.class, LoginDetailInfoEntity.class,
                FavoriteEntryEntity.class, BlockIpEntity.class, LoginLockEntity.class);
        // Only message classes registered with the factory before this constructor runs are added;
        // the empty array lets toArray size the result for the varargs call.
        provider.addEntityClasses(MessageEntityFactory.getAllClass().toArray(new Class<?>[0]));
        this.daoSession = new DAOSession(provider);
    }

    public DAOSession getDAOSession() {
        return daoSession;
    }

    /**
     * The session and transaction control of the DAO session.
     */
    public TransactionProvider getSessionStore() {
        // The same object as getDAOSession returns, seen through its transaction interface.
        return daoSession;
    }

    public BackupNodeDAO getBackupNodeDAO() {
        return backupNodeDAO;
    }

    public void setBackupNodeDAO(BackupNodeDAO backupNodeDAO) {
        this.backupNodeDAO = backupNodeDAO;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public void setMessageDAO(MessageDAO messageDAO) {
        this.messageDAO = messageDAO;
    }

    public LoginDetailInfoDAO getLoginDetailInfoDAO() {
        return loginDetailInfoDAO;
    }

    public void setLoginDetailInfoDAO(LoginDetailInfoDAO loginDetailInfoDAO) {
        this.loginDetailInfoDAO = loginDetailInfoDAO;
    }

    public FavoriteEntryDAO getFavoriteEntryDAO() {
        return favoriteEntryDAO;
    }

    public void setFavoriteEntryDAO(FavoriteEntryDAO favoriteEntryDAO) {
        this.favoriteEntryDAO = favoriteEntryDAO;
    }

    public BlockIpDAO getBlockIpDAO() {
        return blockIpDAO;
    }

    public void setBlockIpDAO(BlockIpDAO blockIpDAO) {
        this.blockIpDAO = blockIpDAO;
    }

    public LoginLockDAO getLoginLockDAO() {
        return loginLockDAO;
    }

    public void setLoginLockDAO(LoginLockDAO loginLockDAO) {
        this.loginLockDAO = loginLockDAO;
    }
}
