/*
 * Controller for BackupNodeBean records that adds no methods to BaseController.
 */
package com.fr.decision.system.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.system.bean.BackupNodeBean;

public interface BackupNodeController extends BaseController<BackupNodeBean> {
}
