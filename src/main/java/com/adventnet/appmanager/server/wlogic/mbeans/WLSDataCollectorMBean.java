/*
 * Declares the management operations a WebLogic data collector exposes. Discovery methods take no
 * arguments and return an ArrayList. Most data methods take a Properties request and return
 * collected records in a Vector; the JMS and SAF server data methods return an ArrayList instead.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public interface WLSDataCollectorMBean{
    
    public Vector getEJBData(Properties pp);
    
    public Vector getJDBCData(Properties pp);
	
	public Vector getWebAppData(Properties pp) ;

	public Vector getServletData(Properties pp);

	public Vector getThreadData(Properties pp);
	
	public Vector getServerPerformanceData(Properties pp);
	
	public Vector getClusterData(Properties pp);

	public ArrayList getWebApps();
	
	public ArrayList getEJBApps();
	
	public ArrayList getJDBCPools();
	   
	public ArrayList getThreadPools();
	
	public ArrayList getAssociatedServerDetails();
	
	public Properties getServerStaticDetails();

	public ArrayList getJMSServers();

	public ArrayList getSAFAgents();
		
	public ArrayList getJMSServerData(Properties pp);
	
	public ArrayList getSAFServerData(Properties pp);
	
    public ArrayList getBusinessProcessStatistics();
	
	public ArrayList getAIStatistics();
	
	public ArrayList getMessageBrokerStatistics();
 }
