package com.adventnet.appmanager.util;

/**
 * The acting user of the current thread, which the audit reads.
 */
public class MyThreadLocal {

	private static final ThreadLocal<String> userName = new ThreadLocal<String>();

	public static void setUserName(String name) {
		userName.set(name);
	}

	public static String getUserName() {
		return userName.get();
	}
}
