/*
 * Stand-in for WebLogic's weblogic.management.configuration.ServerMBean:
 * the getters the collectors call.
 */
package weblogic.management.configuration;

public interface ServerMBean {

    String getName();
}
