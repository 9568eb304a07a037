package com.norsalio.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
	/**
	 * Reads the whole stream as UTF-8 text and closes it. A read error ends the text where it
	 * happened, since some callers catch no IOException.
	 */
	public static String readText(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
		}
		try {
			return out.toString("UTF-8");
		} catch (Exception e) {
			return out.toString();
		}
	}
}
