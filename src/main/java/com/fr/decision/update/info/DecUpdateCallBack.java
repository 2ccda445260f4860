/*
 * Publishes download progress into a StateHubService under fixed keys, and each call overwrites
 * the previous snapshot.
 */
package com.fr.decision.update.info;

import com.fr.decision.update.exception.UpdateException;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubService;

public class DecUpdateCallBack implements UpdateCallBack {

	private StateHubService updateService;

	public DecUpdateCallBack(StateHubService updateService) {
		super();
		this.updateService = updateService;
	}

	@Override
	public void updateProgress(UpdateProcessBean bean) {
		try {
			updateService.put("updating", true);
			updateService.put("totalFiles", bean.getTotalFiles());
			updateService.put("downloadedFiles", bean.getDownloadedFiles());
			updateService.put("totalSize", bean.getTotalLength());
			updateService.put("currentJarName", bean.getName());
			updateService.put("currentSize", bean.getDownloadLength());
		} catch (Exception e) {
			UpdateException exception = new UpdateException(e.getMessage());
			FineLoggerFactory.getLogger().error(exception.getMessage() + "Dec update error", exception);
		}
	}
}
