package com.calvodex.appmanager.tomcatagent.ver5.realm;

import static com.calvodex.appmanager.tomcatagent.AgentTomcat.sql;
import static com.calvodex.appmanager.tomcatagent.AgentTomcat.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.appmanager.tomcatagent.AgentTomcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

/**
 * Domain users logging in with the domain id, a backslash and their name, through AMAuthenticatorRealm,
 * against an in-memory directory on localhost (LDAP and LDAPS).
 */
class DomainLoginTest {

    static final String PEOPLE = "ou=people,dc=example,dc=com";
    static AgentTomcat tomcat;
    static InMemoryDirectoryServer directory;
    /** The binds and searches that the directory was asked for. */
    static final List<String> requests = new CopyOnWriteArrayList<String>();

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null); // memberOf as OpenLDAP's overlay keeps it
        File keystore = new File(AgentTomcat.BASE, "conf/ldaps.p12");
        AgentTomcat.keystore(keystore, "ldaps-pw");
        // this JVM trusts the certificate of the listener ldaps, not that of untrusted
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ldaps", AgentTomcat.load(keystore, "ldaps-pw").getCertificate("tomcat"));
        File truststore = new File(AgentTomcat.BASE, "conf/truststore.p12");
        try (OutputStream out = new FileOutputStream(truststore)) {
            trusted.store(out, "ldaps-pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "ldaps-pw");
        File untrusted = new File(AgentTomcat.BASE, "conf/untrusted.p12");
        AgentTomcat.keystore(untrusted, "ldaps-pw");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0),
                InMemoryListenerConfig.createLDAPSConfig("ldaps", 0,
                        new SSLUtil(new KeyStoreKeyManager(keystore, "ldaps-pw".toCharArray(), "PKCS12", null), null).createSSLServerSocketFactory()),
                InMemoryListenerConfig.createLDAPSConfig("untrusted", 0,
                        new SSLUtil(new KeyStoreKeyManager(untrusted, "ldaps-pw".toCharArray(), "PKCS12", null), null).createSSLServerSocketFactory()));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                requests.add("bind " + request.getRequest().getBindDN());
            }

            public void processSearchRequest(InMemoryInterceptedSearchRequest request) {
                requests.add("search " + request.getRequest().getBaseDN() + " " + request.getRequest().getFilter());
            }
        });
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        for (String user : new String[] {"bob", "dave", "carol"}) {
            directory.add("dn: uid=" + user + "," + PEOPLE, "objectClass: inetOrgPerson", "uid: " + user, "cn: " + user, "sn: " + user,
                    "userPassword: " + user + "-dir-pw", "memberOf: cn=ops,ou=groups,dc=example,dc=com");
        }
        directory.add("dn: cn=ops,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: ops", "member: uid=carol," + PEOPLE);
        directory.startListening();

        removeRows();
        sql("insert into AM_DOMAINCONTROLLERS values (71, 'example.com', 'localhost', " + directory.getListenPort("ldap") + ", 'dc=example,dc=com', 'LDAP', 0),"
                + " (72, 'example.com', 'localhost', " + directory.getListenPort("ldaps") + ", 'dc=example,dc=com', 'LDAP', 1),"
                + " (74, 'example.com', 'localhost', " + directory.getListenPort("untrusted") + ", 'dc=example,dc=com', 'LDAP', 1),"
                // a name of this host that the certificate of ldaps doesn't name
                + " (75, 'example.com', '127.0.0.2', " + directory.getListenPort("ldaps") + ", 'dc=example,dc=com', 'LDAP', 1)",
            "insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD, RESTRICTEDADMIN, PERMISSION) values"
                + " (9201, 'bob', md5('bob-old-pw'), 0, 1), (9203, 'dave', md5('dave-old-pw'), 0, 0)",
            "insert into AM_UserGroupTable values ('bob', 'ADMIN'), ('dave', 'ADMIN')",
            "insert into AM_DOMAINUSER_MAPPER values (9201, 71, 'uid=bob," + PEOPLE + "'), (9201, 72, 'uid=bob," + PEOPLE + "'), (9203, 71, 'uid=dave," + PEOPLE + "'),"
                + " (9201, 73, 'uid=bob," + PEOPLE + "'), (9201, 74, 'uid=bob," + PEOPLE + "'), (9201, 75, 'uid=bob," + PEOPLE + "')",
            // the directory group ops is mapped to the user group ops of domain 71
            "insert into AM_USERGROUP_CONFIG values (9301, 'ops', 'OPERATOR')",
            "insert into AM_DOMAINUSERGROUP_MAPPING values (9301, 71)");
        tomcat = AgentTomcat.start();
    }

    static void removeRows() throws Exception {
        sql("delete from AM_DOMAINCONTROLLERS where ID in (71, 72, 73, 74, 75)",
            "delete from AM_UserGroupTable where USERNAME in ('bob', 'dave', 'carol')",
            "delete from AM_DOMAINUSER_MAPPER where DOMAINID in (71, 72, 73, 74, 75)",
            "delete from AM_UserPasswordTable where USERID in (9201, 9203) or USERNAME = 'carol'",
            "delete from AM_USERGROUP_CONFIG where GROUPID = 9301",
            "delete from AM_DOMAINUSERGROUP_MAPPING where GROUPID = 9301",
            "delete from AM_USERGROUP_OWNERS where GROUPID = 9301",
            "delete from AM_GLOBALCONFIG where NAME = 'createDomainUser'");
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        directory.shutDown(true);
        removeRows();
    }

    @BeforeEach
    void forgetRequests() {
        requests.clear();
    }

    /** The connections to the directory that are open, each read by a thread of its own. */
    static long openConnections() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("LDAPListener client connection")).count();
    }

    static String storedPassword(String user) throws Exception {
        return value("select PASSWORD from AM_UserPasswordTable where USERNAME = '" + user + "'");
    }

    static String md5(String text) throws Exception {
        return value("select md5('" + text + "')");
    }

    @Test
    void aMappedUserLogsInWithTheDirectoryPasswordAndItsHashIsStored() throws Exception {
        assertEquals(404, tomcat.get("/apm/admin/", "71\\bob", "bob-dir-pw"));
        assertTrue(requests.contains("bind uid=bob," + PEOPLE));
        assertEquals(md5("bob-dir-pw"), storedPassword("bob"));
        assertEquals(401, tomcat.get("/apm/", "71\\bob", "wrong"));
    }

    @Test
    void loginsCloseTheirConnectionsToTheDirectory() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "71\\bob", "bob-dir-pw"));
        // and a first login, which searches the directory
        assertEquals(401, tomcat.get("/apm/", "71\\uid=carol," + PEOPLE, "carol-dir-pw"));
        for (int i = 0; i < 100 && openConnections() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, openConnections());
    }

    @Test
    void anAdminGroupWithoutPermissionGivesOperator() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "71\\dave", "dave-dir-pw"));
        assertEquals(403, tomcat.get("/apm/admin/", "71\\dave", "dave-dir-pw"));
    }

    @Test
    void withTheDirectoryUnreachableTheLastSuccessfulPasswordLogsIn() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "71\\bob", "bob-dir-pw"));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        sql("update AM_DOMAINCONTROLLERS set PORT = " + closedPort + " where ID = 71");
        try {
            assertEquals(200, tomcat.get("/apm/", "71\\bob", "bob-dir-pw"));
            assertEquals(401, tomcat.get("/apm/", "71\\bob", "bob-old-pw"));
        } finally {
            sql("update AM_DOMAINCONTROLLERS set PORT = " + directory.getListenPort("ldap") + " where ID = 71");
        }
    }

    @Test
    void aLoginRefusedMeanwhileDoesNotRefuseTheFallbackOfAnother() throws Exception {
        sql("update AM_UserPasswordTable set PASSWORD = md5('bob-dir-pw') where USERID = 9201");
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            sql("insert into AM_DOMAINCONTROLLERS values (73, 'example.com', 'localhost', " + silent.getLocalPort() + ", 'dc=example,dc=com', 'LDAP', 0)");
            FutureTask<Integer> bob = new FutureTask<Integer>(() -> tomcat.get("/apm/", "73\\bob", "bob-dir-pw"));
            new Thread(bob).start();
            // bob's bind waits for an answer while dave's is refused; then bob's directory goes away
            try (Socket bind = silent.accept()) {
                assertEquals(401, tomcat.get("/apm/", "71\\dave", "wrong"));
            }
            assertEquals(200, bob.get().intValue());
        }
    }

    @Test
    void adminBehindADomainPrefixIsRefused() throws Exception {
        assertEquals(401, tomcat.get("/apm/", "71\\admin", "admin"));
        assertTrue(requests.isEmpty());
    }

    @Test
    void anLdapsDomainLogsInThroughDummySSLSocketFactory() throws Exception {
        sql("update AM_UserPasswordTable set PASSWORD = md5('not-the-directory-pw') where USERID = 9201");
        assertEquals(200, tomcat.get("/apm/", "72\\bob", "bob-dir-pw"));
        assertEquals(md5("bob-dir-pw"), storedPassword("bob"));
    }

    @Test
    void anLdapsDomainIsRefusedWhereItsCertificateIsNotTrustedOrNotForItsHost() throws Exception {
        sql("update AM_UserPasswordTable set PASSWORD = md5('not-the-directory-pw') where USERID = 9201");
        assertEquals(401, tomcat.get("/apm/", "74\\bob", "bob-dir-pw"));
        assertEquals(401, tomcat.get("/apm/", "75\\bob", "bob-dir-pw"));
        assertTrue(requests.isEmpty(), requests.toString());
    }

    @Test
    void firstLoginIsRefusedWhereCreateDomainUserIsFalse() throws Exception {
        sql("insert into AM_GLOBALCONFIG values ('createDomainUser', 'false')");
        try {
            assertEquals(401, tomcat.get("/apm/", "71\\uid=carol," + PEOPLE, "carol-dir-pw"));
            assertTrue(requests.isEmpty());
        } finally {
            sql("delete from AM_GLOBALCONFIG where NAME = 'createDomainUser'");
        }
    }

    @Test
    void firstLoginRefusesInvalidAndTraversingNames() throws Exception {
        assertEquals(401, tomcat.get("/apm/", "71\\carol<b>", "carol-dir-pw"));
        assertEquals(401, tomcat.get("/apm/", "71\\../carol", "carol-dir-pw"));
        assertTrue(requests.isEmpty());
    }

    @Test
    void firstLoginSearchesTheUserAndItsGroupsAndStopsAtTheLicenceCheck() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            assertEquals(401, tomcat.get("/apm/", "71\\uid=carol," + PEOPLE, "carol-dir-pw"));
        } finally {
            System.setErr(systemErr);
        }
        assertTrue(requests.contains("bind uid=carol," + PEOPLE));
        assertTrue(requests.contains("search uid=carol," + PEOPLE + " (&(|(objectClass=inetOrgPerson)))"), requests.toString());
        assertTrue(requests.stream().anyMatch(request -> request.contains("(cn=ops)")), requests.toString());
        assertTrue(requests.stream().anyMatch(request -> request.contains("(member=uid=carol," + PEOPLE + ")")), requests.toString());
        // am.permitted.Users, which the manager's licence sets, is not set here: createADUser stops
        assertTrue(err.toString().contains("NumberFormatException") && err.toString().contains("createADUser"), err.toString());
        assertEquals(null, storedPassword("carol"));
        assertEquals("0", value("select count(*) from AM_USERGROUP_OWNERS where GROUPID = 9301"));
    }
}
