/*
 * Extracts every entry of a zip archive into the directory that holds the archive, recreating
 * folders, and reports success as a boolean. unZip walks the entries in stream order and asks
 * resolveEntry for each target path, which rejects names resolving outside that directory. Any
 * IOException, that rejection included, stops extraction and yields false, and files already
 * written stay in place.
 */
package com.telvevel.gundam.wingzero.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipFile {
	
	public boolean unZip(String zipFile) {
		boolean result = false;
		final int BUFFER = 1024;
		byte data[] = new byte[BUFFER];
		
		try {
			File workingFile = new File (zipFile);
			try (ZipInputStream uncompFile = 
					new ZipInputStream (new FileInputStream(zipFile))) {
				ZipEntry entry = uncompFile.getNextEntry();
				while (entry != null) {
					if (!entry.isDirectory()) {
						File extractFile = resolveEntry(workingFile.getParent(), entry.getName());
						extractFile.getParentFile().mkdirs();
						try (FileOutputStream fos = new FileOutputStream(extractFile)) {
							int count;
							// read returns only the current entry's bytes and stops at that
							// entry's end, so one 1024-byte buffer is reused for every entry.
							while ((count = uncompFile.read(data)) > 0){
								fos.write(data, 0, count);
							}
						}
					} else {
						File extractFile = resolveEntry(workingFile.getParent(), entry.getName());
						extractFile.mkdirs();
					} // if-else
				
					entry = uncompFile.getNextEntry();
				} // while
			
				uncompFile.closeEntry();
			}
			
			result = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return result;
	}

	private static File resolveEntry(String baseDir, String entryName) throws IOException {
		// Canonical paths collapse ".." and links; the trailing separator keeps a sibling such as
		// "/data2" from passing as inside "/data".
		String basePath = new File(String.valueOf(baseDir)).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File target = new File(baseDir + File.separator + entryName);
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return target;
	}
}
