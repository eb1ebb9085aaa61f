/*
 * Stand-in for WebLogic Integration's ProcessRuntime and MsgBrokerRuntime
 * MBeans (WebLogic Integration can't be had here): the Java methods that the
 * collectors reach by reflection, answered from the domain file.
 */
package weblogic.management.internal;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class WLIRuntime extends ConfigMBean {

    WLIRuntime(ObjectName name) {
        super(name);
    }

    /**
     * ProcessRuntime: the statistics of the process with the given service
     * URI, kept on its ProcessConfiguration section; null for another URI.
     */
    public Statistics getStatistics(String serviceURI, long from, long to, boolean flag) {
        for (Object process : Domain.HOME.getMBeansByType("ProcessConfiguration")) {
            if (serviceURI.equals(((ConfigMBean) process).attributes.get("ServiceURI"))) {
                return new Statistics((ConfigMBean) process);
            }
        }
        return null;
    }

    /** MsgBrokerRuntime: ChannelInfo answers the info objects of its channels. */
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        Object value = super.getAttribute(attribute);
        if (!attribute.equals("ChannelInfo")) {
            return value;
        }
        ObjectName[] names = (ObjectName[]) value;
        ChannelInfo[] channels = new ChannelInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            channels[i] = new ChannelInfo(Domain.get(names[i]));
        }
        return channels;
    }

    /** MsgBrokerRuntime: getSubscriptionInfoByChannelName answers that channel's subscriptions. */
    public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        if (operation.equals("getSubscriptionInfoByChannelName")) {
            for (ObjectName name : (ObjectName[]) attributes.get("ChannelInfo")) {
                ConfigMBean channel = Domain.get(name);
                if (channel.getName().equals(params[0])) {
                    return channel.attributes.get("Subscriptions");
                }
            }
            return new ObjectName[0];
        }
        return super.invoke(operation, params, signature);
    }

    public static class Statistics {

        private final ConfigMBean process;

        Statistics(ConfigMBean process) {
            this.process = process;
        }

        public Object getAvgExecTime() { return process.attributes.get("AvgExecTime"); }
        public Object getNumAll() { return process.attributes.get("NumAll"); }
        public Object getNumCompleted() { return process.attributes.get("NumCompleted"); }
        public Object getNumExceededSLA() { return process.attributes.get("NumExceededSLA"); }
        public Object getNumRunning() { return process.attributes.get("NumRunning"); }
        public Object getNumAborted() { return process.attributes.get("NumAborted"); }
        public Object getNumTerminated() { return process.attributes.get("NumTerminated"); }
        public Object getNumFrozen() { return process.attributes.get("NumFrozen"); }
        public Object getNumSuspended() { return process.attributes.get("NumSuspended"); }
    }

    public static class ChannelInfo {

        private final ConfigMBean channel;

        ChannelInfo(ConfigMBean channel) {
            this.channel = channel;
        }

        public String getChannelName() { return channel.getName(); }
        public Object getMessageCount() { return channel.attributes.get("MessageCount"); }
        public Object getDeadMessageCount() { return channel.attributes.get("DeadMessageCount"); }
    }
}
