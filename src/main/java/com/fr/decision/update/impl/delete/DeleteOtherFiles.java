/*
 * Removes an update target file, and when deletion fails it falls back to reopening the file for
 * writing, which leaves it empty. Both outcomes return true; only an exception returns false.
 */
package com.fr.decision.update.impl.delete;

import com.fr.decision.update.command.Command;
import com.fr.decision.update.exception.UpdateException;
import com.fr.decision.update.info.UpdateCallBack;
import com.fr.general.CommonIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DeleteOtherFiles implements Command {

	private String file;

	public DeleteOtherFiles(String file) {
		this.file = file;
	}

	@Override
	public boolean execute(UpdateCallBack callBack) {

		FileOutputStream oldOutputStream = null;
		BufferedOutputStream buffer = null;
		try {

			File oldFile = new File(file);
			// Truncation is the fallback when deleteFile reports failure; opening the path without
			// append cuts the existing file to zero length.
			if (!CommonUtils.deleteFile(oldFile)) {
				oldOutputStream = new FileOutputStream(file);
				buffer = new BufferedOutputStream(oldOutputStream);

			} else {
				FineLoggerFactory.getLogger().error("Updating delete files");
			}

			return true;
		} catch (Exception e) {
			// The cause's message is carried into a new UpdateException with a suffix, so the log
			// names this step.
			UpdateException exception = new UpdateException(e.getMessage() + " Delete files Exception");
			FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
			return false;
		} finally {
			CommonIOUtils.close(buffer);
			CommonIOUtils.close(oldOutputStream);
		}
	}
}
