package com.calvodex.appmanager.tomcatagent.http11;

import org.apache.coyote.http11.Http11NioProtocol;

/**
 * Tomcat hands the connector's keystorePass and truststorePass attributes to these setters, so
 * those attributes hold encrypted values.
 */
public class EncryptedHttp11NioProtocol extends Http11NioProtocol {
     @Override
    public void setKeystorePass(String pass) {
	String keystorePwd = null;
	// Decrypt the configured password through AMEncryption, looked up at runtime; use the default on failure
	try {
	    // The invoke target is ignored only if decrypt is static; otherwise, or if the class is
	    // absent or returns a non-String, the catch applies.
	    keystorePwd = (String)Class.forName("com.adventnet.appmanager.util.AMEncryption").getMethod("decrypt", new Class[] {String.class}).invoke(new Object[] {}, pass);
	    super.setKeystorePass(keystorePwd);
	} catch(Exception e) {
	    e.printStackTrace();
	    super.setKeystorePass("appmanager");
	}
    }

     @Override
    public void setTruststorePass(String pass) {
	String truststorePwd = null;
	// Decrypt the configured password through AMEncryption, looked up at runtime; use the default on failure
	try {
	    truststorePwd = (String)Class.forName("com.adventnet.appmanager.util.AMEncryption").getMethod("decrypt", new Class[] {String.class}).invoke(new Object[] {}, pass);
	    super.setTruststorePass(truststorePwd);
	} catch(Exception e) {
	    e.printStackTrace();
	    super.setTruststorePass("appmanager");
	}
    }
}
