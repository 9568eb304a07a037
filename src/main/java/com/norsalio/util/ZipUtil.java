package com.norsalio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;
import android.util.Log;

public class ZipUtil {

	/**
	 * Unpacks a zip file into targetDir (which ends with "/"), keeping entry paths. Errors are
	 * logged; the callers catch none.
	 */
	public static void Unzip(String zipFile, String targetDir) {
		try {
			unzipStream(new FileInputStream(zipFile), targetDir, true);
		} catch (IOException e) {
			Log.e("ZipUtil", e.toString());
		}
	}

	/**
	 * Unpacks an asset zip (e.g. "zip/1001.zip") into outputDirectory, which has no trailing
	 * separator. Existing files are kept unless isReWrite is true.
	 */
	public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite)
			throws IOException {
		unzipStream(context.getAssets().open(assetName), outputDirectory + "/", isReWrite);
	}

	private static void unzipStream(InputStream in, String dir, boolean isReWrite) throws IOException {
		new File(dir).mkdirs();
		ZipInputStream zis = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dir + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (file.exists() && !isReWrite) {
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int len;
				while ((len = zis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * A size for display: "x.xxMB" from 1 MB on, else "x.xxKB".
	 */
	public static String bytes2kb(int bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format("%.2fMB", bytes / 1024f / 1024f);
		}
		return String.format("%.2fKB", bytes / 1024f);
	}

	/**
	 * Logs every file under dir, each line starting with prefix.
	 */
	public static void getAllFiles(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				getAllFiles(f, prefix);
			} else {
				Log.d("ZipUtil", prefix + f.getAbsolutePath());
			}
		}
	}
}
