package com.norsalio.util;

public class Utils {
	/** Folder under external storage for pictures taken or cropped for avatars. */
	public static final String EWK_EXTERNAL_IMAGE_PATH = "qinpei/image";
}
