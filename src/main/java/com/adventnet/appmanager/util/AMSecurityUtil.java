package com.adventnet.appmanager.util;

public class AMSecurityUtil {

	/**
	 * True for a path that climbs out of its directory through "../" or "..\".
	 */
	public static boolean checkPathTraversal(String path) {
		return path.contains("../") || path.contains("..\\");
	}
}
