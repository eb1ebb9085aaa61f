package com.calvodex.appmanager.tomcatagent.ver5.realm;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.sql.DataSource;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Server;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Implementation of <b>Realm</b> that authenticates users against the user
 * and role tables of the application database, and domain users against
 * their AD/LDAP server.
 *
 * The Realm uses the dataSourceName attribute to look up the DataSource in
 * the server's global naming context and obtains connections from it.
 *
 */
public final class AMAuthenticatorRealm extends RealmBase {

	/**
	 * The prepared statement to use for accessing role information, if needed.
	 */
	private StringBuffer preparedRoles = null;
	/**
	 * SQL text that selects the stored name and credential, matching the name case-insensitively.
	 * startInternal builds it, and credentials() prepares it on the directory fallback path, so
	 * startInternal must have run before the first login.
	 */
	private StringBuffer preparedCredentials = null;
	/**
	 * Same query as preparedCredentials, but restricted to users with no AM_DOMAINUSER_MAPPER row.
	 * A local login therefore never matches a domain-mapped account of the same name;
	 * validateCredentials uses it.
	 */
	private StringBuffer preparedCredentials2 = null;
	/**
	 * Query for the plugin database that joins ApiKey, ApiKeyToUserMap and AaaLogin and returns
	 * the login name and API key; credentialsOPM prepares it.
	 */
	private StringBuffer preparedCredentials3 = null;

	/**
	 * The name of the JNDI JDBC DataSource, if used.
	 */
	protected String dataSourceName = null;

	/**
	 * The name of this component for logging purposes.
	 */
	protected static final String CLASSNAME = "AMAuthenticatorRealm";

	/**
	 * The column name for the roles.
	 */
	protected String roleNameCol = null;

	/**
	 * The column name for the user credentials.
	 */
	protected String userCredCol = null;

	/**
	 * The column name for the username.
	 */
	protected String userNameCol = null;

	/**
	 * The table name for the UserRole.
	 */
	protected String userRoleTable = null;

	/**
	 * The table name for the UserTable.
	 */
	protected String userTable = null;

	/**
	 * The tablename for the DomainControllers
	 */
	protected String dcTable = null;

	/**
	 * Return the name of the JNDI JDBC DataSource we will use.
	 */
	public String getDataSourceName() {

		return (dataSourceName);

	}

	/**
	 * Return the column name for the roles used.
	 */
	public String getRoleNameCol() {

		return (roleNameCol);

	}

	/**
	 * Return the column name for the user credential.
	 */
	public String getUserCredCol() {

		return (userCredCol);

	}

	public String getUserNameCol() {

		return (userNameCol);

	}

	public String getUserRoleTable() {

		return (userRoleTable);

	}

	/*
	 * Gets the Table name used for UserTable.
	 */
	public String getUserTable() {

		return (userTable);

	}

	public String getDcTable() {

		return (dcTable);

	}

	/**
	 * Set the name of the JNDI JDBC DataSource we will use.
	 */
	public void setDataSourceName(String dataSourceName) {

		// open() looks this name up in the server's global naming context on every call to the
		// public authenticate, so it must name a global JNDI resource rather than one in a web
		// application's own context.
		this.dataSourceName = dataSourceName;

	}

	/**
	 * Set the column name for the roles used.
	 */
	public void setRoleNameCol(String roleNameCol) {

		// Read only in startInternal when the role query is built, so a change after start does
		// not affect queries that were already built.
		this.roleNameCol = roleNameCol;

	}

	/**
	 * 
	 * Set the name of the column that contains user credential. Setting this
	 * allows you to pick-n-play support for other Tables.
	 * 
	 * @param userCredCol
	 *            The column name for the user credential.
	 */
	public void setUserCredCol(String userCredCol) {

		// Like the other column and table names, this value is spliced verbatim into SQL text in
		// startInternal, so it must be a valid identifier for the target database.
		this.userCredCol = userCredCol;

	}

	/**
	 * Every query built in startInternal compares UPPER(userNameCol) with an upper-cased argument,
	 * so user lookups ignore case.
	 */
	public void setUserNameCol(String userNameCol) {

		this.userNameCol = userNameCol;

	}

	public void setUserRoleTable(String userRoleTable) {

		this.userRoleTable = userRoleTable;

	}

	/*
	 * Sets the Table name used for UserTable.
	 */
	public void setUserTable(String userTable) {

		this.userTable = userTable;

	}

	public void setDcTable(String dcTable) {

		this.dcTable = dcTable;

	}

	/**
	 * Return the Principal associated with the specified username and
	 * credentials, if there is one; otherwise return <code>null</code>.
	 * <p>
	 * This is simple implementation, User credentials are verified as per its
	 * source.
	 * 
	 * @param username
	 *            Username of the Principal to look up
	 * @param credentials
	 *            Password or other credentials to use in authenticating this
	 *            username
	 */
	public Principal authenticate(String username, String credentials) {
		// Declared outside the try so that the catch block can close the connection when
		// authentication throws.
		Connection dbConnection = null;
		Principal principal = null;
		try {
			// Records that the connection came from the reflective pool fallback; the success path
			// below does not close such a connection.
			boolean isAMConnectionPool = false;
			// open() returns null instead of throwing when the DataSource lookup or getConnection
			// fails, which is what triggers the fallback below.
			dbConnection = open();
			if (dbConnection == null
					|| (dbConnection != null && dbConnection.isClosed())) {
				container
						.getLogger()
						.error(
								"AMAuthenticatorRealm : dbConnection is null or closed : "
										+ ((dbConnection != null && dbConnection
												.isClosed()) ? "true" : "false")
										+ " for username "
										+ username
										+ ". So going to try with AMConnectionPool");
				try {
					// The pool class is loaded by name and called through reflection. The empty
					// array is the receiver argument of invoke, which is ignored for a static
					// getConnection taking no arguments.
					dbConnection = (Connection) Class
							.forName("com.adventnet.appmanager.db.AMConnectionPool")
							.getMethod("getConnection").invoke(new Object[] {});
					isAMConnectionPool = true;
				} catch (Exception e) {
					// If the reflective call fails, dbConnection keeps its earlier value. A closed
					// connection then fails in the queries below, and the outer catch returns
					// null.
					e.printStackTrace();
				}
				// With no connection from either source there is nothing to check against, so no
				// principal is returned.
				if (dbConnection == null) {
					principal = null;
					return principal;
				}
			}
			principal = authenticate(dbConnection, username, credentials);
			// The directory path may insert users, group ownership rows and a password hash.
			// Committing here on a non-auto-commit connection makes those writes part of a
			// finished transaction before the connection is released.
			if (!dbConnection.getAutoCommit()) {
				dbConnection.commit();
			}
			// Only connections obtained from the DataSource are closed here; a connection from the
			// pool fallback is left open.
			if (!isAMConnectionPool) {
				close(dbConnection);
			}
		} catch (Exception e) {
			// Any exception, including one from commit, closes the connection (even a pool one)
			// and ends in a null principal, so callers see a failure as a rejected login.
			if (dbConnection != null) {
				close(dbConnection);
			}
			principal = null;
			return principal;
		}

		dbConnection = null;
		return principal;
	}

