/*
 * Process-wide registry that builds the system's data controllers once and hands them out. init
 * creates one SystemSessionController on the given DB provider and attaches a DAO for each area.
 * It then wraps each controller implementation in a proxy whose DataOperatorMethodHooks are bound
 * to the session store, and the getters return these proxies. unWrap returns the raw objects
 * registered during init. reset swaps in a fresh singleton so that init may run again.
 */
package com.fr.decision.system;

import com.fr.decision.base.db.transaction.DataOperatorMethodHooks;
import com.fr.decision.base.util.ProxyUtil;
import com.fr.decision.security.WebSecurityContext;
import com.fr.decision.security.controller.BlockIpController;
import com.fr.decision.security.controller.impl.BlockIpControllerImpl;
import com.fr.decision.security.dao.BlockIpDAO;
import com.fr.decision.system.controller.BackupNodeController;
import com.fr.decision.system.controller.FavoriteEntryController;
import com.fr.decision.system.controller.LoginDetailInfoController;
import com.fr.decision.system.controller.LoginLockController;
import com.fr.decision.system.controller.MessageController;
import com.fr.decision.system.controller.impl.BackupNodeControllerImpl;
import com.fr.decision.system.controller.impl.FavoriteEntryControllerImpl;
import com.fr.decision.system.controller.impl.LoginDetailInfoControllerImpl;
import com.fr.decision.system.controller.impl.LoginLockControllerImpl;
import com.fr.decision.system.controller.impl.MessageControllerImpl;
import com.fr.decision.system.dao.BackupNodeDAO;
import com.fr.decision.system.dao.FavoriteEntryDAO;
import com.fr.decision.system.dao.LoginDetailInfoDAO;
import com.fr.decision.system.dao.LoginLockDAO;
import com.fr.decision.system.dao.MessageDAO;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.transaction.TransactionProvider;

import java.util.HashMap;
import java.util.Map;

public class SystemContext {

    /**
     * reset replaces this, so code that kept an earlier getInstance result still sees the old
     * instance and its controllers.
     */
    private static SystemContext self = new SystemContext();

    /**
     * Set only at the end of init; if any step throws, it stays false and init can be called
     * again, though unWrapMap keeps the entries put before the failure.
     */
    private boolean initialized = false;

    private MessageController messageController = null;

    private BackupNodeController backupNodeController = null;

    private LoginDetailInfoController loginDetailInfoController = null;

    private FavoriteEntryController favoriteEntryController = null;

    private BlockIpController blockIpController = null;

    private LoginLockController loginLockController = null;


    /**
     * Maps a lookup class to the unproxied object registered for it; unWrap matches keys by
     * equality, so only the exact classes put in init are found, not their supertypes.
     */
    private Map<Class, Object> unWrapMap = new HashMap<Class, Object>();

    private SystemContext() {
    }

    public static SystemContext getInstance() {
        return self;
    }

