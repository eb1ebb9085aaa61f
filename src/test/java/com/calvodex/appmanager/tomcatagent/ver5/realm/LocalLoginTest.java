package com.calvodex.appmanager.tomcatagent.ver5.realm;

import static com.calvodex.appmanager.tomcatagent.AgentTomcat.sql;
import static com.calvodex.appmanager.tomcatagent.AgentTomcat.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.appmanager.tomcatagent.AgentTomcat;

import java.security.Principal;
import java.sql.Connection;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Local users logging in to the web app through AMAuthenticatorRealm, as server.xml sets it up. */
class LocalLoginTest {

    static AgentTomcat tomcat;

    static void removeUsers() throws Exception {
        sql("delete from AM_UserGroupTable where USERNAME in ('oper', 'mapped')",
            "delete from AM_DOMAINUSER_MAPPER where USERID in (9101, 9102)",
            "delete from AM_UserPasswordTable where USERID in (9101, 9102)");
    }

    @BeforeAll
    static void start() throws Exception {
        removeUsers();
        sql("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (9101, 'oper', md5('oper-pw')), (9102, 'mapped', md5('mapped-pw'))",
            "insert into AM_UserGroupTable values ('oper', 'OPERATOR'), ('mapped', 'OPERATOR')",
            "insert into AM_DOMAINUSER_MAPPER values (9102, 1, 'uid=mapped,dc=example,dc=com')");
        tomcat = AgentTomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        removeUsers();
    }

    @Test
    void aLocalUserHasTheRolesOfTheDatabase() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "oper", "oper-pw"));
        // OPERATOR lacks ADMIN; admin has it (and there is no such page)
        assertEquals(403, tomcat.get("/apm/admin/index.html", "oper", "oper-pw"));
        assertEquals(404, tomcat.get("/apm/admin/index.html", "admin", "admin"));
    }

    @Test
    void usersLoggingInAtOnceGetTheirOwnPrincipals() throws Exception {
        Connection connection = AMConnectionPool.getConnection();
        FutureTask<Principal> admin = new FutureTask<Principal>(() -> tomcat.realm.authenticate("admin", "admin"));
        connection.setAutoCommit(false);
        try {
            // admin's login waits for its roles while oper's is refused
            sql("lock table AM_UserGroupTable");
            new Thread(admin).start();
            for (int i = 0; i < 500 && "0".equals(value("select count(*) from pg_locks where not granted")); i++) {
                Thread.sleep(10);
            }
            assertNull(tomcat.realm.authenticate("oper", "wrong"));
        } finally {
            connection.rollback();
            connection.setAutoCommit(true);
        }
        assertEquals("admin", admin.get().getName());
    }

    @Test
    void aWrongPasswordAndAnUnknownUserAreRefused() throws Exception {
        assertEquals(401, tomcat.get("/apm/", "oper", "admin"));
        assertEquals(401, tomcat.get("/apm/", "nobody", "oper-pw"));
    }

    @Test
    void aUserMappedToADomainCannotLogInLocally() throws Exception {
        assertEquals(401, tomcat.get("/apm/", "mapped", "mapped-pw"));
    }

    @Test
    void withoutItsDataSourceTheRealmLogsInThroughAMConnectionPool() throws Exception {
        tomcat.realm.setDataSourceName("jdbc/NoSuchDataSource");
        try {
            assertEquals(200, tomcat.get("/apm/", "oper", "oper-pw"));
            assertEquals(401, tomcat.get("/apm/", "oper", "wrong"));
        } finally {
            tomcat.realm.setDataSourceName("jdbc/AMDataSource");
        }
    }
}