	/**
	 * Returns the Principal for the given credentials, or <code>null</code>
	 * if the authentication fails.
	 * 
	 * @param dbConnection
	 *            The database connection to be used
	 * @param username
	 *            Username, optionally prefixed with a domain id and a
	 *            backslash
	 * @param credentials
	 *            Password of the user
	 * 
	 */
	protected Principal authenticate(Connection dbConnection, String username,
			String credentials) throws SQLException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList list = null;
		// Set to true only when the name carries a domain prefix other than select or local and at
		// least one domain controller is configured.
		boolean adAuth = false;
		try {
			String dbCredentials = null;
			// The regex matches one backslash, and the limit of 2 splits only at the first one.
			// For example, "3\jdoe" gives ["3","jdoe"], "jdoe" gives ["jdoe"], and "3\a\b" gives
			// ["3","a\b"].
			String[] userNameArray = username.trim().split("\\\\", 2);

			// Put check for Domain User or only AMUser - Start
			int domainsCount = 0;
			// Counts the configured domain controllers. A failure is only printed and leaves the
			// count at 0, which sends every login down the local path.
			try {
				stmt = dbConnection
						.prepareStatement("select count(*) as domainsCount from AM_DOMAINCONTROLLERS");
				rs = stmt.executeQuery();
				if (rs.next()) {
					domainsCount = rs.getInt("domainsCount");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed and nulled here so that stmt and rs can be reused below without the
				// finally block closing them twice.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			}
			// With no controllers configured, a prefixed name is not split, so "3\jdoe" is looked
			// up locally as the whole string. A prefix of select or local forces local
			// authentication but is still stripped, so "local\jdoe" becomes the local user jdoe.
			if ((userNameArray.length > 1) && (domainsCount > 0)) {
				if (!("select".equals(userNameArray[0])
						|| "local".equals(userNameArray[0])))
				{
					adAuth = true;
				}
				username = userNameArray[1];
			}

			boolean validated = false;
			// Seeds the per-thread login name with the stripped name. Later lookups replace it
			// with the spelling stored in the database, and that final value names the principal.
			loginUserName.set(username);
			if (!adAuth) {
				boolean isPlugin = false;
				Class pluginUtil = null;
				// The plugin helper is found by name. If it is missing or fails, the stack trace
				// is printed, isPlugin stays false, and only the local table is used.
				try {
					pluginUtil = Class
							.forName("com.calvodex.appmanager.plugin.PluginUtil");
					Method isPluginMethod = pluginUtil.getDeclaredMethod(
							"isPlugin", null);
					isPlugin = ((Boolean) isPluginMethod.invoke(null, null))
							.booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isPlugin) {
					// In plugin mode the password is first compared with the user's API key in the
					// plugin database. On a mismatch the same password is checked against the
					// local table.
					validated = validateCredentialsUsingOPMDB(pluginUtil,
							username, credentials);
					if (!validated) {
						container
								.getLogger()
								.debug("[PLUGINAUTHENTICATION] AMAuthenticatorRealm : Authentication failure for username "
										+ username
										+ " using apikey table. Proceed with validating using APM DB");
						validated = validateCredentials(dbConnection,
								username, credentials);
						if (!validated) {
							container
									.getLogger()
									.debug("[PLUGINAUTHENTICATION] AMAuthenticatorRealm : Authentication failure for username "
											+ username);
							return null;
						}
					}
				} else {
					validated = validateCredentials(dbConnection, username,
							credentials);
					if (!validated) {
						container
								.getLogger()
								.debug("AMAuthenticatorRealm : Authentication failure for username "
										+ username);
						return null;
					}
				}
			}

			else if (!("admin".equalsIgnoreCase(username))
					&& !adAuthenticate(dbConnection, username, credentials,
							userNameArray[0])) {
				// authenticateADUser sets this flag when the directory rejects the bind itself. A
				// wrong password therefore ends here instead of falling back to the stored
				// credential, while other failures, such as an unreachable server, fall through.
				// adAuthenticate resets the flag at its start, so the value belongs to this login.
				if (isAuthenticationFailure.get()) {
					return null;
				}
				// fall back to the credentials stored for the user
				stmt = credentials(dbConnection, username);
				rs = stmt.executeQuery();

				// If several rows match case-insensitively, the last row's name and credential
				// win.
				while (rs.next()) {
					// Authentication is case insensitive. So, assigning
					// the name in DB
					// as that is what used by APM
					loginUserName.set(rs.getString(1));
					dbCredentials = rs.getString(2);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				// The supplied password is hashed even when no stored value exists, so an unknown
				// user takes about as long to reject as a wrong password.
				if (dbCredentials == null) {
					getCredentialHandler().mutate(credentials);
					return null;
				}

				dbCredentials = dbCredentials.trim();

				// Both branches hand the comparison to the configured CredentialHandler, which
				// applies whatever digest it is set up with.
				if (hasMessageDigest())
				{
					validated = getCredentialHandler().matches(
							credentials, dbCredentials);
				} else {
					validated = getCredentialHandler().matches(
							credentials, dbCredentials);
				}

				if (!validated) {

					return null;
				}
			} else if ("admin".equals(username)) {
				return null;
			}
			// Collects the role names that go into the GenericPrincipal; the two branches below
			// fill it from different tables.
			list = new ArrayList();

			if (adAuth) {
				// return roles of specified domain,user
				String loginCheckQuery = "select GROUPNAME,RESTRICTEDADMIN,PERMISSION from AM_UserPasswordTable,AM_UserGroupTable,AM_DOMAINCONTROLLERS,AM_DOMAINUSER_MAPPER where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_DOMAINCONTROLLERS.ID=AM_DOMAINUSER_MAPPER.DOMAINID and AM_DOMAINUSER_MAPPER.USERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME = ? and AM_DOMAINUSER_MAPPER.DOMAINID=? order by GROUPNAME";
				stmt = dbConnection.prepareStatement(loginCheckQuery);
				stmt.setString(1, loginUserName.get());
				// The domain prefix is parsed as the numeric controller id. A non-numeric prefix
				// throws NumberFormatException, which the public authenticate turns into a null
				// principal.
				stmt.setInt(2, Integer.parseInt(userNameArray[0]));
				rs = stmt.executeQuery();

				String loginGroupName = null;
				int delegatedAdmin = 0;
				int loginPermission = 0;
				// A user who passed the directory check but has no group row in this domain gets
				// no principal.
				if (!rs.next()) {
					return null;
				} else {
					loginGroupName = rs.getString("GROUPNAME");
					delegatedAdmin = rs.getInt("RESTRICTEDADMIN");
					loginPermission = rs.getInt("PERMISSION");
				}
				rs.close();
				rs = null;
				// return roles

				// ADMIN or ENTERPRISEADMIN without permission: OPERATOR, or
				// USERS for a delegated admin
				if ((("ADMIN".equalsIgnoreCase(loginGroupName)) || ("ENTERPRISEADMIN"
						.equalsIgnoreCase(loginGroupName)))
						&& loginPermission == 0) {
					if (delegatedAdmin == 0) {
						list.add("OPERATOR");
					} else {
						list.add("USERS");
					}

				} else {
					list.add(loginGroupName);
					if ("ADMIN".equalsIgnoreCase(loginGroupName)) {
						list.add("USERS");
					}
				}

			} else {
				// return roles of the specified local user
				stmt = roles(dbConnection, loginUserName.get());
				rs = stmt.executeQuery();

				while (rs.next()) {
					list.add(rs.getString(1).trim());
				}
			}

		}

		finally {
			// Closes whatever statement the last branch left open, including after the early null
			// returns above.
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}
		// Sets the thread's language from the user's settings through a reflectively loaded
		// helper. Any failure is printed and does not block the login.
		try {
			Class[] paramTypes = new Class[1];
			paramTypes[0] = String.class;
			Class c = Class
					.forName("com.adventnet.appmanager.util.AppManagerUtil");
			Object obj = c.newInstance();
			Method m = c.getDeclaredMethod("changeLanguageThread", paramTypes);
			m.invoke(obj, loginUserName.get());
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// The principal carries the stored spelling of the name, the credentials as supplied and
		// the collected roles.
		return new GenericPrincipal(loginUserName.get(), credentials, list);
	}

	/**
	 * Validates the credentials against the API keys in the OpManager
	 * database.
	 */
	private boolean validateCredentialsUsingOPMDB(Class pluginUtil,
			String username, String credentials) throws SQLException {
		Connection opmanagerConn = null;
		Method getOPMDBConnection = null;
		Method closeOPMDBConnection = null;
		String dbCredentials = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean validated = false;
		try {
			// Both helper methods are resolved before a connection is requested, so a missing
			// close method fails before any connection is opened.
			getOPMDBConnection = pluginUtil.getDeclaredMethod(
					"getOpManagerDBConnection", null);
			closeOPMDBConnection = pluginUtil.getDeclaredMethod(
					"closeOpManagerDBConnection",
					new Class[] { Connection.class });
			opmanagerConn = (Connection) getOPMDBConnection.invoke(null, null);

			// Drops a domain prefix if one is present; for example, "2\jdoe" is looked up as
			// "jdoe".
			String trimmedUsername = username;
			if (username.contains("\\")) {
				trimmedUsername = username.substring(username.indexOf("\\") + 1);
			}
			stmt = credentialsOPM(opmanagerConn, trimmedUsername);
			rs = stmt.executeQuery();

			while (rs.next()) {
				// The stored spelling of the name is adopted only when the given name had no
				// domain prefix.
				if (!username.contains("\\")) {
					loginUserName.set(rs.getString(1));
				}
				dbCredentials = rs.getString(2);
			}
			// The check is a plain string equality between the password and the last API key read.
			// No row leaves dbCredentials null, and equals(null) returns false.
			validated = credentials.equals(dbCredentials);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			// Runs even when the query failed, so the plugin connection is handed back in every
			// case where the close method was found.
			if (closeOPMDBConnection != null) {
				try {
					closeOPMDBConnection
							.invoke(pluginUtil, new Object[] { opmanagerConn });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return validated;
	}

	/**
	 * Close the specified database connection.
	 * 
	 * @param dbConnection
	 *            The database connection to be closed
	 */
	protected void close(Connection dbConnection) {

		// Do nothing if the database connection is already closed
		if (dbConnection == null) {
			return;
		}
		try {
			dbConnection.close();
		} catch (SQLException e) {
			container
					.getLogger()
					.error("AMAuthenticator : Exception occured during DB Connection close");
		}

	}

	/**
	 * Open and return a new database connection.
	 */
	protected Connection open() {

		try {

			Context context = null;

			// Uses the first MBeanServer registered in the JVM. Catalina:type=Server exposes the
			// Server object whose global naming context holds the DataSource; if no server or name
			// is found, the exception is logged and null is returned.
			MBeanServer mBeanServer = (MBeanServer) MBeanServerFactory
					.findMBeanServer(null).get(0);
			ObjectName name = new ObjectName("Catalina", "type", "Server");
			Server server = (Server) mBeanServer.getAttribute(name,
					"managedResource");
			context = server.getGlobalNamingContext();
			DataSource dataSource = (DataSource) context.lookup(dataSourceName);
			return dataSource.getConnection();
		} catch (Exception e) {

			container
					.getLogger()
					.error("AMAuthenticator : Exception occured while opening the DB Connection. Error : "
							+ e.getMessage());
			e.printStackTrace();
			return (null);

		}

	}

	/**
	 * Return a PreparedStatement configured to perform the SELECT required to
	 * retrieve user credentials for the specified username.
	 * 
	 * @param dbConnection
	 *            The database connection to be used
	 * @param username
	 *            Username for which credentials should be retrieved
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	private PreparedStatement credentials(Connection dbConnection,
			String username) throws SQLException {

		PreparedStatement credentials = dbConnection
				.prepareStatement(preparedCredentials.toString());
		// Upper-cased to match the UPPER(column) = ? comparison built in startInternal. The caller
		// executes the statement and closes it.
		credentials.setString(1, username.toUpperCase());
		return (credentials);

	}

	private PreparedStatement credentials2(Connection dbConnection,
			String username) throws SQLException {

		PreparedStatement credentials = dbConnection
				.prepareStatement(preparedCredentials2.toString());
		// Same binding as credentials(), but the query text excludes domain-mapped users.
		credentials.setString(1, username.toUpperCase());
		return (credentials);

	}

	/**
	 * Return a PreparedStatement that retrieves the name and API key of the
	 * specified user from the OpManager database.
	 */
	private PreparedStatement credentialsOPM(Connection opmConnection,
			String username) throws SQLException {

		PreparedStatement credentials = opmConnection
				.prepareStatement(preparedCredentials3.toString());
		// The plugin query compares UPPER(AaaLogin.NAME), so the name is upper-cased here too.
		credentials.setString(1, username.toUpperCase());
		return (credentials);

	}

	/**
	 * Return the name of this component, for logging purposes.
	 */
	protected String getName() {

		return "AMAuthenticatorRealm";

	}

	/**
	 * Not supported; always returns null.
	 */
	protected String getPassword(String username) {
		// Returning null means no password is available through lookup by name; the authenticate
		// overrides in this class do all credential checks.
		return null;
	}

	/**
	 * Not supported; always returns null.
	 */
	protected Principal getPrincipal(String username) {
		return null;
	}

	/**
	 * Return a PreparedStatement configured to perform the SELECT required to
	 * retrieve user roles for the specified username.
	 * 
	 * @param dbConnection
	 *            The database connection to be used
	 * @param username
	 *            Username for which roles should be retrieved
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	private PreparedStatement roles(Connection dbConnection, String username)
			throws SQLException {

		PreparedStatement roles = dbConnection
				.prepareStatement(preparedRoles.toString());
		// The role query matches the name column case-insensitively in the same way as the
		// credential queries.
		roles.setString(1, username.toUpperCase());
		return (roles);

	}

	/**
	 * Appends a row limit in the form the database understands. For example, with limit 5, "select
	 * NAME from T" becomes "select NAME from T LIMIT 5" on MySQL or PostgreSQL, and "Select TOP 5
	 * NAME from T" otherwise, because substring(7) drops "select ".
	 */
	private static String getTopNValues(String query, int limit, String dbType) {
		String returnVal = null;
		query = query.trim();
		if (dbType.equalsIgnoreCase("mysql")
				|| dbType.equalsIgnoreCase("postgresql")) {
			returnVal = query + " LIMIT " + limit;
		} else {
			// substring(15) removes "select distinct", so the query must start with that exact
			// phrase whenever distinct appears anywhere in it.
			if (query.toLowerCase().contains("distinct")) {
				returnVal = "Select Distinct TOP " + limit + " "
						+ query.substring(15);
			} else {
				returnVal = "Select TOP " + limit + " " + query.substring(7);
			}
		}
		return returnVal;
	}

	private boolean adAuthenticate(Connection dbConnection, String username,
			String credentials, String domainID) {
		// These defaults remain when no row is found or a query throws. Port 389 is the standard
		// LDAP port, and a userID of "0" means no stored user.
		String domainName = "";
		String dnsHost = "";
		int port = 389;
		String searchBase = "";
		String userID = "0";
		String dn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PreparedStatement pst = null;
		String serverAuth = null;
		boolean addNewUser = false;
		String newADUserName = null;
		String dbType = null;
		String sslenabled = null;
		// Reset on every call so the caller reads a value that belongs to this attempt only.
		isAuthenticationFailure.set(false);

		try {
			// The product name is used after the bind to choose the SQL syntax for storing the
			// password hash.
			dbType = getDBType(dbConnection);
			// Looks up a user already mapped to this domain, together with the controller's
			// connection settings, in one row.
			stmt = dbConnection
					.prepareStatement("select dc.DOMAINNAME,dc.DNSHOST,dc.PORT,dc.DEFAULTNAMINGCONTEXT,upt.USERNAME,upt.USERID,usr.DISTINGUISHEDNAME,dc.AUTHENTICATION,dc.SSLENABLED "
							+ " from AM_DOMAINCONTROLLERS dc , AM_UserPasswordTable upt, AM_DOMAINUSER_MAPPER usr where UPPER(upt.USERNAME)=? and upt.USERID=usr.USERID and usr.DOMAINID=dc.ID and dc.ID=?");

			stmt.setString(1, username.toUpperCase());
			stmt.setInt(2, Integer.parseInt(domainID));
			rs = stmt.executeQuery();
			if (rs.next()) {
				domainName = rs.getString(1);
				dnsHost = rs.getString(2);
				port = rs.getInt(3);
				searchBase = rs.getString(4);
				// The stored spelling of the name replaces the typed one, so later lookups and the
				// principal use it.
				username = rs.getString(5);
				userID = rs.getString(6);
				dn = rs.getString(7);
				// Turns HTML entities in the stored DN back into characters; for example,
				// "CN=O&#39;Neil,OU=x" becomes "CN=O'Neil,OU=x". A null DN becomes "", which
				// authenticateADUser replaces with user@domain.
				dn = dn != null ? dn.replace("&quot;", "\"")
						.replace("&#39;", "'").replace("&#96;", "`")
						.replace("&lt;", "<").replace("&gt;", ">") : "";
				serverAuth = rs.getString(8);
				// An SSLENABLED value of 1 becomes "true"; any other value becomes "false".
				sslenabled = rs.getInt(9) == 1 ? "true" : "false";
			} else {
				// See system preferences, if user is allowed to create domain
				// mapped user or admin has alone to create
				// if Not enabled, report error and return to login page
				Statement statement = null;
				ResultSet userSet = null;
				String createDomainUser = null;
				try {
					statement = dbConnection.createStatement();
					userSet = statement
							.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='createDomainUser'");
					if (userSet.next()) {
						createDomainUser = userSet.getString("VALUE");
					}
					// Only an explicit false blocks creation. A missing row or a failed query
					// allows a first-login user to be created.
					if ("false".equalsIgnoreCase(createDomainUser)) {
						container.getLogger().error(
								"New domain user creation is set to false");
						return false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						if (statement != null)
							statement.close();
						if (userSet != null)
							userSet.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// validate the user name
				if (!UserUtil.isValidUserName(username)) {
					container
							.getLogger()
							.error("User Name contains some Invalid characters. Invalid UserName :: "
									+ username);
					return false;
				}

				// Builds the per-user directory path so that names that would climb out of it are
				// refused before any user is created.
				String userpath = UserUtil.getUserDirectoryForUserName(username);
				if (AMSecurityUtil.checkPathTraversal(userpath)) {
					container
							.getLogger()
							.error("User Name with ../ and ..\\ are not allowed. Please provide a different User Name.");
					return false;
				}

				ResultSet rs1 = null;
				PreparedStatement ps = null;
				try {
					// Refuses creation when the same name exists in a different case; for example,
					// if JDoe exists, a first login as jdoe fails here.
					ps = dbConnection
							.prepareStatement("select USERID from AM_UserPasswordTable where UPPER(USERNAME)=?");
					ps.setString(1, username.toUpperCase());
					rs1 = ps.executeQuery();
					if (rs1.next()) {
						container
								.getLogger()
								.error("AMAuthenticator : Similiar Username in different case is already present, so failed to create new user on first login  :: Given username : "
										+ username);
						return false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						if (rs1 != null) {
							rs1.close();
						}
						if (ps != null) {
							ps.close();
						}
					} catch (Exception fe) {
						fe.printStackTrace();
					}
				}
				// From here on the user is treated as new: the bind and search below decide
				// whether the user is created and which groups the user joins.
				addNewUser = true;
				stmt = dbConnection
						.prepareStatement("select DOMAINNAME,DNSHOST,PORT,DEFAULTNAMINGCONTEXT,AUTHENTICATION,SSLENABLED from AM_DOMAINCONTROLLERS where ID=?");
				// Loads the controller settings alone, because no user row exists yet to join
				// against.
				stmt.setInt(1, Integer.parseInt(domainID));
				rs = stmt.executeQuery();
				if (rs.next()) {
					domainName = rs.getString("DOMAINNAME");
					dnsHost = rs.getString("DNSHOST");
					port = rs.getInt("PORT");
					searchBase = rs.getString("DEFAULTNAMINGCONTEXT");
					serverAuth = rs.getString("AUTHENTICATION");
					sslenabled = rs.getInt("SSLENABLED") == 1 ? "true" : "false";
				} else {
					container
							.getLogger()
							.error("AMAuthenticator : No Users matching the given username : "
									+ username
									+ " and Domain Id : "
									+ domainID + " present.");
					return false;
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception eee) {
				eee.printStackTrace();
			}
		}

		// The map is the parameter bag shared by authenticateADUser, loadPropertiesFile and
		// ldapSearchContext. Its keys, including the one spelled domianName, must be spelled
		// identically wherever they are read.
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("username", username);
		details.put("credentials", credentials);
		details.put("domianName", domainName);
		details.put("dnsHost", dnsHost);
		details.put("searchBase", searchBase);
		details.put("port", String.valueOf(port));
		details.put("dn", dn);
		details.put("importdata", "userlist");
		details.put("addNewUser", addNewUser + "");
		details.put("sslenabled", sslenabled);
		// Only an AUTHENTICATION value of LDAP selects the ldap configuration prefix; any other
		// value selects ad.
		if ("LDAP".equalsIgnoreCase(serverAuth)) {
			details.put("server", "ldap");
		} else {
			details.put("server", "ad");
		}

		DirContext context = authenticateADUser(details);
		// A null context means the bind failed. isAuthenticationFailure tells the caller whether
		// the directory rejected the password.
		if (context == null) {
			return false;
		}

		NamingEnumeration answer = null;
		try {
			// Only a first login searches the directory for group membership. An already mapped
			// user goes straight to the password-hash update.
			if (addNewUser) {
				container.getLogger().error(
						"AMAuthenticator :Searching User group as New login user "
								+ username + " is available in domain:"
								+ domainName);

				// Finds the user's own entry so that its DN, name attribute and membership
				// attributes can be read.
				answer = ldapSearchContext(context, details);
				if (answer == null) {
					return false;
				}
				Attributes attrs = null;
				String primarygroupid = null;
				// The loop body runs once, because the break at its end exits after the first
				// entry. continue is used only when reading an entry throws, to move on to the
				// next search result.
				while (true) {
					if (answer.hasMoreElements()) {
						try {
							SearchResult sr = (SearchResult) answer.next();
							attrs = sr.getAttributes();
							if (attrs == null) {
								return false;
							}
							if (addNewUser) {
								// The DN reported by the directory replaces the stored one. It is
								// used in the member filter below and stored for the new user.
								details.put("dn", sr.getNameInNamespace());
								if ((attrs != null)
										&& (attrs.get(details
												.get("usersamName")) != null)) {
									// The directory's spelling of the user name becomes the name
									// of the created user.
									newADUserName = (String) attrs.get(
											details.get("usersamName")).get();
									username = newADUserName;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
					}

					ArrayList groupmem = new ArrayList();
					StringBuilder groupSearchFilter = new StringBuilder();
					try {
						// Each membership value is a DN. Splitting at the first comma not preceded
						// by a backslash keeps the first component, and backslashes are then
						// removed; for example, "CN=Doe\, J,OU=G" gives the term "(CN=Doe, J)".
						String[] memberOf = details.get("userMemberOf") != null ? details
								.get("userMemberOf").split(";") : new String[] {};
						String groupid = details.get("userGroupid");
						for (String member : memberOf) {
							if (attrs.get(member) != null) {

								NamingEnumeration<?> groupEnum = attrs.get(member)
										.getAll();
								try {
									while (groupEnum.hasMoreElements()) {
										String commonName = (((String) groupEnum
												.next()).split("(?<!\\\\),", 2)[0]);
										if (commonName.contains("\\")) {
											commonName = commonName.replace("\\",
													"");
										}
										groupSearchFilter.append("(")
												.append(commonName).append(")");
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						// For groups that list their members, adds a term such as "(member=<user
						// DN>)" for each configured member attribute.
						String[] groupMemberAttribute = details
								.get("groupMember") != null ? details.get(
								"groupMember").split(";") : new String[] {};
						for (String groupMember : groupMemberAttribute) {
							groupSearchFilter.append("(").append(groupMember)
									.append("=").append(details.get("dn")).append(")");
						}
						if (groupid != null && attrs.get(groupid) != null) {
							primarygroupid = (String) (attrs.get(groupid).get());
						}

						// When both a token attribute and the user's group id are configured, a
						// separate group search adds the group whose token equals that id.
						String grouptokenAttribute = details.get("groupTokenId");
						if ((grouptokenAttribute != null)
								&& (primarygroupid != null)) {
							// importdata stays at usergroup, so the later search below is a group
							// search as well.
							details.put("importdata", "usergroup");
							NamingEnumeration groupanswers = ldapSearchContext(
									context, details);
							while (groupanswers.hasMoreElements()) {
								try {
									SearchResult sr = (SearchResult) groupanswers
											.next();
									attrs = sr.getAttributes();

									if ((attrs != null)
											&& (attrs
													.get(grouptokenAttribute) != null)) {
										String groupTokenId = (String) attrs.get(
												grouptokenAttribute).get();
										if ((groupTokenId
												.equalsIgnoreCase(primarygroupid))
												&& (attrs != null)
												&& (attrs.get(details
														.get("groupsamName")) != null)) {
											String groupName = (String) attrs
													.get(details
															.get("groupsamName"))
													.get();
											groupmem.add(groupName);
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Any term such as "(x)" is longer than two characters, so this test skips the
					// group sync when no term was collected.
					if (groupSearchFilter.toString().trim().length() > 2) {
						details.put("importdata", "usergroup");
						// ldapSearchContext ORs these terms under the group object-class filter,
						// for example
						// "(&(|(objectClass=group))(|(CN=Admins)(member=CN=jdoe,...)))".
						details.put("groupFilterParam",
								groupSearchFilter.toString());

						NamingEnumeration groupanswers = ldapSearchContext(context,
								details);
						if (groupanswers == null) {
							return false;
						}
						String primaryUserGroup = null;
						while (groupanswers.hasMoreElements()) {
							try {
								SearchResult sr = (SearchResult) groupanswers
										.next();
								attrs = sr.getAttributes();

								if ((attrs != null)
										&& (attrs.get(details.get("groupsamName")) != null)) {
									String groupName = (String) attrs.get(
											details.get("groupsamName")).get();
									groupmem.add(groupName);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						// On an admin server, admin-level roles are created as ENTERPRISEADMIN
						// instead of ADMIN.
						boolean isAdminServer = false;
						try {
							Class c = Class
									.forName("com.adventnet.appmanager.util.EnterpriseUtil");
							Method m = c.getDeclaredMethod("isAdminServer", null);
							isAdminServer = ((Boolean) m.invoke(null, null))
									.booleanValue();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}

						// retrieve all the valid group names,markers associated
						// with specified domain
						ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
						try {
							// The outer join puts the USERID condition in the ON clause, so every
							// imported group of the domain is returned. USERID is non-null only
							// for groups the user already owns.
							stmt = dbConnection
									.prepareStatement("select GROUPNAME,AM_USERGROUP_OWNERS.USERID,AM_USERGROUP_CONFIG.GROUPID,AM_USERGROUP_CONFIG.USERLOGINROLE from AM_DOMAINUSERGROUP_MAPPING,"
											+ "AM_USERGROUP_CONFIG left outer join AM_USERGROUP_OWNERS on AM_USERGROUP_OWNERS.GROUPID=AM_USERGROUP_CONFIG.GROUPID "
											+ "AND AM_USERGROUP_OWNERS.USERID=? where AM_DOMAINUSERGROUP_MAPPING.GROUPID=AM_USERGROUP_CONFIG.GROUPID and "
											+ "AM_DOMAINUSERGROUP_MAPPING.DOMAINID=?");

							// For a new user userID is still "0" at this point, so the ownership
							// column comes back null in every row.
							stmt.setInt(1, Integer.valueOf(userID));
							stmt.setInt(2, Integer.valueOf(domainID));
							rs = stmt.executeQuery();
							while (rs.next()) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("groupname", rs.getString("GROUPNAME"));
								map.put("groupid", rs.getString("GROUPID"));
								map.put("userid", rs.getString("USERID"));
								map.put("grouprole",
										rs.getString("USERLOGINROLE"));
								arr.add(map);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							try {
								if (stmt != null) {
									stmt.close();
								}
								if (rs != null) {
									rs.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// checking whether user has atleast one user group
						int groupSize = arr.size();
						// A new user whose domain has no imported user groups is refused before
						// anything is created.
						if (groupSize == 0 && addNewUser) {
							container.getLogger().error(
									"No User Groups are added from the selected Domain");
							return false;
						}
						// For audit message
						Properties auditDetails = new Properties();
						auditDetails.put("userName", username);
						auditDetails.put("domianName", domainName);
						ArrayList<String> userGroupId = new ArrayList<String>();
						ArrayList<String> associatedMGId = new ArrayList<String>();
						// Assoicating user to the group
						for (int i = 0; i < groupSize; i++) {
							HashMap<String, String> map = arr.get(i);
							String groupname = map.get("groupname");
							// Directory group names are matched against imported group names with
							// exact, case-sensitive equality.
							if (groupmem.contains(groupname)) {
								// Role choice, traced: the defaults give OPERATOR with restricted
								// flag 1; a group role of ADMIN gives ADMIN with flag 1; DELADMIN
								// gives ADMIN with flag 0; on an admin server either becomes
								// ENTERPRISEADMIN.
								String role = "OPERATOR";
								int delegatedAdmin = 1;
								String userid = map.get("userid");
								// A null id means the user does not yet own this group, so
								// ownership rows are added below.
								if (userid == null) {
									// The user is created only for the first matching group.
									// Clearing addNewUser afterwards means later matches only add
									// ownership under the new userID.
									if (addNewUser) {
										String groupRole = map.get("grouprole");
										if (("ADMIN".equals(groupRole))
												|| ("DELADMIN".equals(groupRole))) {
											role = "ADMIN";
											if (isAdminServer) {
												role = "ENTERPRISEADMIN";
											}
											if ("DELADMIN".equals(groupRole)) {
												delegatedAdmin = 0;
											}
										}
										// insert user into AM_UserGroupTable
										// and
										// AM_DOMAINUSER_MAPPER
										userID = createADUser(dbConnection,
												newADUserName, domainID,
												details.get("dn"), role,
												delegatedAdmin, isAdminServer);
										// Adding audit msg details
										auditDetails.put("role", role);
										auditDetails.put("restrictedAdmin",
												delegatedAdmin);
										// createADUser returns "0" when creation failed or the
										// permitted user count is reached, and the login then
										// fails.
										if ("0".equalsIgnoreCase(userID.trim())) {
											return false;
										}
										details.put("username", newADUserName);
										addNewUser = false;
									}
									Statement insertStmt = null;
									try {
										String groupid = map.get("groupid");
										insertStmt = dbConnection
												.createStatement();
										// getGrouphaids returns only the monitor groups of this
										// group that the user does not already own, so each owner
										// row is inserted once.
										ArrayList<String> ownerIds = getGrouphaids(
												dbConnection, groupid, userID);
										String query = "insert into AM_USERGROUP_OWNERS values ("
												+ groupid + "," + userID + ")";
										for (String haid : ownerIds) {
											try {
												insertStmt
														.executeUpdate("insert into AM_HOLISTICAPPLICATION_OWNERS values ("
																+ haid
																+ ","
																+ userID
																+ ")");
												associatedMGId.add(haid);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										// The group ownership row is inserted after the
										// monitor-group rows. If it throws, the failure is printed
										// and the group is left out of the audit list.
										insertStmt.executeUpdate(query);
										userGroupId.add(groupid);
									} catch (Exception ex) {
										ex.printStackTrace();
									} finally {
										if (insertStmt != null) {
											try {
												insertStmt.close();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							}
							else {
								// A group the user owns but no longer belongs to in the directory
								// loses that ownership here.
								String userid = map.get("userid");
								if ((userid != null)
										&& (!"null".equalsIgnoreCase(userid))) {
									Statement deleteStmt = null;
									try {
										String groupid = map.get("groupid");
										deleteStmt = dbConnection
												.createStatement();
										String query = "delete from AM_USERGROUP_OWNERS where GROUPID="
												+ groupid + " and USERID=" + userid;
										deleteStmt.executeUpdate(query);
										// After removing the user from the group,
										// remove the user from the monitor groups
										// that no other group of the user maps
										try {
											// Removes the user's ownership of monitor groups
											// mapped to the dropped group, unless another group
											// the user still owns maps them too. It must run after
											// the delete above so that the dropped group no longer
											// counts.
											String deleteQuery = "delete from AM_HOLISTICAPPLICATION_OWNERS WHERE OWNERID = "
													+ userID
													+ " AND HAID IN (select HAID from AM_USERGROUP_MAPPING where GROUPID = "
													+ groupid
													+ " and HAID not in (select haid from AM_USERGROUP_MAPPING where GROUPID in (select GROUPID from AM_USERGROUP_OWNERS where USERID="
													+ userID + ")))";

											deleteStmt.executeUpdate(deleteQuery);
										} catch (Exception ex) {
											ex.printStackTrace();
										}

									} catch (Exception ex) {
										ex.printStackTrace();
									} finally {
										if (deleteStmt != null) {
											try {
												deleteStmt.close();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							}

						}

						// message is audited only if user gets created
						if (!"0".equalsIgnoreCase(userID.trim())) {
							auditDetails.put("userId", userID);
							// The list's toString, for example "[3, 5]", becomes "3, 5" before
							// being passed as an id list to the name lookups.
							String userGroupName = userGroupId.isEmpty() ? "-"
									: UserUtil.getUserGroupNameForIds(userGroupId
											.toString().replace("[", "")
											.replace("]", ""));
							String associatedMgName = associatedMGId.isEmpty() ? "-"
									: DBQueryUtil.getResourceNameFromIds(
											associatedMGId.toString()
													.replace("[", "")
													.replace("]", ""));
							auditDetails.put("usergroup", userGroupName);
							auditDetails.put("monitorGroup", associatedMgName);
							MyThreadLocal.setUserName(newADUserName);
							UserUtil.auditForFirstLoginUserCreation(auditDetails);
						}
						// If addNewUser is still true, no directory group matched an imported
						// group, so no user was created and the login fails.
						if (addNewUser) {
							container.getLogger().error(
									"The user " + newADUserName
											+ " cannot be associated to any groups imported from this Domain ");
							return false;
						}
					}
					break;
				}
			} else {
				container.getLogger().error(
						"AMAuthenticator : Authentication success for user:" + username);
			}
		} finally {
			try {
				if (answer != null) {
					answer.close();
				}
				// context is non-null here, because a null context returned before the try.
				context.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}

		// The stored password hash is refreshed after every successful bind. The database computes
		// it with MD5(?) on MySQL or PostgreSQL and with hashbytes('MD5',?) on any other product.
		try {

			// update the stored password hash of the user
			String psString = "update AM_UserPasswordTable set password= MD5(?) where USERID=?";
			if (!(dbType.equalsIgnoreCase("mysql") || dbType
					.equalsIgnoreCase("postgresql"))) {
				psString = "update AM_UserPasswordTable set password=hashbytes('MD5',?) where USERID=?";
			}
			pst = dbConnection.prepareStatement(psString);
			pst.setString(1, credentials);
			// userID is the mapped user's id or the id returned by createADUser; if it is not
			// numeric, the update throws and the login fails.
			pst.setInt(2, Integer.parseInt(userID));
			pst.executeUpdate();
		} catch (Exception ee) {
			ee.printStackTrace();
			// A failed hash update fails the whole login even though the directory accepted the
			// password.
			return false;
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		// The directory spelling is used for a newly created user, and the stored spelling
		// otherwise.
		loginUserName.set(details.get("username"));

		return true;
	}

	// Generates an API key for the user if none is set yet.
	public static void insertAPIKey(Connection dbConnection, String username)
			throws Exception {
		PreparedStatement statement = null;
		ResultSet rs = null;
		// The key is the MD5 of the current time string plus 16 random bytes, written as 32
		// lowercase hex characters. For example, a digest byte 0xA7 becomes "a7".
		String enckeySt = "" + System.currentTimeMillis();
		String ENCODING = "ISO-8859-1";
		String APIKey = null;
		try {
			statement = dbConnection
					.prepareStatement("select * from AM_UserPasswordTable where UPPER(USERNAME) = ?");
			statement.setString(1, username.toUpperCase());
			rs = statement.executeQuery();
			if (rs.next()) {

				// A key is generated only when the APIKEY column is null; an existing key is left
				// untouched.
				APIKey = rs.getString("APIKEY");
				if (APIKey == null) {

					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] enckeySt_1 = enckeySt.getBytes(ENCODING);
					if (enckeySt.equals("0")) {
						enckeySt_1 = null;
					} else {
						md.update(enckeySt_1);
					}
					// random bytes keep the key from being derived from the time
					byte[] randomBytes = new byte[16];
					new SecureRandom().nextBytes(randomBytes);
					md.update(randomBytes);
					byte[] digest = md.digest();
					char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
							'9', 'a', 'b', 'c', 'd', 'e', 'f' };
					char[] toReturn = new char[2 * 16];
					for (int i = 0; i < 16; i++) {
						int low = digest[i] & 0x0F;
						// The mask and shift pick the top four bits, so the high digit comes first
						// in each pair of characters.
						int high = (digest[i] & 0xF0) >> 4;
						toReturn[i * 2] = HEX[high];
						toReturn[i * 2 + 1] = HEX[low];
					}
					APIKey = new String(toReturn);
					try {

						Class DBQueryUtil = Class
								.forName("com.adventnet.appmanager.db.DBQueryUtil");
						// The SQL fragment that the reflective encode returns for the placeholder
						// decides how the key is written into the column.
						Method encode = DBQueryUtil.getDeclaredMethod("encode",
								new Class[] { String.class });
						Object[] args = { "?" };
						String query = "update AM_UserPasswordTable set APIKEY="
								+ encode.invoke(DBQueryUtil, args)
								+ " where UPPER(USERNAME)=?";
						// Closing the first statement also closes its result set, which has
						// already been read, before the statement variable is reused for the
						// update.
						statement.close();
						statement = dbConnection.prepareStatement(query);
						statement.setString(1, APIKey);
						statement.setString(2, username.toUpperCase());
						statement.executeUpdate();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// Only NoSuchAlgorithmException is handled here; SQL errors propagate to the caller,
			// and createADUser turns them into "0".
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private String createADUser(Connection dbConnection, String newADUserName,
			String domainID, String dn, String role, int delegatedAdmin,
			boolean isAdminServer) {
		ResultSet maxSet = null;
		Statement statement = null;
		int maxId = 0;
		int count = 0;
		try {
			statement = dbConnection.createStatement();
			if (isAdminServer) {
				// The union returns two rows tagged by name. tableid is the next id (max + 1), and
				// count is the number of users other than the two built-in accounts. For example,
				// ids 1, 2 and 5 give a next id of 6.
				maxSet = statement
						.executeQuery("select max(USERID)+1 as value , 'tableid' as name from AM_UserPasswordTable union "
								+ "select  count(*) as value, 'count' as name from AM_UserPasswordTable where USERNAME not in ('reportadmin','systemadmin_enterprise')");
			} else {
				// On a non-admin server the next id is taken only from ids below 10000000.
				maxSet = statement
						.executeQuery("select max(USERID)+1 as value , 'tableid' as name from AM_UserPasswordTable WHERE USERID < 10000000 union "
								+ "select  count(*) as value, 'count' as name \t"
								+ "from AM_UserPasswordTable where USERNAME not in ('reportadmin','systemadmin_enterprise')");
			}
			while (maxSet.next()) {
				String name = maxSet.getString("name");
				if ("tableid".equalsIgnoreCase(name)) {
					maxId = maxSet.getInt("value");
				} else {
					count = maxSet.getInt("value");
				}
			}

			// A limit of -1 means no limit. A missing property makes parseInt throw, which the
			// outer catch turns into "0".
			int userCount = Integer.parseInt(System
					.getProperty("am.permitted.Users"));
			// For example, with a limit of 25 and 25 counted users, creation is refused and "0" is
			// returned.
			if ((userCount == -1) || (count < userCount)) {
				String insertQuery = "insert into AM_UserPasswordTable (USERID,USERNAME,RESTRICTEDADMIN) values (?,?,?)";
				ResultSet rs = null;
				PreparedStatement ps = null;
				try {
					ps = dbConnection
							.prepareStatement("select USERID from AM_UserPasswordTable where USERNAME=?");
					ps.setString(1, newADUserName);
					rs = ps.executeQuery();
					// If a user with this exact name already exists, only the domain mapping is
					// added and the existing id is returned; no role rows are written.
					if (rs.next()) {
						String userid = rs.getString("USERID");
						statement
								.executeUpdate("insert into AM_DOMAINUSER_MAPPER (USERID,DOMAINID)  values  ("
										+ userid + "," + domainID + ")");
						return userid;
					} else {
						ps.close();
						ps = dbConnection.prepareStatement(insertQuery);
						ps.setInt(1, maxId);
						ps.setString(2, newADUserName);
						ps.setInt(3, delegatedAdmin);
						ps.executeUpdate();
						ps.close();
						ps = dbConnection
								.prepareStatement("insert into AM_UserGroupTable values (?,?)");
						ps.setString(1, newADUserName);
						ps.setString(2, role);
						ps.executeUpdate();
						// Admin-level users also get the USERS role, which matches the roles
						// authenticate builds for them.
						if (("ADMIN".equals(role) || "ENTERPRISEADMIN"
								.equals(role))) {
							ps.setString(2, "USERS");
							ps.executeUpdate();
						}
						ps.close();
						// The domain id is spliced into the SQL text, while the user id and DN are
						// bound, in the table's column order.
						ps = dbConnection
								.prepareStatement("insert into AM_DOMAINUSER_MAPPER  values  (?,"
										+ domainID + ",?)");
						ps.setInt(1, maxId);
						ps.setString(2, dn);
						ps.executeUpdate();

						Object[] arglist = { newADUserName, maxId + "" };
						Class dbutil = Class
								.forName("com.adventnet.appmanager.util.DBUtil");
						Method updateUser = dbutil.getDeclaredMethod(
								"updateUserMapping", new Class[] {
										String.class, String.class });
						updateUser.invoke(dbutil, arglist);
						// generate the API key of the new user
						insertAPIKey(dbConnection, newADUserName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure in the creation steps returns "0", and adAuthenticate treats
					// that as a failed login.
					return "0";
				} finally {
					try {
						if (maxSet != null) {
							maxSet.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						if (statement != null) {
							statement.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						if (ps != null) {
							ps.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				container.getLogger().error(
						"License is permitted for only " + userCount
								+ " users");
				return "0";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "0";
		}
		return maxId + "";
	}

	private ArrayList<String> getGrouphaids(Connection dbConnection,
			String groupid, String userID) {
		ResultSet groupMgs = null;
		Statement stmt = null;
		ArrayList<String> haids = new ArrayList<String>();
		try {
			stmt = dbConnection.createStatement();
			// Returns the monitor groups mapped to the user group that the user does not already
			// own.
			groupMgs = stmt
					.executeQuery("select AM_USERGROUP_MAPPING.HAID from AM_USERGROUP_MAPPING where AM_USERGROUP_MAPPING.GROUPID="
							+ groupid
							+ " and HAID not in (select HAID from AM_HOLISTICAPPLICATION_OWNERS where OWNERID="
							+ userID + ")");

			while (groupMgs.next()) {
				haids.add(groupMgs.getString("HAID"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (groupMgs != null) {
					groupMgs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return haids;
	}

	private ArrayList<HashMap<String, String>> getOwnerhaids(
			Connection dbConnection, String groupid, String userID) {
		ResultSet groupMgs = null;
		Statement stmt = null;
		ArrayList<HashMap<String, String>> ownerIds = new ArrayList<HashMap<String, String>>();
		try {
			stmt = dbConnection.createStatement();
			// Because OWNERID is filtered in the WHERE clause, only monitor groups the user
			// already owns come back, despite the outer join.
			groupMgs = stmt
					.executeQuery("select AM_USERGROUP_MAPPING.HAID,AM_HOLISTICAPPLICATION_OWNERS.OWNERID from AM_USERGROUP_MAPPING left outer join AM_HOLISTICAPPLICATION_OWNERS on "
							+ "AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_USERGROUP_MAPPING.HAID where AM_USERGROUP_MAPPING.GROUPID="
							+ groupid
							+ " and AM_HOLISTICAPPLICATION_OWNERS.OWNERID="
							+ userID);
			while (groupMgs.next()) {
				HashMap<String, String> haid = new HashMap<String, String>();
				haid.put("haid", groupMgs.getString("HAID"));
				haid.put("userid", groupMgs.getString("OWNERID"));
				ownerIds.add(haid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (groupMgs != null) {
					groupMgs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ownerIds;
	}

	private DirContext authenticateADUser(HashMap<String, String> details) {

		DirContext ctxGC = null;
		String newUser = "";
		String username = "";
		String host = "";
		try {
			String userprimaryAttribute = details.get("usersamName");
			// The LDAP configuration file is read only when the map lacks the user attribute key,
			// and reading it fills every configured key for the current server type.
			if (userprimaryAttribute == null) {
				loadPropertiesFile(details);
				userprimaryAttribute = details.get("usersamName");
			}
			username = details.get("username");
			String password = details.get("credentials");
			String domain = details.get("domianName");
			host = details.get("dnsHost");
			newUser = details.get("addNewUser");
			int port = Integer.valueOf(details.get("port")).intValue();
			String distinguishedName = details.get("dn");
			String server = details.get("server");
			String sslenabled = details.get("sslenabled");
			if ((distinguishedName == null) || ("".equals(distinguishedName))) {
				distinguishedName = username + "@" + domain;
			}
			// On a first LDAP login the typed name itself is the bind DN, so the user must enter a
			// full DN such as "uid=jdoe,ou=people,dc=x".
			if (("true".equalsIgnoreCase(newUser))
					&& ("ldap".equalsIgnoreCase(server))) {
				distinguishedName = username;
			}

			Hashtable environment = new Hashtable();
			String ldapurl = "ldap://" + host + ":" + port;
			if ("true".equalsIgnoreCase(sslenabled)) {
				ldapurl = "ldaps://" + host + ":" + port;
				environment.put("java.naming.ldap.factory.socket",
						"com.adventnet.appmanager.util.DummySSLSocketFactory");
			}
			environment.put("java.naming.provider.url", ldapurl);
			environment.put("java.naming.factory.initial",
					"com.sun.jndi.ldap.LdapCtxFactory");
			environment.put("java.naming.security.authentication", "simple");
			environment.put("java.naming.security.principal",
					distinguishedName);
			// The environment is logged before the password is added, so the password does not
			// appear in the log.
			container.getLogger().error(
					"AMAuthenticatorRealm:environment:" + environment);
			environment.put("java.naming.security.credentials", password);
			// Creating the context performs a simple bind, and a rejected password throws
			// AuthenticationException.
			ctxGC = new InitialLdapContext(environment, null);
		} catch (AuthenticationException auth) {
			// This flag lets the caller stop instead of falling back to the stored credential;
			// other errors leave it false.
			isAuthenticationFailure.set(true);
			auth.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			container
					.getLogger()
					.error("AMAuthenticatorRealm: Authentication failed for AD/LDAP user "
							+ username
							+ " host:"
							+ host
							+ " Is New User: "
							+ newUser + " Message:" + ex.toString());
		}
		return ctxGC;

	}

	// per request thread: concurrent logins must not see each other's values
	private static final ThreadLocal<String> attributeForUser = ThreadLocal.withInitial(() -> "sAMAccountName");

	/**
	 * Set at the start of every login before it is read, so a value left behind by an earlier
	 * request on the same pooled thread is overwritten.
	 */
	private static final ThreadLocal<String> loginUserName = new ThreadLocal<String>();

	/**
	 * Read only after adAuthenticate, which sets it first, so its initial null is never unboxed.
	 */
	private static final ThreadLocal<Boolean> isAuthenticationFailure = new ThreadLocal<Boolean>();

	private NamingEnumeration ldapSearchContext(DirContext context,
			HashMap<String, String> details) {

		String returnedAtts[] = null;
		String username = details.get("username");
		String userprimaryAttribute = details.get("usersamName");
		String server = details.get("server");
		String searchBase = details.get("searchBase");
		String newUser = details.get("addNewUser");
		String groupPrimaryAttribute = details.get("groupsamName");
		String grouptokenAttribute = details.get("groupTokenId");
		String domainName = details.get("domianName");

		ArrayList<String> atts = new ArrayList<String>();
		String[] memberOf = details.get("userMemberOf") != null ? details.get(
				"userMemberOf").split(";") : new String[] {};
		String groupid = details.get("userGroupid");
		// The requested attributes are the configured user and group attributes plus every
		// membership attribute; a key missing from the configuration adds a null entry.
		atts.add(grouptokenAttribute);
		atts.add(groupPrimaryAttribute);
		atts.add(groupid);
		atts.add(userprimaryAttribute);
		for (String member : memberOf) {
			atts.add(member);
		}
		returnedAtts = atts.toArray(new String[atts.size()]);

		SearchControls searchCtls = new SearchControls();
		searchCtls.setReturningAttributes(returnedAtts);
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		StringBuilder searchFilt = new StringBuilder();
		// A group search ORs the configured categories and classes; for example,
		// "group;groupOfNames" gives
		// "(&(|(objectClass=group)(objectClass=groupOfNames))(|(CN=Admins)))".
		if ("usergroup".equalsIgnoreCase(details.get("importdata"))) {
			searchFilt.append("(&(|");
			searchFilt.append(objectAttributes("objectCategory",
					details.get("groupobjectCategory")));
			searchFilt.append(objectAttributes("objectClass",
					details.get("groupobjectClass")));
			searchFilt.append(")");
			String groupFilter = details.get("groupFilterParam");
			if ((groupFilter != null) && (groupFilter.trim().length() > 2)) {
				searchFilt.append("(|").append(
						details.get("groupFilterParam")).append(")");
			}
			searchFilt.append(")");
		} else {
			searchFilt.append("(&(|");
			searchFilt.append(objectAttributes("objectCategory",
					details.get("userobjectCategory")));
			searchFilt.append(objectAttributes("objectClass",
					details.get("userobjectClass")));
			searchFilt.append(")");
			// The configured name attribute replaces the per-thread default of sAMAccountName for
			// this and later searches on the same thread.
			if (userprimaryAttribute != null) {
				attributeForUser.set(userprimaryAttribute);
			}
			// For a new LDAP user the search base is the user's own DN, and the filter keeps only
			// the object-class part, so the search finds that entry.
			if (("true".equalsIgnoreCase(newUser)) && ("ldap".equals(server))) {
				searchFilt.append(")");
				searchBase = username;

			} else {
				// Otherwise the filter matches the name attribute; for example,
				// "(&(|(objectClass=user))(sAMAccountName=jdoe))".
				searchFilt.append("(").append(attributeForUser.get()).append("=")
						.append(username).append("))");
			}
		}
		try {
			container
					.getLogger()
					.error("AMAuthenticator: Search Context: Domain:"
							+ domainName + " username:" + username
							+ " searchBase:" + searchBase + " searchFilt:"
							+ searchFilt);
			NamingEnumeration answer = context.search(searchBase,
					searchFilt.toString(), searchCtls);
			return answer;
		} catch (NamingException e) {
			e.printStackTrace();
			// Callers check for null and fail the login when a search throws.
			return null;
		}
	}

	/**
	 * Turns a dotted domain into DN form and skips empty labels; for example, "corp..example"
	 * gives "DC=corp,DC=example".
	 */
	private static String toCanonicalDomainName(String domainName) {
		StringBuilder buf = new StringBuilder();
		for (String token : domainName.split("\\.")) {
			if (token.length() == 0) {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append("DC=").append(token);
		}
		return buf.toString();
	}

	private static HashMap<String, String> loadPropertiesFile(
			HashMap<String, String> paramMap) {
		try {
			String server = paramMap.get("server");
			// Each key is read under the server prefix, such as "ldap.user.primaryAttribute". A
			// property missing from the file stores a null value in the map.
			Properties prop = getConfigFile("LdapConfiguration.conf");
			paramMap.put("userSearchBase",
					prop.getProperty(server + ".user.searchBase"));
			paramMap.put("groupSearchBase",
					prop.getProperty(server + ".group.searchBase"));
			paramMap.put("usersamName",
					prop.getProperty(server + ".user.primaryAttribute"));
			paramMap.put("groupsamName",
					prop.getProperty(server + ".group.primaryAttribute"));
			paramMap.put("userobjectCategory",
					prop.getProperty(server + ".user.objectCategory"));
			paramMap.put("userobjectClass",
					prop.getProperty(server + ".user.objectClass"));
			paramMap.put("groupobjectCategory",
					prop.getProperty(server + ".group.objectCategory"));
			paramMap.put("groupobjectClass",
					prop.getProperty(server + ".group.objectClass"));
			paramMap.put("groupMember",
					prop.getProperty(server + ".group.memberAttribute"));
			paramMap.put("groupTokenId",
					prop.getProperty(server + ".group.groupTokenAttribute"));
			paramMap.put("groupMemberOf",
					prop.getProperty(server + ".group.memberofAttribute"));
			paramMap.put("userMemberOf",
					prop.getProperty(server + ".user.memberofAttribute"));
			paramMap.put("userGroupid",
					prop.getProperty(server + ".user.groupidAttribute"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return paramMap;
	}

	private static Properties getConfigFile(String filename) {
		// The absolute path of "." ends in a separator and a dot, so cutting two characters gives
		// the working directory; for example, "/opt/x/bin/." gives
		// "/opt/x/bin/../conf/LdapConfiguration.conf". A missing file yields empty Properties.
		String temp = new File(".").getAbsolutePath();
		String nmshome = temp.substring(0, temp.length() - 2);
		String confFile = nmshome + File.separator + ".." + File.separator
				+ "conf" + File.separator + filename;
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(new File(confFile))) {
			prop.load(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return prop;
	}

	private static String searchParams(String attr, String searchtext) {
		StringBuilder searchFilter = new StringBuilder();
		try {
			// Produces "(attr=text)", or "" when the attribute is null or blank, so such terms
			// drop out of the filter.
			if ((attr != null) && (attr.trim().length() > 0)) {
				searchFilter.append("(").append(attr).append("=")
						.append(searchtext).append(")");
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return searchFilter.toString();
	}

	private static String objectAttributes(String obj, String values) {
		StringBuilder objectclass = new StringBuilder();
		try {
			// Splits a semicolon list into one term per value; for example, "user;person" gives
			// "(objectClass=user)(objectClass=person)".
			if ((values != null) && (values.trim().length() > 0)) {
				String[] objectValues = values.split(";");
				for (String value : objectValues) {
					objectclass.append(searchParams(obj, value));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objectclass.toString();
	}

	/**
	 * Prepare for the beginning of active use of the public methods of this
	 * component.
	 * 
	 * @exception LifecycleException
	 *                if this component detects a fatal error that prevents this
	 *                component from being used
	 */

	public void startInternal() throws LifecycleException {

		// Create the roles prepared statement string
		preparedRoles = new StringBuffer("SELECT ");
		// With role column ROLE, table UR and name column USERNAME, this builds "SELECT ROLE FROM
		// UR WHERE UPPER(USERNAME) = ?".
		preparedRoles.append(roleNameCol);
		preparedRoles.append(" FROM ");
		preparedRoles.append(userRoleTable);
		preparedRoles.append(" WHERE ");
		preparedRoles.append("UPPER(" + userNameCol + ")");
		preparedRoles.append(" = ?");

		preparedCredentials = new StringBuffer("SELECT ");
		preparedCredentials.append(userNameCol + "," + userCredCol);
		preparedCredentials.append(" FROM ");
		preparedCredentials.append(userTable);
		preparedCredentials.append(" WHERE ");
		preparedCredentials.append("UPPER(" + userNameCol + ")");
		preparedCredentials.append(" = ?");

		// Added the internal domain check for authenticating to handle same
		// username in both domain and local
		preparedCredentials2 = new StringBuffer("SELECT ");
		preparedCredentials2.append(userNameCol + "," + userCredCol);
		preparedCredentials2.append(" FROM ");
		preparedCredentials2.append(userTable);
		preparedCredentials2.append(" WHERE ");
		preparedCredentials2.append("UPPER(" + userNameCol + ")");
		preparedCredentials2.append(" = ?");
		preparedCredentials2.append(" AND ");
		preparedCredentials2.append(userTable);
		preparedCredentials2
				.append(".USERID NOT IN (SELECT USERID FROM AM_DOMAINUSER_MAPPER)");

		// API key lookup in the OpManager database
		preparedCredentials3 = new StringBuffer(
				"SELECT NAME,APIKEY from ApiKey left join ApiKeyToUserMap on ApiKey.APIKEYID=ApiKeyToUserMap.APIKEYID");
		preparedCredentials3
				.append(" left join AaaLogin on AaaLogin.USER_ID=ApiKeyToUserMap.USERID where UPPER(AaaLogin.NAME)=?");

		// Called after every query string is built, so no login can run against a realm whose
		// queries are still null.
		super.startInternal();

	}

	private String getDBType(Connection dbConnection) throws SQLException {
		// Falls back to MySQL when the product name lookup throws. An exception from getMetaData
		// itself propagates to the caller.
		String retString = "MySQL";

		DatabaseMetaData meta = dbConnection.getMetaData();

		try {
			retString = meta.getDatabaseProductName();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retString;

	}

	private boolean validateCredentials(Connection dbConnection,
			String username, String credentials) {
		boolean validated = false;
		String dbCredentials = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Uses the local-only query, so an account mapped to a domain cannot log in here
			// without a domain prefix.
			stmt = credentials2(dbConnection, username);
			rs = stmt.executeQuery();

			while (rs.next()) {
				// Authentication is case insensitive. So, assigning the name in
				// DB
				// as that is what used by APM
				loginUserName.set(rs.getString(1));
				dbCredentials = rs.getString(2);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}

			if (dbCredentials == null) {
				getCredentialHandler().mutate(credentials);
				return validated;
			}

			dbCredentials = dbCredentials.trim();

			if (hasMessageDigest())
			{
				validated = getCredentialHandler().matches(credentials,
						dbCredentials);
			} else {
				validated = getCredentialHandler().matches(credentials,
						dbCredentials);
			}

		} catch (Exception e) {
			// Any exception leaves validated false, so database errors count as a failed login.
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return validated;
	}
}
