/*
 * Stand-in for WebLogic's JNDI on the server (WebLogic can't be had here): the
 * default initial context answers the names the collectors look up, the
 * runtime MBean server and the MBeanHome of the stand-in's domain.
 */
package weblogic.jndi;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import weblogic.management.internal.Domain;

public class WLInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("lookup") && args[0] instanceof String) {
                        return lookup((String) args[0]);
                    }
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    throw new OperationNotSupportedException(method.getName());
                });
    }

    private static Object lookup(String name) throws NameNotFoundException {
        switch (name) {
            case "java:comp/jmx/runtime":
            case "java:comp/env/jmx/runtime":
                return ManagementFactory.getPlatformMBeanServer();
            case "weblogic.management.home.localhome":
            case "weblogic.management.adminhome":
                return Domain.HOME;
            default:
                throw new NameNotFoundException(name);
        }
    }
}
