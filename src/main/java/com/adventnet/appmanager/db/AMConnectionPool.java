package com.adventnet.appmanager.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The one shared connection to the manager database, opened from
 * ../conf/database.properties and opened again when it is closed. Callers
 * don't close it.
 */
public class AMConnectionPool {

	private static Connection connection = null;

	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			Properties db = getConfigFile("database.properties");
			connection = DriverManager.getConnection("jdbc:postgresql://"
					+ db.getProperty("db.host") + ":" + db.getProperty("db.port")
					+ "/" + db.getProperty("am.db.name"),
					db.getProperty("db.user"), db.getProperty("db.password"));
		}
		return connection;
	}

	/**
	 * Reads a settings file of ../conf/, relative to the working directory;
	 * empty where there is none.
	 */
	public static Properties getConfigFile(String filename) {
		Properties prop = new Properties();
		File confFile = new File(".." + File.separator + "conf" + File.separator + filename);
		if (confFile.exists()) {
			try (InputStream in = new FileInputStream(confFile)) {
				prop.load(in);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return prop;
	}
}
