package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * The users synchronised from a data set, shown with the hand-kept ones while the sync is on;
 * disabled synchronised records are hidden. Passwords are encoded as the sync encryption config
 * says.
 */
public class SyncUserSource implements UserSource {

    /**
     * The only instance; the constructor is private.
     */
    public static final SyncUserSource KEY = new SyncUserSource();

    private SyncUserSource() {
    }

    @Override
    public QueryCondition createSourceCondition(QueryCondition condition) {
        QueryCondition result = condition == null ? QueryFactory.create() : condition;
        // A record shows when it was not made by a sync, or when it is enabled. A disabled
        // hand-kept user still shows; only disabled synced records are hidden.
        return result.addRestriction(RestrictionFactory.or(
                RestrictionFactory.neq("creationType", SyncOperationType.KEY),
                RestrictionFactory.eq("enable", true)));
    }

    @Override
    public PasswordValidator getPasswordValidator() {
        // Synced users are encoded as the sync encryption config says, apart from the hand-kept
        // ones.
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(SyncOperationType.KEY);
        return PasswordValidatorFactory.getInstance().getPasswordValidator(encryption.getEncryption(), encryption.getCustomEncrypt());
    }
}
