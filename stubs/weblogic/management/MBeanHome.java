/*
 * Stand-in for WebLogic's weblogic.management.MBeanHome, which can't be had
 * here: the calls the collectors make, answered by the WebLogic stand-in
 * (weblogic.management.internal.Domain).
 */
package weblogic.management;

import java.util.Set;

import javax.management.MBeanServer;

public interface MBeanHome {

    MBeanServer getMBeanServer();

    /** The objects of the MBeans whose ObjectName has Type=type. */
    Set getMBeansByType(String type);
}
