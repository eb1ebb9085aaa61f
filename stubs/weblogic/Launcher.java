/*
 * Stand-in for WebLogic's start of the agent and for the manager's JMX calls
 * (WebLogic can't be had here): loads a domain file into the WebLogic
 * stand-in, calls the agent's startup class as WebLogic calls one, then
 * invokes each named operation on the registered agent MBean through a JMX
 * connector, as the manager does, and prints its result.
 *
 * Usage: DOMAIN_FILE [OPERATION [id=value ...]] ...
 * The data operations get a Properties with "collectionTime" (now) and
 * "param", the id=value pairs.
 */
package weblogic;

import com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollectorMBean;
import com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollectorStartup;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import weblogic.jndi.WLInitialContextFactory;
import weblogic.management.internal.Domain;

public class Launcher {

    private static JMXConnectorServer connector;
    private static MBeanServerConnection connection;

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        for (int i = 1; i < args.length; i++) {
            String operation = args[i];
            Properties param = new Properties();
            while (i + 1 < args.length && args[i + 1].contains("=")) {
                String[] pair = args[++i].split("=", 2);
                param.setProperty(pair[0], pair[1]);
            }
            System.out.println(operation + ":");
            print(call(operation, param), "  ");
        }
        if (connector != null) {
            connector.stop();
        }
    }

    /** Loads the domain and calls the agent's start as WebLogic does. */
    public static void start(File domainFile) throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, WLInitialContextFactory.class.getName());
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName agent = new ObjectName(WLSDataCollectorStartup.OBJECT_NAME);
        if (server.isRegistered(agent)) {
            server.unregisterMBean(agent);
        }
        Domain.load(domainFile);
        WLSDataCollectorStartup.main(new String[0]);
    }

    /**
     * Calls an operation of WLSDataCollectorMBean on the registered agent, over
     * an RMI connector server on this machine, on a port that the system picks.
     */
    public static Object call(String operation, Properties param) throws Exception {
        if (connection == null) {
            connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("rmi", "localhost", 0), null, ManagementFactory.getPlatformMBeanServer());
            connector.start();
            connection = JMXConnectorFactory.connect(connector.getAddress()).getMBeanServerConnection();
        }
        ObjectName agent = new ObjectName(WLSDataCollectorStartup.OBJECT_NAME);
        try {
            WLSDataCollectorMBean.class.getMethod(operation);
            // a getter of a standard MBean is its attribute
            return connection.getAttribute(agent, operation.substring(3));
        } catch (NoSuchMethodException e) {
            Properties pp = new Properties();
            pp.setProperty("collectionTime", String.valueOf(System.currentTimeMillis()));
            pp.put("param", param);
            return connection.invoke(agent, operation, new Object[] {pp}, new String[] {Properties.class.getName()});
        }
    }

    private static void print(Object result, String indent) {
        if (result instanceof ApplnData) {
            result = ((ApplnData) result).getProperties();
        }
        if (result instanceof List) {
            System.out.println(indent + "[");
            for (Object element : (List) result) {
                print(element, indent + "  ");
            }
            System.out.println(indent + "]");
        } else {
            System.out.println(indent + (result instanceof Map ? new TreeMap((Map) result) : result));
        }
    }
}
