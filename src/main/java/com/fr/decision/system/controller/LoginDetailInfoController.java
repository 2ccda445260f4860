/*
 * Controller for LoginDetailInfo records that adds findLatestByUserId, a lookup by user id marked
 * as a QUERY data operation.
 */
package com.fr.decision.system.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.stable.db.annotation.DataOperatorAction;

public interface LoginDetailInfoController extends BaseController<LoginDetailInfo>{

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    LoginDetailInfo findLatestByUserId(String userId) throws Exception;

}
