package com.adventnet.appmanager.server.wlogic.mbeans;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

/**
 * The agent's start, which WebLogic calls as a startup class: registers the
 * collector for the server's version in the runtime MBean server.
 */
public class WLSDataCollectorStartup {

    public static final String OBJECT_NAME = "com.adventnet.appmanager:type=WLSDataCollector";

    public static void main(String[] args) throws Exception {
	// WLSDataCollector9's static block detects the server's version
	Class.forName(WLSDataCollector9.class.getName());
	Matcher major = Pattern.compile("(\\d+)\\.").matcher(WLSDataCollector.getVersion());
	WLSDataCollector collector = (major.find() && Integer.parseInt(major.group(1)) <= 8) ? new WLSDataCollector() : new WLSDataCollector9();
	MBeanServer server = (MBeanServer) new InitialContext().lookup("java:comp/jmx/runtime");
	server.registerMBean(collector, new ObjectName(OBJECT_NAME));
	System.out.println("WLSDataCollectorStartup :: registered " + collector.getClass().getName() + " for WebLogic version " + WLSDataCollector.getVersion());
    }
}
