/*
 * Returns the start index, the end index and the text between a begin marker and an end marker.
 */
package com.norsalio.util;

public class StringDataUtil {
	public  static String[] DealContent(String content, String begin, String end){
		String[] result = new String[3];
		 int starti = content.indexOf(begin);
		 int endi =  content.indexOf(end,starti+1);
		 // The substring starts at starti+1: "a[bc]d" with "[" and "]" gives {"1","4","bc"}.
		 String data = content.substring(starti + 1, endi);
		 result[0] = String.valueOf(starti);
		 result[1] = String.valueOf(endi);
		 result[2] = data;
	return result;
	}
}
