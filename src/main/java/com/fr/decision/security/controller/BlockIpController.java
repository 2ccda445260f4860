package com.fr.decision.security.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.security.entity.BlockIpEntity;

/**
 * Base CRUD for the blocked ip addresses; no extra operations.
 */
public interface BlockIpController extends BaseController<BlockIpEntity> {
}
