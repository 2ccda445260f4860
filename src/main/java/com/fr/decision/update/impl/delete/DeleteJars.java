/*
 * Empties an update target file in place instead of removing it: execute reopens the path for
 * writing under a jar stream, returns true once both streams open, and closes them in the finally
 * block.
 */
package com.fr.decision.update.impl.delete;

import com.fr.decision.update.command.Command;
import com.fr.decision.update.info.UpdateCallBack;
import com.fr.general.CommonIOUtils;
import com.fr.log.FineLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;

public class DeleteJars implements Command {

	private String file;

	public DeleteJars(String file) {

		this.file = file;
	}

	@Override
	public boolean execute(UpdateCallBack callBack) {

		FileOutputStream oldOutputStream = null;
		JarOutputStream jar = null;
		try {

			File oldFile = new File(file);
			// Opening without append cuts an existing file to zero length or creates it if absent;
			// a path that cannot be opened throws and the method returns false.
			oldOutputStream = new FileOutputStream(oldFile);
			jar = new JarOutputStream(oldOutputStream);
			FineLoggerFactory.getLogger().error("Updating delete jar");

			return true;
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error("write jar error", e.getMessage(),e);
			return false;
		} finally {
			CommonIOUtils.close(jar);
			CommonIOUtils.close(oldOutputStream);
		}
	}
}
