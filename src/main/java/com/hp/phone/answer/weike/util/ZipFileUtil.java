/*
 * Unpacks every entry of a zip archive under a target folder, at the entry's path inside the
 * archive, and creates the folder first. Entries are copied one at a time through a single 8 KB
 * buffer. The archive is closed in a finally block even when a copy throws.
 */
package com.hp.phone.answer.weike.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 微课压缩包解压
 */
public class ZipFileUtil {

	/**
	 * 把zipFile中的全部文件按包内路径解压到folderPath下（目录不存在时创建）
	 */
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		new File(folderPath).mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive can list a file without any entry for its folder, so the parent
				// folders are made here before the file is opened.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