    /**
     * Getters return null until this has run. The whole body holds this object's lock, so
     * concurrent callers cannot both pass the initialized check.
     */
    public SystemContext init(ContextOption option) throws Exception {
        synchronized (this) {
            if (initialized) {
                throw new IllegalAccessException("SystemContext has already initialized");
            }
            SystemSessionController controller = new SystemSessionController(option.getDBProvider());
            // Every DAO is built on this controller's one DAO session, and all of them are set
            // before any controller implementation is constructed from it.
            controller.setBackupNodeDAO(new BackupNodeDAO(controller.getDAOSession()));
            controller.setMessageDAO(new MessageDAO(controller.getDAOSession()));
            controller.setLoginDetailInfoDAO(new LoginDetailInfoDAO(controller.getDAOSession()));
            controller.setFavoriteEntryDAO(new FavoriteEntryDAO(controller.getDAOSession()));
            controller.setBlockIpDAO(new BlockIpDAO(controller.getDAOSession()));
            controller.setLoginLockDAO(new LoginLockDAO(controller.getDAOSession()));
            // A single hooks instance, tied to the session store, is shared by all six proxies.
            ProxyUtil.MethodHooks controllerMethodHooks = new DataOperatorMethodHooks(controller.getSessionStore());

            MessageController mc = new MessageControllerImpl(controller);
            unWrapMap.put(MessageController.class, mc);
            // Callers get the proxy, whose calls pass through the hooks; the raw mc stays
            // reachable only through unWrap.
            messageController = ProxyUtil.createProxy(mc, MessageController.class, controllerMethodHooks);

            BackupNodeController bc = new BackupNodeControllerImpl(controller);
            unWrapMap.put(BackupNodeController.class, bc);
            backupNodeController = ProxyUtil.createProxy(bc, BackupNodeController.class, controllerMethodHooks);

            LoginDetailInfoController lc = new LoginDetailInfoControllerImpl(controller);
            unWrapMap.put(LoginDetailInfoController.class, lc);
            loginDetailInfoController = ProxyUtil.createProxy(lc, LoginDetailInfoController.class, controllerMethodHooks);

            FavoriteEntryController fc = new FavoriteEntryControllerImpl(controller);
            unWrapMap.put(FavoriteEntryController.class, fc);
            favoriteEntryController = ProxyUtil.createProxy(fc, FavoriteEntryController.class, controllerMethodHooks);

            BlockIpController bic = new BlockIpControllerImpl(controller);
            // This entry and the login lock entry are keyed by the implementation class, so unWrap
            // finds them only when given BlockIpControllerImpl.class or
            // LoginLockControllerImpl.class.
            unWrapMap.put(BlockIpControllerImpl.class, bic);
            blockIpController = ProxyUtil.createProxy(bic, BlockIpController.class, controllerMethodHooks);

            LoginLockController llc = new LoginLockControllerImpl(controller);
            unWrapMap.put(LoginLockControllerImpl.class, llc);
            loginLockController = ProxyUtil.createProxy(llc, LoginLockController.class, controllerMethodHooks);

            //注册TransactionProvider
            unWrapMap.put(TransactionProvider.class, controller.getSessionStore());
            //加载ipList
            WebSecurityContext.getInstance().loadBlockIpList();

            initialized = true;
        }
        return this;
    }

    /**
     * Returns the object stored for exactly cls, or null when cls is null, nothing is registered
     * for it, or the stored object is not an instance of it; for example,
     * unWrap(TransactionProvider.class) yields the session store registered in init.
     */
    public <T> T unWrap(Class<T> cls) {
        if (cls == null) {
            return null;
        }
        Object o = unWrapMap.get(cls);

        if (cls.isInstance(o)) {
            return (T) o;
        }
        return null;
    }

    /**
     * Discards the current singleton, including its initialized flag and controllers, and resets
     * WebSecurityContext along with it.
     */
    public static void reset() {
        self = new SystemContext();
        WebSecurityContext.reset();
    }

    public MessageController getMessageController() {
        return messageController;
    }

    public BackupNodeController getBackupNodeController() {
        return this.backupNodeController;
    }

    /**
     * Each setter replaces only the controller that its getter returns; unWrapMap keeps the object
     * registered by init.
     */
    public void setBackupNodeController(BackupNodeController backupNodeController) {
        this.backupNodeController = backupNodeController;
    }

    public void setMessageController(MessageController messageController) {
        this.messageController = messageController;
    }

    public LoginDetailInfoController getLoginDetailInfoController() {
        return loginDetailInfoController;
    }

    public void setLoginDetailInfoController(LoginDetailInfoController loginDetailInfoController) {
        this.loginDetailInfoController = loginDetailInfoController;
    }

    public FavoriteEntryController getFavoriteEntryController() {
        return favoriteEntryController;
    }

    public void setFavoriteEntryController(FavoriteEntryController favoriteEntryController) {
        this.favoriteEntryController = favoriteEntryController;
    }

    public BlockIpController getBlockIpController() {
        return blockIpController;
    }

    public void setBlockIpController(BlockIpController blockIpController) {
        this.blockIpController = blockIpController;
    }

    public LoginLockController getLoginLockController() {
        return loginLockController;
    }

    public void setLoginLockController(LoginLockController loginLockController) {
        this.loginLockController = loginLockController;
    }
}
