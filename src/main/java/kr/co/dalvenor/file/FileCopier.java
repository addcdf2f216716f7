/*
 * Copies one file to another by delegating to Commons IO FileUtils.copyFile. It is reached through
 * a single lazily created instance, and any IOException passes to the caller unchanged.
 */
package kr.co.dalvenor.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileCopier {
	private static FileCopier instance;

	private FileCopier() {}

	public static FileCopier getInstance() {
		if (FileCopier.instance == null) {
			synchronized (FileCopier.class) {
				if (FileCopier.instance == null) {
					FileCopier.instance = new FileCopier();
				}
			}
		}

		return FileCopier.instance;
	}

	public final Logger logger = LoggerFactory.getLogger(FileCopier.class);

	public void copyFile(File source, File destination) throws IOException {
		FileUtils.copyFile(source, destination);
	}
}
