/*
 * Controller for FavoriteEntryBean records that adds no methods to BaseController.
 */
package com.fr.decision.system.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.system.bean.FavoriteEntryBean;

public interface FavoriteEntryController extends BaseController<FavoriteEntryBean> {
}
