/*
 * Stand-in for a WebLogic domain and its MBeanHome (WebLogic can't be had
 * here): loads a domain file and registers its MBeans in the platform MBean
 * server.
 *
 * A domain file holds one section per MBean: its ObjectName in brackets, then
 * its attributes, one a line, as "type Name = value", the type being string,
 * int, long, boolean, ObjectName or ObjectName[] (names separated by spaces).
 * Name and Type default to the ObjectName's keys. An MBean whose ObjectName has
 * a Location key belongs to another server of the domain: the admin home knows
 * it, the local MBean server doesn't.
 */
package weblogic.management.internal;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import weblogic.management.MBeanHome;

public class Domain implements MBeanHome {

    public static final Domain HOME = new Domain();

    static final Map<ObjectName, ConfigMBean> mbeans = new LinkedHashMap<ObjectName, ConfigMBean>();

    /** Replaces the MBeans of the domain loaded before by those of the given file. */
    public static synchronized void load(File file) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        for (ObjectName name : mbeans.keySet()) {
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
        }
        mbeans.clear();
        ConfigMBean mbean = null;
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                ObjectName name = new ObjectName(line.substring(1, line.length() - 1));
                String type = name.getKeyProperty("Type");
                mbean = type.equals("ProcessRuntime") || type.equals("MsgBrokerRuntime") ? new WLIRuntime(name) : new ConfigMBean(name);
                mbeans.put(name, mbean);
            } else {
                int equals = line.indexOf('=');
                String[] declaration = line.substring(0, equals).trim().split("\\s+");
                mbean.attributes.put(declaration[1], parse(declaration[0], line.substring(equals + 1).trim()));
            }
        }
        for (Map.Entry<ObjectName, ConfigMBean> entry : mbeans.entrySet()) {
            if (entry.getKey().getKeyProperty("Location") == null) {
                server.registerMBean(entry.getValue(), entry.getKey());
            }
        }
    }

    private static Object parse(String type, String value) throws MalformedObjectNameException {
        switch (type) {
            case "string":
                return value;
            case "int":
                return Integer.valueOf(value);
            case "long":
                return Long.valueOf(value);
            case "boolean":
                return Boolean.valueOf(value);
            case "ObjectName":
                return new ObjectName(value);
            case "ObjectName[]":
                String[] names = value.isEmpty() ? new String[0] : value.split("\\s+");
                ObjectName[] objectNames = new ObjectName[names.length];
                for (int i = 0; i < names.length; i++) {
                    objectNames[i] = new ObjectName(names[i]);
                }
                return objectNames;
            default:
                throw new IllegalArgumentException("Unknown attribute type " + type);
        }
    }

    static ConfigMBean get(ObjectName name) {
        return mbeans.get(name);
    }

    public MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    public Set getMBeansByType(String type) {
        Set<ConfigMBean> result = new LinkedHashSet<ConfigMBean>();
        for (Map.Entry<ObjectName, ConfigMBean> entry : mbeans.entrySet()) {
            if (type.equals(entry.getKey().getKeyProperty("Type"))) {
                result.add(entry.getValue());
            }
        }
        return result;
    }
}
