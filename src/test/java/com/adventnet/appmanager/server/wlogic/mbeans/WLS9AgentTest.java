package com.adventnet.appmanager.server.wlogic.mbeans;

import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.agentClass;
import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.call;
import static com.adventnet.appmanager.server.wlogic.mbeans.AgentCalls.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.Launcher;

/** The agent on the WebLogic 9.2 sample domain, through its start on the WebLogic stand-in. */
class WLS9AgentTest {

    static final File DOMAIN = new File("../stubs/weblogic/domains/wls92.domain");

    @BeforeAll
    static void start() throws Exception {
        Launcher.start(DOMAIN);
    }

    @Test
    void startRegistersTheCollectorOfVersion9() throws Exception {
        assertEquals(WLSDataCollector9.class.getName(), agentClass());
        assertEquals("WebLogic Server 9.2 MP3 Mon Mar 10 08:28:41 EDT 2008 1096261", WLSDataCollector.getVersion());
    }

    @Test
    void serverStaticDetails() throws Exception {
        Properties details = (Properties) call("getServerStaticDetails");
        assertEquals("RUNNING", details.getProperty("State"));
        assertEquals("7003", details.getProperty("ListenPort"));
        assertEquals("7004", details.getProperty("SSLListenPort"));
        assertEquals("2", details.getProperty("RestartsTotalCount"));
        assertEquals("1718870400000", details.getProperty("ActivationTime"));
    }

    @Test
    void clustersWithTheirRunningServersAndTheServersOutside() throws Exception {
        List<?> result = (List<?>) call("getAssociatedServerDetails");
        List<?> cluster = (List<?>) ((List<?>) result.get(0)).get(0);
        assertEquals("Cluster1", ((Properties) cluster.get(0)).getProperty("name"));
        assertEquals("7777", ((Properties) cluster.get(0)).getProperty("multicastport"));
        // ManagedServer4 is not running
        assertEquals(3, cluster.size());
        assertEquals("ms2.example.com", ((Properties) cluster.get(2)).getProperty("host"));
        List<?> outside = (List<?>) result.get(1);
        assertEquals("AdminServer", ((Properties) outside.get(0)).getProperty("servername"));
        assertEquals("7007", ((Properties) outside.get(1)).getProperty("port"));
    }

    @Test
    void webAppsFromTheRuntimeServiceTree() throws Exception {
        List<?> webApps = (List<?>) call("getWebApps");
        assertEquals(1, webApps.size());
        Properties webApp = (Properties) webApps.get(0);
        assertEquals("ManagedServer1_/medrec", webApp.getProperty("webAppName"));
        assertEquals("medrec", ((Properties) webApp.get("parent")).getProperty("parentName"));
        List<?> servlets = (List<?>) webApp.get("Servlets");
        assertEquals("LoginServlet", ((Properties) servlets.get(1)).getProperty("servletname"));
        assertEquals("/medrec", ((Properties) servlets.get(1)).getProperty("contextroot"));
    }

    @Test
    void ejbsOfTheFourKindsWithTheirJarAndEar() throws Exception {
        List<?> ejbs = (List<?>) call("getEJBApps");
        assertEquals(4, ejbs.size());
        String[][] expected = {{"PatientEJB", "ENTITY"}, {"RecordSessionEJB", "STATELESS_SESSION"}, {"RegistrationEJB", "STATEFUL_SESSION"}, {"MailMDB", "MESSAGE_DRIVEN"}};
        for (int i = 0; i < 4; i++) {
            Properties ejb = (Properties) ejbs.get(i);
            assertEquals(expected[i][0], ejb.getProperty("ejbName"));
            assertEquals(expected[i][1], ejb.getProperty("ejbType"));
            assertEquals("medrec-ejb.jar", ejb.getProperty("jarName"));
            assertEquals("medrec", ejb.getProperty("earName"));
        }
    }

