package com.calvodex.appmanager.tomcatagent;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMEncryption;
import com.calvodex.appmanager.tomcatagent.ver5.realm.AMAuthenticatorRealm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Properties;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Catalina;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

/**
 * Tomcat as conf/server.xml joins the agent's parts, in a base under target/,
 * with the web app of src/main/webapp at /apm, on a free port. Its pages
 * under /apm/admin/ are limited to ADMIN.
 */
public class AgentTomcat {

    /** The password that server.xml's keystorePass encrypts (conf/tomcat.sh makes the keystore with it). */
    public static final String KEYSTORE_PASSWORD = "tomcat-agent-keystore";

    public static final File BASE = new File("tomcat-base").getAbsoluteFile();

    public Connector connector;
    public AMAuthenticatorRealm realm;
    public Context app;
    /** The keystore whose certificate the client trusts. */
    public File trustedKeystore = new File(BASE, "conf/keystore.p12");
    public String trustedPassword = KEYSTORE_PASSWORD;
    private Catalina catalina;

    /** Starts Tomcat as server.xml sets it up. */
    public static AgentTomcat start() throws Exception {
        return start(tomcat -> { });
    }

    /** Starts Tomcat as server.xml sets it up, once configure has changed it. */
    public static AgentTomcat start(Consumer<AgentTomcat> configure) throws Exception {
        System.setProperty("catalina.base", BASE.getPath());
        System.setProperty("catalina.home", BASE.getPath());
        Properties db = AMConnectionPool.getConfigFile("database.properties");
        for (String name : db.stringPropertyNames()) {
            System.setProperty(name, db.getProperty(name));
        }
        keystore(new File(BASE, "conf/keystore.p12"), KEYSTORE_PASSWORD);
        AgentTomcat tomcat = new AgentTomcat();
        tomcat.catalina = new Catalina() {
            @Override
            protected void parseServerXml(boolean start) {
                super.parseServerXml(start);
                getServer().setPort(-1);
                Service service = getServer().findServices()[0];
                tomcat.connector = service.findConnectors()[0];
                tomcat.connector.setPort(0);
                Engine engine = (Engine) service.getContainer();
                tomcat.realm = (AMAuthenticatorRealm) engine.getRealm();
                StandardContext context = new StandardContext();
                context.setPath("/apm");
                context.setDocBase(new File("../src/main/webapp").getAbsolutePath());
                context.addLifecycleListener(new Tomcat.DefaultWebXmlListener());
                ContextConfig config = new ContextConfig();
                config.setDefaultWebXml(Constants.NoDefaultWebXml);
                context.addLifecycleListener(config);
                engine.findChild("localhost").addChild(context);
                tomcat.app = context;
                configure.accept(tomcat);
            }
        };
        tomcat.catalina.setConfigFile(new File("../conf/server.xml").getAbsolutePath());
        tomcat.catalina.start();
        // and a page limited to ADMIN
        SecurityConstraint adminOnly = new SecurityConstraint();
        adminOnly.addAuthRole("ADMIN");
        SecurityCollection admin = new SecurityCollection();
        admin.addPattern("/admin/*");
        adminOnly.addCollection(admin);
        tomcat.app.addConstraint(adminOnly);
        return tomcat;
    }

    public void stop() {
        catalina.stop();
    }

    /** The status of a GET of the path over HTTPS, with BASIC credentials where user isn't null. */
    public int get(String path, String user, String password) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(load(trustedKeystore, trustedPassword));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + connector.getLocalPort() + path).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        if (user != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    public static KeyStore load(File file, String password) throws Exception {
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keystore.load(in, password.toCharArray());
        }
        return keystore;
    }

    /** Makes a self-signed keystore for localhost where there is none. */
    public static void keystore(File file, String password) throws Exception {
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "tomcat", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    /** Encrypts as the README's openssl command does, with AMEncryption's key. */
    public static String encrypt(String password) throws Exception {
        Field key = AMEncryption.class.getDeclaredField("KEY");
        key.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) key.get(null), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    /** The first column of the first row of a query on the manager database; null where there is no row. */
    public static String value(String query) throws Exception {
        try (Statement statement = AMConnectionPool.getConnection().createStatement(); ResultSet rs = statement.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the statements on the manager database. */
    public static void sql(String... statements) throws Exception {
        try (Statement statement = AMConnectionPool.getConnection().createStatement()) {
            for (String sql : statements) {
                statement.executeUpdate(sql);
            }
        }
    }
}
