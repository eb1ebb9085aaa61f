package com.calvodex.appmanager.tomcatagent.ver5.realm;

import static com.calvodex.appmanager.tomcatagent.AgentTomcat.sql;
import static com.calvodex.appmanager.tomcatagent.AgentTomcat.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InsertAPIKeyTest {

    static String storedKey() throws Exception {
        return value("select convert_from(decode(APIKEY, 'base64'), 'UTF8') from AM_UserPasswordTable where USERID = 9701");
    }

    @AfterEach
    void removeUser() throws Exception {
        sql("delete from AM_UserPasswordTable where USERID = 9701");
    }

    @Test
    void aUserWithoutAnApiKeyGetsANewOneOnce() throws Exception {
        sql("delete from AM_UserPasswordTable where USERID = 9701",
            "insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (9701, 'KeyUser', md5('pw'))");
        AMAuthenticatorRealm.insertAPIKey(AMConnectionPool.getConnection(), "keyuser");
        String key = storedKey();
        assertTrue(key.matches("[0-9a-f]{32}"), key);
        AMAuthenticatorRealm.insertAPIKey(AMConnectionPool.getConnection(), "keyuser");
        assertEquals(key, storedKey());
    }
}
