/*
 * Matches a file name's last extension, case-insensitively, against fixed lists of image, video
 * and audio types.
 */
package com.ht.shortbarge.common.util;

/**
 * 按扩展名判断文件类型
 */
public class ImageUtil {

	public static boolean isImage(String fileName) {
		return hasExt(fileName, "jpg,jpeg,png,gif,bmp,webp");
	}

	public static boolean isVideo(String fileName) {
		return hasExt(fileName, "3gp,mp4,avi,mkv,mov");
	}

	public static boolean isVoice(String fileName) {
		return hasExt(fileName, "amr,mp3,wav,aac,m4a,ogg");
	}

	private static boolean hasExt(String fileName, String exts) {
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		// Commas around the list and the candidate allow only whole extensions to match. "pn"
		// fails, "PNG" passes after lower-casing, and null or no dot gives false.
		return i >= 0 && ("," + exts + ",").contains("," + fileName.substring(i + 1).toLowerCase() + ",");
	}
}
