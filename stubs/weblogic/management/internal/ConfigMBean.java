/*
 * Stand-in for WebLogic's configuration and runtime MBeans (WebLogic can't be
 * had here): a DynamicMBean over the attributes of its section of the domain
 * file. An operation "getX" answers the attribute X. Those of Cluster, Server
 * and ServerRuntime serve the collectors as ClusterMBean, ServerMBean and
 * ServerRuntimeMBean.
 */
package weblogic.management.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class ConfigMBean implements DynamicMBean, ClusterMBean, ServerMBean, ServerRuntimeMBean {

    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    ConfigMBean(ObjectName name) {
        attributes.put("Name", name.getKeyProperty("Name"));
        attributes.put("Type", name.getKeyProperty("Type"));
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        if (!attributes.containsKey(attribute)) {
            throw new AttributeNotFoundException(attribute);
        }
        return attributes.get(attribute);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (AttributeNotFoundException e) {
                // left out, as an MBean server leaves out what it can't read
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }

    public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        try {
            if (operation.startsWith("get")) {
                return getAttribute(operation.substring(3));
            }
        } catch (AttributeNotFoundException e) {
            // no such operation either
        }
        throw new ReflectionException(new NoSuchMethodException(operation));
    }

    public MBeanInfo getMBeanInfo() {
        return new MBeanInfo(getClass().getName(), "WebLogic stand-in MBean", null, null, null, null);
    }

    public String getName() {
        return (String) attributes.get("Name");
    }

    public String getClusterAddress() {
        return (String) attributes.get("ClusterAddress");
    }

    public String getDefaultLoadAlgorithm() {
        return (String) attributes.get("DefaultLoadAlgorithm");
    }

    public String getMulticastAddress() {
        return (String) attributes.get("MulticastAddress");
    }

    public int getMulticastPort() {
        return (Integer) attributes.get("MulticastPort");
    }

    public int getMulticastBufferSize() {
        return (Integer) attributes.get("MulticastBufferSize");
    }

    public ServerMBean[] getServers() {
        ObjectName[] names = (ObjectName[]) attributes.get("Servers");
        ServerMBean[] servers = new ServerMBean[names.length];
        for (int i = 0; i < names.length; i++) {
            servers[i] = Domain.get(names[i]);
        }
        return servers;
    }

    public String getWeblogicVersion() {
        return (String) attributes.get("WeblogicVersion");
    }

    public String getListenAddress() {
        return (String) attributes.get("ListenAddress");
    }

    public int getListenPort() {
        return (Integer) attributes.get("ListenPort");
    }
}
