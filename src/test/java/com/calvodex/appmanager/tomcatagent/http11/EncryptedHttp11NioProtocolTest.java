package com.calvodex.appmanager.tomcatagent.http11;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.appmanager.tomcatagent.AgentTomcat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The HTTPS connector of conf/server.xml, its keystore passwords given encrypted. */
class EncryptedHttp11NioProtocolTest {

    AgentTomcat tomcat;

    @AfterEach
    void stop() {
        tomcat.stop();
    }

    @Test
    void servesHttpsWithTheEncryptedKeystorePassOfServerXml() throws Exception {
        tomcat = AgentTomcat.start();
        assertEquals(200, tomcat.get("/apm/", "admin", "admin"));
    }

    @Test
    void anEncryptedTruststorePassLetsTheTruststoreLoad() throws Exception {
        // a truststore that holds the certificate of server.xml's keystore
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("agent", AgentTomcat.load(new File(AgentTomcat.BASE, "conf/keystore.p12"), AgentTomcat.KEYSTORE_PASSWORD).getCertificate("tomcat"));
        File truststore = new File(AgentTomcat.BASE, "conf/truststore.p12");
        try (OutputStream out = new FileOutputStream(truststore)) {
            trusted.store(out, "agent-truststore".toCharArray());
        }
        String truststorePass = AgentTomcat.encrypt("agent-truststore");
        tomcat = AgentTomcat.start(configured -> {
            configured.connector.setProperty("truststoreFile", truststore.getPath());
            configured.connector.setProperty("truststoreType", "PKCS12");
            configured.connector.setProperty("truststorePass", truststorePass);
        });
        assertEquals(200, tomcat.get("/apm/", "admin", "admin"));
    }

    @Test
    void aKeystorePassThatDoesNotDecryptFallsBackToAppmanager() throws Exception {
        File keystore = new File(AgentTomcat.BASE, "conf/appmanager.p12");
        AgentTomcat.keystore(keystore, "appmanager");
        tomcat = AgentTomcat.start(configured -> {
            configured.connector.setProperty("keystoreFile", keystore.getPath());
            configured.connector.setProperty("keystorePass", "not-encrypted");
        });
        tomcat.trustedKeystore = keystore;
        tomcat.trustedPassword = "appmanager";
        assertEquals(401, tomcat.get("/apm/", null, null));
    }
}
