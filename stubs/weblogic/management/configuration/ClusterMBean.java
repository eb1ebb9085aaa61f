/*
 * Stand-in for WebLogic's weblogic.management.configuration.ClusterMBean:
 * the getters the collectors call.
 */
package weblogic.management.configuration;

public interface ClusterMBean {

    String getName();

    String getClusterAddress();

    String getDefaultLoadAlgorithm();

    String getMulticastAddress();

    int getMulticastPort();

    int getMulticastBufferSize();

    ServerMBean[] getServers();
}