    @Test
    void jdbcPoolsFallBackToTheDataSources() throws Exception {
        Properties pool = (Properties) ((List<?>) call("getJDBCPools")).get(0);
        assertEquals("MedRecGlobalDataSourceXA", pool.getProperty("poolName"));
    }

    @Test
    void threadPools() throws Exception {
        List<?> pools = (List<?>) call("getThreadPools");
        assertEquals(1, pools.size());
        assertEquals("ThreadPoolRuntime", ((Properties) pools.get(0)).getProperty("poolName"));
    }

    @Test
    void jmsServersAndTheirData() throws Exception {
        assertEquals(List.of("MedRecJMSServer"), call("getJMSServers"));
        List<?> data = (List<?>) call("getJMSServerData");
        Properties jms = (Properties) ((java.util.Map<?, ?>) data.get(1)).get("MedRecJMSServer");
        assertEquals("1290", jms.getProperty("MessagesReceivedCount"));
        assertEquals("1024", jms.getProperty("BytesPendingCount"));
    }

    @Test
    void safAgentsAndTheirData() throws Exception {
        assertEquals(List.of("ReliableWseeSAFAgent"), call("getSAFAgents"));
        List<?> data = (List<?>) call("getSAFServerData");
        Properties saf = (Properties) ((java.util.Map<?, ?>) data.get(1)).get("ReliableWseeSAFAgent");
        assertEquals("37", saf.getProperty("ConversationsTotalCount"));
        assertEquals("2", saf.getProperty("RemoteEndpointsCurrentCount"));
    }

    @Test
    void webAppDataSkipsAWebAppThatIsGone() throws Exception {
        Properties[] data = data("getWebAppData", "11", "com.bea:Name=ManagedServer1_/medrec,Type=WebAppComponentRuntime",
                "12", "com.bea:Name=ManagedServer1_/gone,Type=WebAppComponentRuntime");
        assertEquals(1, data.length);
        assertEquals("11", data[0].getProperty("WebAppId"));
        assertEquals("12", data[0].getProperty("OpenSessionsCurrentCount"));
        assertEquals("315", data[0].getProperty("SessionsOpenedTotalCount"));
        assertEquals("2", data[0].getProperty("Servlets"));
    }

    @Test
    void servletDataOfTheAskedServletsOnly() throws Exception {
        Properties[] data = data("getServletData", "21", ":/medrec:LoginServlet");
        assertEquals(1, data.length);
        assertEquals("21", data[0].getProperty("id"));
        assertEquals("402", data[0].getProperty("InvocationTotalCount"));
        assertEquals("95", data[0].getProperty("ExecutionTimeHigh"));
    }

