package com.norsalio.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Request signing. The name+value strings are sorted, joined, salted and hashed with MD5, so the
 * order in which callers list them does not matter.
 */
public class SendNetUitl {
	private static final String SECRET = "norsalio";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	public static String fun(String[] params) {
		String[] sorted = params.clone();
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String s : sorted) {
			sb.append(s);
		}
		return md5(sb.append(SECRET).toString());
	}

	/**
	 * The same sign from a map: each key joined with its value.
	 */
	public static String getSignature(Map<String, String> params) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(e.getKey() + e.getValue());
		}
		return fun(list.toArray(new String[list.size()]));
	}

	/**
	 * Lowercase letters and digits only, so the text is safe in a file name.
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private static String md5(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
