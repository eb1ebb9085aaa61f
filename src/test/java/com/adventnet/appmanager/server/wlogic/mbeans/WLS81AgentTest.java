package com.adventnet.appmanager.server.wlogic.mbeans;

import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.agentClass;
import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.call;
import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.Launcher;

/** The agent on the WebLogic 8.1 sample domain, through its start on the WebLogic stand-in. */
class WLS81AgentTest {

    @BeforeAll
    static void start() throws Exception {
        Launcher.start(new File("../stubs/weblogic/domains/wls81.domain"));
    }

    @Test
    void startRegistersTheCollectorOfVersion8() throws Exception {
        assertEquals(WLSDataCollector.class.getName(), agentClass());
    }

    @Test
    void webAppsLeaveOutTheInternalApps() throws Exception {
        List<?> webApps = (List<?>) call("getWebApps");
        assertEquals(1, webApps.size());
        Properties webApp = (Properties) webApps.get(0);
        assertEquals("examplesWebApp", webApp.getProperty("webAppName"));
        assertEquals("examples", ((Properties) webApp.get("parent")).getProperty("parentName"));
        assertEquals(1, ((List<?>) webApp.get("Servlets")).size());
    }

    @Test
    void connectionPoolsAndExecuteQueues() throws Exception {
        assertEquals("examples-demoPool", ((Properties) ((List<?>) call("getJDBCPools")).get(0)).getProperty("poolName"));
        assertEquals("weblogic.kernel.Default", ((Properties) ((List<?>) call("getThreadPools")).get(0)).getProperty("poolName"));
    }

    @Test
    void webAppAndExecuteQueueData() throws Exception {
        Properties webApp = data("getWebAppData", "1", "examples:Name=examplesServer_examples_examplesWebApp,Type=WebAppComponentRuntime")[0];
        assertEquals("52", webApp.getProperty("SessionsOpenedTotalCount"));
        Properties queue = data("getThreadData", "4", "examples:Name=weblogic.kernel.Default,Type=ExecuteQueueRuntime")[0];
        assertEquals("14", queue.getProperty("ExecuteThreadCurrentIdleCount"));
        assertEquals("5", queue.getProperty("ExecuteThreads"));
    }

    @Test
    void safIsAWebLogic9Feature() throws Exception {
        assertEquals(List.of("This is not WLS 9.X"), call("getSAFAgents"));
        assertEquals(List.of("This is not WLS 9.X"), call("getSAFServerData"));
    }

    @Test
    void heapOfThisJVMWithoutAJVMRuntime() throws Exception {
        Properties data = data("getServerPerformanceData", "5", "")[0];
        long free = Long.parseLong(data.getProperty("HeapFreeCurrent"));
        long used = Long.parseLong(data.getProperty("HeapSizeCurrent"));
        assertTrue(free > 0 && used > 0);
        assertTrue(free + used <= Runtime.getRuntime().maxMemory());
    }
}
