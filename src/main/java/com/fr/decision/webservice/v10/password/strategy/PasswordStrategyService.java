/*
 * Applies the password strategy to users: a strength check on new passwords and, when regular
 * updates are enabled, an expiry check against the last change time. Both checks are skipped while
 * needClosePasswordStrategy holds. getPasswordWaringTime and checkPasswordNeedUpdate share
 * getWaringTime, which throws UserPasswordNeedUpdateException once the update cycle has run out
 * and otherwise returns the days left to warn about, or -1. checkPasswordNeedUpdate turns a
 * warning into a localized message that links to the user/account module.
 */
package com.fr.decision.webservice.v10.password.strategy;

import com.fr.decision.authority.data.User;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.exception.login.UserPasswordNeedUpdateException;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.exception.user.UserPasswordStrengthLimitException;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.password.strategy.check.PasswordStrengthLimitBox;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 密码策略
 **/
public class PasswordStrategyService {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to an instance that is not fully built.
     */
    private static volatile PasswordStrategyService instance;

    public static PasswordStrategyService getInstance() {
        if (instance == null) {
            synchronized (PasswordStrategyService.class) {
                if (instance == null) {
                    instance = new PasswordStrategyService();
                }
            }
        }
        return instance;
    }

    /**
     * 86,400,000 ms. Because this is a long, updateDays * ONE_DAY is computed in long arithmetic,
     * so a 30-day cycle gives 2,592,000,000 without int overflow.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    public int getPasswordWaringTime(HttpServletRequest req) throws Exception {
        User user = UserService.getInstance().getUserByRequest(req);
        if (user == null) {
            throw new UserNotExistException();
        }
        // No token is passed here, so an expiry exception raised for a request carries a null
        // token.
        return getWaringTime(user.getPasswordChangeTime(), null);
    }

    public void checkPasswordNeedUpdate(User user, String token) throws Exception {
        int waringTime = getWaringTime(user.getPasswordChangeTime(), token);
        // Any value from 0 up is sent. A warning of 0 happens when less than half a day remains,
        // because the day count rounds half up.
        if (waringTime > -1) {
            String value = String.valueOf(waringTime);
            MessageService.getInstance().sendMessageByUser(user, InterProviderFactory.getProvider().getLocText("Fine-Dec_Need_Update_Password", new String[]{value}),
                    "user/account", MessageUrlType.MODULE);
        }
    }

    public void checkPasswordStrength(String password, String token) throws Exception {
        if (needClosePasswordStrategy()) {
            return;
        }
        if (PasswordStrategyConfig.getInstance().isPasswordStrengthLimit()) {
            if (!PasswordStrengthLimitBox.checkPasswordStrength(password)) {
                throw new UserPasswordStrengthLimitException(token);
            }
        }
    }

    private boolean needClosePasswordStrategy() {
        // The strategy is off when a user data set is turned on or when the passport mark type is
        // anything but "default".
        return UserDataSetConfig.getInstance().isTurnOn() || !ComparatorUtils.equals(FSConfig.getInstance().getPassport().markType(), "default");
    }

    /**
     * 计算距离密码到期的预警天数，无需预警时返回 -1；密码已过期时抛出异常
     */
    private int getWaringTime(Date changeTime, String token) throws Exception {
        if (needClosePasswordStrategy()) {
            return -1;
        }
        if (PasswordStrategyConfig.getInstance().isPasswordUpdateRegularly()) {
            int updateDays = PasswordStrategyConfig.getInstance().getUpdateCycle();
            long now = new Date().getTime();
            // A null change time becomes 0, which is always before now, so such a user is treated
            // as expired.
            long updateTime = changeTime == null ? 0 : changeTime.getTime() + updateDays * ONE_DAY;
            if (updateTime < now) {
                throw new UserPasswordNeedUpdateException(token);
            }
            if (PasswordStrategyConfig.getInstance().isUpdateEarlyWarning()) {
                long waringTime = updateTime - now;
                int waringDays = PasswordStrategyConfig.getInstance().getDaysOfUpdateEarlyWarning();// 预警天数
                // Example: with a 30-day cycle, 7 warning days and a change 25 days ago, 5 days
                // are left, which is under 7, so 5 is returned; with 10 days left the method falls
                // through to -1.
                if (waringTime > 0 && waringTime < waringDays * ONE_DAY) {
                    // The days left are rounded half up, so 60 hours left gives 3 and 20 hours gives 1.
                    return new BigDecimal(waringTime).divide(new BigDecimal(ONE_DAY), 0, BigDecimal.ROUND_HALF_UP).intValue();
                }
            }
        }
        return -1;
    }

}
