/*
 * Looks up the update server address from the cloud center each time getURL is called, stores it
 * in a field, and returns null when the lookup throws.
 */
package com.fr.decision.update.info;

import com.fr.decision.update.exception.UpdateException;
import com.fr.general.CloudCenter;
import com.fr.log.FineLoggerFactory;

public class InfoManager {

	private String yunUrl;


	private boolean needUpdate() {
		try {
			yunUrl = CloudCenter.getInstance().acquireUrlByKind("js10.update");
			return true;
		} catch (Exception e) {
			UpdateException exception = new UpdateException(e.getMessage());
			FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
			return false;
		}
	}

	public String getURL() {
		if (this.needUpdate()) {
			return yunUrl;
		}
		return null;
	}
}