    @Test
    void servletDataGoesOnPastAServletThatCantBeRead() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName unreadable = new ObjectName("com.bea:Name=UndeployedServlet,Type=ServletRuntime");
        server.registerMBean(new StandardMBean(() -> { }, Runnable.class), unreadable);
        try {
            assertEquals(2, data("getServletData", "21", ":/medrec:LoginServlet", "22", ":/medrec:RegisterServlet").length);
        } finally {
            server.unregisterMBean(unreadable);
        }
    }

    @Test
    void jdbcData() throws Exception {
        Properties data = data("getJDBCData", "31", "com.bea:Name=MedRecGlobalDataSourceXA,ServerRuntime=ManagedServer1,Type=JDBCDataSourceRuntime")[0];
        assertEquals("10", data.getProperty("ConnectionsTotalCount"));
        assertEquals("1", data.getProperty("ConnectionLeakProfileCount"));
        assertEquals("3", data.getProperty("ActiveConnectionsCurrentCount"));
        assertEquals("Running", data.getProperty("PoolState"));
    }

    @Test
    void ejbDataByKind() throws Exception {
        // an entity EJB has cache, pool and transaction data; a stateful one cache and transactions
        Properties[] data = data("getEJBData", "41", "com.bea:Name=PatientEJB,Type=EntityEJBRuntime");
        assertEquals(3, data.length);
        assertEquals("850", data[0].getProperty("CacheHitCount"));
        assertEquals("14", data[1].getProperty("IdleBeansCount"));
        assertEquals("611", data[2].getProperty("TransactionsCommittedTotalCount"));
        data = data("getEJBData", "43", "com.bea:Name=RegistrationEJB,Type=StatefulEJBRuntime");
        assertEquals(2, data.length);
        assertEquals("17", data[0].getProperty("PassivationCount"));
        assertEquals("43", data[1].getProperty("ejbID"));
    }

    @Test
    void threadDataOfTheThreadPool() throws Exception {
        Properties data = data("getThreadData", "51", "com.bea:Name=ThreadPoolRuntime,ServerRuntime=ManagedServer1,Type=ThreadPoolRuntime")[0];
        assertEquals("5", data.getProperty("ExecuteThreadCurrentIdleCount"));
        assertEquals("1", data.getProperty("PendingRequestCurrentCount"));
        assertEquals("7", data.getProperty("ExecuteThreads"));
    }

    @Test
    void threadDataFallsBackToTheExecuteQueuesWithoutAThreadPool() throws Exception {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName("com.bea:Name=ThreadPoolRuntime,ServerRuntime=ManagedServer1,Type=ThreadPoolRuntime"));
        try {
            Properties data = data("getThreadData", "52", "com.bea:Name=weblogic.kernel.Default,ServerRuntime=ManagedServer1,Type=ExecuteQueueRuntime")[0];
            assertEquals("13", data.getProperty("ExecuteThreadCurrentIdleCount"));
            assertEquals("3", data.getProperty("ExecuteThreads"));
        } finally {
            Launcher.start(DOMAIN);
        }
    }

    @Test
    void heapFromTheJVMRuntime() throws Exception {
        Properties data = data("getServerPerformanceData", "61", "")[0];
        assertEquals("201326592", data.getProperty("HeapFreeCurrent"));
        // used heap: size less free
        assertEquals("335544320", data.getProperty("HeapSizeCurrent"));
    }

    @Test
    void clusterData() throws Exception {
        Properties data = data("getClusterData", "71", "")[0];
        assertEquals("71", data.getProperty("id"));
        assertEquals("Cluster1", data.getProperty("name"));
        assertEquals("1520", data.getProperty("FragmentsReceivedCount"));
        assertEquals("4", data.getProperty("ResendRequestsCount"));
    }

    @Test
    void threadAndClusterDataWithoutANameGiveTheirOtherProperties() {
        assertEquals("-1", new WLSThreadData().getProperties().getProperty("id"));
        assertEquals("-1", new WLSClusterData().getProperties().getProperty("id"));
    }

    @Test
    void businessProcessStatistics() throws Exception {
        Properties process = (Properties) ((List<?>) call("getBusinessProcessStatistics")).get(0);
        assertEquals("Billing", process.getProperty("ProcessName"));
        assertEquals("1", process.getProperty("isStateless"));
        assertEquals("1840", process.getProperty("Avg Exec Time"));
        assertEquals("96", process.getProperty("Total Instances"));
        assertEquals("2", process.getProperty("Suspended"));
    }

    @Test
    void applicationViewStatistics() throws Exception {
        Properties view = (Properties) ((List<?>) call("getAIStatistics")).get(0);
        assertEquals("medrec.PatientLookup", view.getProperty("ApplicationViewName"));
        assertEquals("120", view.getProperty("SyncServiceCount"));
        assertEquals("230", view.getProperty("AvgServiceElapsedTime"));
    }

    @Test
    void messageBrokerChannels() throws Exception {
        List<?> channels = (List<?>) call("getMessageBrokerStatistics");
        Properties orders = (Properties) channels.get(0);
        assertEquals("/medrec/orders", orders.getProperty("ChannelName"));
        assertEquals("310", orders.getProperty("MessageCount"));
        assertEquals("2", orders.getProperty("SubscriptionCount"));
        assertEquals("1", ((Properties) channels.get(1)).getProperty("SubscriptionCount"));
    }
}
