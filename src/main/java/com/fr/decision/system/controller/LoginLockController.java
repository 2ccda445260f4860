/*
 * Controller for LoginLockBean records that adds no methods to BaseController.
 */
package com.fr.decision.system.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.system.bean.LoginLockBean;

public interface LoginLockController extends BaseController<LoginLockBean> {
}
