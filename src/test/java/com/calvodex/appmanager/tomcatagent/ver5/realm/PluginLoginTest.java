package com.calvodex.appmanager.tomcatagent.ver5.realm;

import static com.calvodex.appmanager.tomcatagent.AgentTomcat.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.tomcatagent.AgentTomcat;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** OpManager users logging in with their API key in plug-in mode (the stand-in OpManager database of stubs/opmanager). */
class PluginLoginTest {

    static final File SETTINGS = new File("../conf/OpManagerDB.conf");
    static final String API_KEY = "5f0c2a9e7b4d41c8a3e6d9f2b1c07e44";
    static String settings;
    static AgentTomcat tomcat;

    static void opManagerSql(String... statements) throws Exception {
        try (Connection connection = PluginUtil.getOpManagerDBConnection(); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.executeUpdate(sql);
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        Properties db = AMConnectionPool.getConfigFile("database.properties");
        settings = "url=jdbc:postgresql://" + db.getProperty("db.host") + ":" + db.getProperty("db.port") + "/" + db.getProperty("opm.db.name")
                + "\nuser=" + db.getProperty("db.user") + "\npassword=" + db.getProperty("db.password") + "\n";
        Files.writeString(SETTINGS.toPath(), settings);
        opManagerSql("delete from ApiKeyToUserMap where USERID = 9601", "delete from ApiKey where APIKEYID = 9601", "delete from AaaLogin where USER_ID = 9601",
            "insert into AaaLogin values (9601, 'OpUser')",
            "insert into ApiKey values (9601, '" + API_KEY + "')",
            "insert into ApiKeyToUserMap values (9601, 9601)");
        sql("delete from AM_UserGroupTable where USERNAME = 'opuser'", "delete from AM_UserPasswordTable where USERID = 9601",
            "insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (9601, 'opuser', md5('opuser-pw'))",
            "insert into AM_UserGroupTable values ('opuser', 'OPERATOR')");
        tomcat = AgentTomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        sql("delete from AM_UserGroupTable where USERNAME = 'opuser'", "delete from AM_UserPasswordTable where USERID = 9601");
        opManagerSql("delete from ApiKeyToUserMap where USERID = 9601", "delete from ApiKey where APIKEYID = 9601", "delete from AaaLogin where USER_ID = 9601");
        SETTINGS.delete();
    }

    @Test
    void anOpManagerUserLogsInWithItsApiKeyAndTheManagerRoles() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "opuser", API_KEY));
    }

    @Test
    void aWrongKeyFallsBackToTheManagerCredentials() throws Exception {
        assertEquals(200, tomcat.get("/apm/", "opuser", "opuser-pw"));
        assertEquals(200, tomcat.get("/apm/", "admin", "admin"));
        assertEquals(401, tomcat.get("/apm/", "opuser", "wrong"));
    }

    @Test
    void withoutTheSettingsThereIsNoPluginMode() throws Exception {
        SETTINGS.delete();
        try {
            assertEquals(401, tomcat.get("/apm/", "opuser", API_KEY));
        } finally {
            Files.writeString(SETTINGS.toPath(), settings);
        }
    }
}
