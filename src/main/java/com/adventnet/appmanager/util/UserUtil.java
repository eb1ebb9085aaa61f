package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.DBQueryUtil;

import java.io.File;
import java.util.Properties;

public class UserUtil {

	/**
	 * The characters that are unsafe in HTML or SQL text, not allowed in user names.
	 */
	public static final String INVALID_USERNAME_CHARACTERS = "<>\"'`;&\\";

	public static boolean isValidUserName(String userName) {
		for (char c : INVALID_USERNAME_CHARACTERS.toCharArray()) {
			if (userName.indexOf(c) != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The user's own directory, below the manager's users directory.
	 */
	public static String getUserDirectoryForUserName(String userName) {
		return "users" + File.separator + userName;
	}

	/**
	 * Answers the names of the user groups with the given comma-separated ids,
	 * comma-separated.
	 */
	public static String getUserGroupNameForIds(String groupIds) {
		return DBQueryUtil.getCommaSeparatedValues("select GROUPNAME from AM_USERGROUP_CONFIG where GROUPID in (" + groupIds + ") order by GROUPID");
	}

	/**
	 * Writes the audit line of a user created at its first login.
	 */
	public static void auditForFirstLoginUserCreation(Properties details) {
		System.out.println("User " + details.get("userName") + " (id " + details.get("userId")
				+ ") of domain " + details.get("domianName") + " created at first login by "
				+ MyThreadLocal.getUserName() + ": role " + details.get("role")
				+ ", restricted admin " + details.get("restrictedAdmin")
				+ ", user groups " + details.get("usergroup")
				+ ", monitor groups " + details.get("monitorGroup"));
	}
}
