package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import weblogic.Launcher;

/** Calls on the agent that the start registered, as the manager makes them. */
class AgentCalls {

    static Object call(String operation, String... idValuePairs) throws Exception {
        Properties param = new Properties();
        for (int i = 0; i < idValuePairs.length; i += 2) {
            param.setProperty(idValuePairs[i], idValuePairs[i + 1]);
        }
        return Launcher.call(operation, param);
    }

    /** The properties of the data objects that a data operation answers. */
    static Properties[] data(String operation, String... idValuePairs) throws Exception {
        List<?> result = (List<?>) call(operation, idValuePairs);
        Properties[] data = new Properties[result.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = ((ApplnData) result.get(i)).getProperties();
        }
        return data;
    }

    static String agentClass() throws Exception {
        return ManagementFactory.getPlatformMBeanServer().getObjectInstance(new ObjectName(WLSDataCollectorStartup.OBJECT_NAME)).getClassName();
    }
}
