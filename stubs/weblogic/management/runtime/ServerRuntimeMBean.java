/*
 * Stand-in for WebLogic's weblogic.management.runtime.ServerRuntimeMBean:
 * the getters the collectors call.
 */
package weblogic.management.runtime;

public interface ServerRuntimeMBean {

    String getName();

    String getWeblogicVersion();

    String getListenAddress();

    int getListenPort();
}
