package com.adventnet.appmanager.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBQueryUtil {

	/**
	 * Answers the names of the resources with the given comma-separated ids,
	 * comma-separated.
	 */
	public static String getResourceNameFromIds(String ids) {
		return getCommaSeparatedValues("select RESOURCENAME from AM_ManagedObject where RESOURCEID in (" + ids + ") order by RESOURCEID");
	}

	/**
	 * Answers the first column of the rows of the given query, comma-separated.
	 */
	public static String getCommaSeparatedValues(String query) {
		StringBuilder values = new StringBuilder();
		try (Statement stmt = AMConnectionPool.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				if (values.length() > 0) {
					values.append(",");
				}
				values.append(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return values.toString();
	}

	/**
	 * Answers the SQL expression that stores the given value (a literal or a
	 * parameter marker) base64-encoded.
	 */
	public static String encode(String value) {
		return "encode(convert_to(" + value + ",'UTF8'),'base64')";
	}
}
