package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The manager running as a plug-in of OpManager. Plug-in mode is on exactly
 * when OpManager's database settings (url, user, password) are in
 * ../conf/OpManagerDB.conf.
 */
public class PluginUtil {

	private static final String OPMANAGER_DB_SETTINGS = "OpManagerDB.conf";

	public static boolean isPlugin() {
		return AMConnectionPool.getConfigFile(OPMANAGER_DB_SETTINGS).getProperty("url") != null;
	}

	public static Connection getOpManagerDBConnection() throws SQLException {
		Properties db = AMConnectionPool.getConfigFile(OPMANAGER_DB_SETTINGS);
		return DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
	}

	public static void closeOpManagerDBConnection(Connection connection) throws SQLException {
		if (connection != null) {
			connection.close();
		}
	}
}
