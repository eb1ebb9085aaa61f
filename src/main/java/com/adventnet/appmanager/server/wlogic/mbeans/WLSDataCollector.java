/*
 * Collects monitoring data from a WebLogic server over JMX. The constructor resolves the local
 * MBeanHome through JNDI and gets its MBeanServer, and most other methods query that shared
 * server, or the home, by MBean Type. The discovery methods return lists of Properties that name
 * each EJB, web app, servlet, JDBC pool, execute queue, JMS server or cluster member, usually with
 * its runtime ObjectName. The data methods take a Properties whose "param" entry maps ids to
 * object names (or to servlet keys) and whose "collectionTime" entry stamps each ApplnData record
 * they return. Most failures are caught and printed or ignored, so a problem usually gives a
 * shorter result instead of an exception.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import weblogic.management.MBeanHome;

public class WLSDataCollector implements WLSDataCollectorMBean{

    /**
     * The MBeanServer set in the constructor. Every queryNames, queryMBeans, getAttribute and
     * getAttributes call in this class goes through it. It stays null when the lookups fail, and
     * the methods that use it then hit a NullPointerException, which most of them catch.
     */
    MBeanServer 	server 	= null;
    /**
     * The local MBeanHome from JNDI. It supplies server and is also used directly, through
     * getMBeansByType, by the business process, application view and message broker methods.
     */
    MBeanHome  	home  	=	null;		
	
    /**
     * Static, so one value is shared by all instances; only setVersion writes it and only
     * getVersion reads it.
     */
    static String version = null;

    /**
     * Each fallback below runs only while server is still null, so the first name that yields a
     * server wins and the later names are never looked up.
     */
    public WLSDataCollector(){
	try{
	    InitialContext ctx 		= new InitialContext();
	    // If this name is unbound, the exception goes straight to the catch, so none of the
	    // fallbacks are tried and both fields stay null.
	    home = (MBeanHome)ctx.lookup("weblogic.management.home.localhome");
	    server = home.getMBeanServer();
	    if(server == null){
		server 	= (MBeanServer)ctx.lookup("weblogic.management.home.localhome");
	    }
	    if(server == null){
		// Only this step goes through the lookup helper, so an unbound "java:comp/jmx/runtime"
		// gives null and the last name is still tried. The other names throw instead, which ends
		// the chain in the catch.
		server 	= (MBeanServer)lookup(ctx,"java:comp/jmx/runtime");
	    }
	    if(server == null){
		server 	= (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
	    }
	    System.out.println("WLSDataCollector :: Finally got MBean Server reference : "+server);
	}catch(Exception ex){System.out.println("WLSDataCollector :: Error while getting server reference : "+ex.getMessage());}
    }

    /**
     * Looks up the name; null where it is not bound, so that the caller goes
     * on to its next name.
     */
    static Object lookup(InitialContext ic, String name) throws NamingException{
	// Only NameNotFoundException becomes null; any other NamingException propagates to the caller,
	// which in the constructor ends the lookup chain.
	try{
	    return ic.lookup(name);
	}catch(NameNotFoundException e){
	    return null;
	}
    }
	
    /**
     * Returns a two-element list. Index 0 is a list of per-cluster lists, and index 1 is a list of
     * Properties for the servers that belong to no cluster. Each per-cluster list holds the
     * cluster's Properties at position 0, followed by one Properties for each member that has a
     * ServerRuntime MBean. If anything throws, the partial result built so far is returned,
     * possibly with fewer than two elements.
     */
    public ArrayList getAssociatedServerDetails(){
	ArrayList clustersAndServers = new ArrayList();
	ArrayList arrClusters = new ArrayList();
	ArrayList arrManagedServers = new ArrayList();
	try{
	    InitialContext ic = new InitialContext();
	    String type = null;
	    // Unlike the rest of the class, this looks up the admin home instead of using the home
	    // field, and it does so on every call.
	    MBeanHome home = (MBeanHome)ic.lookup("weblogic.management.adminhome");
	    type = "Cluster";
	    Set clusters = home.getMBeansByType(type);
	    System.out.println("Number of clusters "+clusters.size());
	    type = "ServerRuntime";
	    Set runtimeMBeans = home.getMBeansByType(type);
	    System.out.println("Number of servers "+runtimeMBeans.size());
		
	    // A mutable copy of the runtime set. Servers matched to a cluster are removed from it
	    // below, so whatever remains afterwards is reported in the second list as servers outside
	    // any cluster.
	    ArrayList runtimeMBeansList = new ArrayList();
	    Iterator runtimeIterator = runtimeMBeans.iterator();
	    while(runtimeIterator.hasNext()){
		runtimeMBeansList.add(runtimeIterator.next());
	    }
	    Iterator clusterItr = clusters.iterator();
	    while(clusterItr.hasNext()){
		ArrayList arrList = new ArrayList();
		weblogic.management.configuration.ClusterMBean cluster = (weblogic.management.configuration.ClusterMBean)clusterItr.next();
		Properties clusterProp = new Properties();
		clusterProp.setProperty("name",cluster.getName());
		String clusteraddress = cluster.getClusterAddress();
		// Properties rejects null values, so each nullable string attribute is replaced with ""
		// before setProperty; the two numeric ones go through String.valueOf instead.
		if(clusteraddress == null){clusteraddress = "";}
		clusterProp.setProperty("clusteraddress",clusteraddress);
		String defaultLoadAlgo = cluster.getDefaultLoadAlgorithm();
		if(defaultLoadAlgo == null) {defaultLoadAlgo = "";}
		clusterProp.setProperty("loadalgorithm",defaultLoadAlgo);
		String multicastaddress = cluster.getMulticastAddress();
		if(multicastaddress == null) {multicastaddress = "";}
		clusterProp.setProperty("multicastaddress",multicastaddress);
		clusterProp.setProperty("multicastport",String.valueOf(cluster.getMulticastPort()));
		clusterProp.setProperty("multicastbuffersize",String.valueOf(cluster.getMulticastBufferSize()));
		// Configured members are matched by name against the runtime MBeans; a configured server
		// with no matching runtime MBean is left out of its cluster's list.
		weblogic.management.configuration.ServerMBean[] serversMBeans = cluster.getServers();
		for(int i=0;i<serversMBeans.length;i++){
		    String serverName = serversMBeans[i].getName();
		    // getRuntimeMBeanFor scans the whole runtime set linearly, so this is a nested loop
		    // over members times runtime MBeans. It searches the untouched set, not the shrinking
		    // copy.
		    weblogic.management.runtime.ServerRuntimeMBean serverMBean = getRuntimeMBeanFor(runtimeMBeans,serverName);
		    if(serverMBean!=null){
			Properties serverProp = new Properties();
			String strVersion = serverMBean.getWeblogicVersion();
			// The version string is reduced by substring match in the order 6.1, 7.0, 8.1. A
			// string containing "8.1" becomes "WLS_8_1", one containing both "6.1" and "8.1"
			// becomes "WLS_6_1", and one matching none is kept as reported.
			if(strVersion.indexOf("6.1") != -1){
			    strVersion = "WLS_6_1";
			}
			else if(strVersion.indexOf("7.0") != -1){
			    strVersion = "WLS_7_0";
			}
			else if(strVersion.indexOf("8.1") != -1){
			    strVersion = "WLS_8_1";
			}
			serverProp.setProperty("version",strVersion);
			serverProp.setProperty("servername",serverName);
			serverProp.setProperty("host",serverMBean.getListenAddress());
			serverProp.setProperty("port",String.valueOf(serverMBean.getListenPort()));
			arrList.add(serverProp);
			// Removing the member from the copy marks it as clustered, so it is not reported again
			// among the standalone servers.
			runtimeMBeansList.remove(serverMBean);
		    }
		}
		// The cluster's Properties are inserted at the front only when it has configured servers.
		// A cluster with none contributes an empty list, and one whose servers all lack runtime
		// MBeans contributes a list holding only its Properties.
		if(serversMBeans.length !=0){ 
		    arrList.add(0,clusterProp);
		}
		arrClusters.add(arrList);
	    }
	    System.out.println("Cluster data "+arrClusters);
	    clustersAndServers.add(arrClusters);
	    // Runtime MBeans not claimed by any cluster are reported with the same version mapping and
	    // keys, except that servername comes from the runtime MBean's own name.
	    int noOfManangedServers = runtimeMBeansList.size();
	    for(int i=0;i<noOfManangedServers;i++){
		weblogic.management.runtime.ServerRuntimeMBean serverMBean = (weblogic.management.runtime.ServerRuntimeMBean)runtimeMBeansList.get(i);
		Properties serverProp = new Properties();
		String strVersion = serverMBean.getWeblogicVersion();
		if(strVersion.indexOf("6.1") != -1){
		    strVersion = "WLS_6_1";
		}
		else if(strVersion.indexOf("7.0") != -1){
		    strVersion = "WLS_7_0";
		}
		else if(strVersion.indexOf("8.1") != -1){
		    strVersion = "WLS_8_1";
		}
		serverProp.setProperty("version",strVersion);
		serverProp.setProperty("servername",serverMBean.getName());
		serverProp.setProperty("host",serverMBean.getListenAddress());
		serverProp.setProperty("port",String.valueOf(serverMBean.getListenPort()));
		arrManagedServers.add(serverProp);
	    }
	    System.out.println("managed server data "+arrManagedServers);
	    clustersAndServers.add(arrManagedServers);			
	}catch(Exception ex){System.out.println("Agent Error: getAssociatedServerDetails "+ex.getMessage());}
	return clustersAndServers;
    }
    /**
     * Returns the first runtime MBean whose name equals serverName exactly, or null when none
     * matches.
     */
    static weblogic.management.runtime.ServerRuntimeMBean getRuntimeMBeanFor(Set runtimeMBeans,String serverName){
	Iterator runtimeItr = runtimeMBeans.iterator();
	while(runtimeItr.hasNext()){
	    weblogic.management.runtime.ServerRuntimeMBean runtimeMBean = (weblogic.management.runtime.ServerRuntimeMBean)runtimeItr.next();
	    if((runtimeMBean.getName()).equals(serverName)) return runtimeMBean;
	}
	return null;
    }

    /**
     *	Returns an ArrayList of 'Properties' instances for each deployed EJB
     *	(entity, stateless, stateful and message driven).
     *	@return ArrayList
     */
    public ArrayList getEJBApps(){
	ArrayList list = new ArrayList();
	// Four passes over the same list, one per runtime Type, so the list comes back grouped in the
	// order ENTITY, STATELESS_SESSION, STATEFUL_SESSION, MESSAGE_DRIVEN. The ejbType label is
	// passed alongside the Type rather than derived from it.
	prepareDataForEJB(list, "ENTITY", "EntityEJBRuntime");
	prepareDataForEJB(list, "STATELESS_SESSION", "StatelessEJBRuntime");
	prepareDataForEJB(list, "STATEFUL_SESSION","StatefulEJBRuntime");
	prepareDataForEJB(list, "MESSAGE_DRIVEN","MessageDrivenEJBRuntime");
	System.out.println("EJB's "+list.size());
	return list;
    }
	

    /**
     * Adds one Properties for each MBean of the given runtime Type, holding ejbName, ejbType and
     * the MBean's ObjectName. It then tries to add jarName and earName by walking from the EJB
     * runtime to its Parent, from there to the EJBComponent, and on to that component's URI and
     * Parent.
     */
    private void prepareDataForEJB(ArrayList list, String ejbType, String runtimeType){
	try{
	    String[] ejbAttrsArray = new String[]{"EJBName", "Parent"};
	    String[] componentAttrsArray = new String[]{"EJBComponent"};
	    QueryExp ejbQuery = Query.eq(Query.attr("Type"), Query.value(runtimeType));
	    Set ejbSet = server.queryNames(null, ejbQuery);
	    Properties props = null;
	    Iterator iterator = ejbSet.iterator();
	    while(iterator.hasNext()){
		props = new Properties();
		ObjectName ejbBean = (ObjectName)iterator.next();
		// The results are read by position, index 0 as EJBName and index 1 as Parent, so the code
		// relies on getAttributes returning both in request order.
		AttributeList ejbAttrs = server.getAttributes(ejbBean, ejbAttrsArray);
		String name = (String)((Attribute)ejbAttrs.get(0)).getValue();

		props.setProperty("ejbName", name);
		props.setProperty("ejbType", ejbType);
		ObjectName parentApp = (ObjectName)((Attribute)ejbAttrs.get(1)).getValue();
		props.setProperty("ObjectName", ejbBean.toString());
		// The parent runtime's EJBComponent attribute names the component MBean. Its URI becomes
		// jarName, and the Name key of its Parent ObjectName becomes earName.
		ObjectName appBean = (ObjectName)((Attribute)server.getAttributes(parentApp, componentAttrsArray).get(0)).getValue();
		
                String[] parentEarAttrsArray = new String[]{"URI","Parent"};
                // This inner try limits a failure in the jar and ear lookup to those two keys; the
                // Properties are still added below with ejbName, ejbType and ObjectName.
                try{
		    AttributeList parentEarAttrs = server.getAttributes(appBean, parentEarAttrsArray);
		    String jarName = (String)((Attribute)parentEarAttrs.get(0)).getValue();
		    String objName = ((ObjectName)((Attribute)parentEarAttrs.get(1)).getValue()).getKeyProperty("Name");
		    props.setProperty("jarName",jarName);
		    props.setProperty("earName", objName);
		}
		catch(Exception ex){System.out.println("Agent Error: prepareDataForEJB ObjectName="+ejbBean+"ErrMsg="+ex.getMessage());}
		list.add(props);
	    }
	}catch(Exception e){
	    System.out.println("Agent Error: prepareDataForEJB "+e.getMessage());
	}
    }

    /**
     * Returns an ArrayList of 'Properties' instances for each web app deployed
     * in an app server. Each 'Properties' instance holds the web app name, the
     * ObjectName of its runtime MBean, its servlets and the details of its
     * parent application. Internal applications are skipped.
     * @return ArrayList
     */
    public ArrayList getWebApps(){
        ArrayList list = new ArrayList();
	try{
	    String[] attrsArray = new String[]{"Name", ///No I18N
    					       "WebAppComponentRuntime", ///No I18N
					       "Application"}; ///No I18N
	    String[] parentAttrsArray = new String[]{"FullPath", ///No I18N
    						"Deployed", ///No I18N
						"Components", ///No I18N
						"InternalApp"}; ///No I18N

	    // Discovery starts from the WebAppComponentConfig MBeans. Each one's
	    // WebAppComponentRuntime attribute leads to the runtime MBean, and its Application
	    // attribute leads to the owning application.
	    QueryExp exp = Query.eq( Query.attr("Type"), Query.value("WebAppComponentConfig"));
	    Iterator iterator = server.queryNames(null, exp).iterator();
	    // Each web app has its own try, so a failure in one is printed and the loop moves on to
	    // the next.
	    while(iterator.hasNext()){
	    	try{
	    	    Properties props = new Properties();
	    	    ObjectName appObjectName = (ObjectName)iterator.next();
	    	    AttributeList appAttrs = server.getAttributes(appObjectName, attrsArray);
	    	    String appName = (String)((Attribute)appAttrs.get(0)).getValue();
	    	    Attribute appRuntimeAttr = (Attribute)appAttrs.get(1);  	    		
	    	    String oName;
	    	    // A null WebAppComponentRuntime value makes toString throw a NullPointerException,
	    	    // and the continue skips that web app without a log line.
	    	    try{
	    	    	oName = ((ObjectName)appRuntimeAttr.getValue()).toString();
	    	    }
	    	    catch(NullPointerException ne){continue;}
	    	    
	    	    props.setProperty("webAppName", appName);
	    	    props.setProperty("ObjectName", oName);
	    	    // Servlet discovery happens here on the runtime MBean. If reading Servlets throws,
	    	    // the exception reaches the per-app catch and the whole web app is dropped.
	    	    props.put("Servlets", getServletObjectNames(new ObjectName(oName)));
	    	    
	    	    // get parent object name
	    	    ObjectName appBeanName = (ObjectName)((javax.management.Attribute)appAttrs.get(2)).getValue();
	    	    AttributeList parentAttrs = server.getAttributes(appBeanName, parentAttrsArray);
	    	    Properties parentProps = new Properties();
	    	    // getAttributes leaves out attributes it cannot read, so fewer than four results
	    	    // means one of them failed, and the query is repeated asking for Name instead of
	    	    // FullPath. parentAttrsArray is shared across the loop, so once it is changed,
	    	    // every later web app is also queried with Name.
	    	    if(parentAttrs.size() < 4){
	    	    	parentAttrsArray[0] = "Name"; 
	    	    	parentAttrs = server.getAttributes(appBeanName, parentAttrsArray);
	    	    }
	    	    // Position 3 is InternalApp, and only applications where it is false are added. If
	    	    // the retry still returned fewer than four attributes, get(3) throws and the
	    	    // per-app catch skips the web app.
	    	    Attribute parentAttr = (Attribute)parentAttrs.get(3); 
	    	    if(((Boolean)parentAttr.getValue()).toString().equals("false")){ // parent name
		    		String parentName = (String)((javax.management.Attribute)parentAttrs.get(0)).getValue();
		    		// Keeps the part after the last platform file separator. With "/" as the
		    		// separator, "/apps/shop.ear" becomes "shop.ear"; a name with no separator is
		    		// kept whole, since lastIndexOf returns -1 and the substring starts at 0.
		    		parentName = parentName.substring(parentName.lastIndexOf(File.separator)+1);
		    		parentProps.setProperty("parentName", parentName); 
		    		// status
		    		parentProps.setProperty("status",((Boolean)((javax.management.Attribute)parentAttrs.get(1)).getValue()).toString()); // No I18N
		    		ObjectName[] components = (ObjectName[])((javax.management.Attribute)parentAttrs.get(2)).getValue(); 
		    		// Only the number of component ObjectNames is stored; a null Components value
		    		// throws here and skips the web app.
		    		parentProps.setProperty("components", components.length+""); ///No I18N
		    		props.put("parent", parentProps);
		    		list.add(props);
			}
	    	}
	    	catch(Exception ex){System.out.println("Agent Error: getWebApps-Object "+ex.getMessage());}
	    }
	    
	}catch(Exception e){
	    System.out.println("Agent Error: getWebApps "+e.getMessage());
	}
	System.out.println("webapp's "+list.size());
	return list;
    }
	
    /**
     * Returns an ArrayList of 'Properties' instances, one for each servlet
     * of the given web app runtime MBean.
     * @param appObjectName
     * @return	ArrayList
     * @throws Exception
     */
    final ArrayList getServletObjectNames(ObjectName appObjectName)throws Exception{
        ArrayList servletsVtr = new ArrayList();
        String[] servletsAttr = new String[]{"Servlets"};
        String[] servletsAttr1 = new String[]{"Name"};
			    
        // Index 0 of the result is Servlets. If that attribute cannot be read, get(0) throws and
        // the exception goes to the caller, which in getWebApps drops that web app.
        ObjectName[] servlets =(ObjectName[])((javax.management.Attribute)server.getAttributes(appObjectName, servletsAttr).get(0)).getValue();
			    	
        // A null Servlets value gives an empty list rather than an error.
        if(servlets != null){
	    	for (int j = 0, size = servlets.length; j < size; j++) {
	        	try{
	              	Properties servletProps = new Properties();
	              	ObjectName servletObjectName = servlets[j];
                  	servletProps.put("ObjectName", servletObjectName.toString());
                  	servletProps.put("Name", servletObjectName.getKeyProperty("Name"));
                  	// Properties.put throws NullPointerException on a null value. A servlet whose
                  	// ContextPath or ServletName is null, or whose ObjectName has no Name key, is
                  	// therefore skipped by the catch below rather than stored with a gap.
                  	String contextRoot = (String)server.getAttribute(servletObjectName, "ContextPath");
                  	String servletName = (String)server.getAttribute(servletObjectName, "ServletName");
                  	servletProps.put("contextroot", contextRoot);
                  	servletProps.put("servletname", servletName);
                  	servletsVtr.add(servletProps);
	        	}
	        	catch(Exception e){System.out.println("Agent Error:getServlet "+e.getMessage());}
	        }
	    }
        System.out.println("servlets's "+servletsVtr.size());
	    return servletsVtr;
    }
	
    /**
     *	Returns an ArrayList of 'Properties' instances for each JDBC
     *	connection pool in an app server.
     *	A 'Properties' instance holds the poolName and the ObjectName
     *	of the connection pool's runtime MBean.
     *	@return ArrayList
     */
	
    public ArrayList getJDBCPools(){
    	ArrayList list = new ArrayList();
		try{
		    // Only the ObjectNames are inspected and no attribute is read, so each pool's name
		    // comes from its Name key property. A name without that key makes put throw, and that
		    // pool is skipped.
		    QueryExp jdbcQuery = Query.eq( Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
		    Set jdbcPoolNames = server.queryNames(null, jdbcQuery);
		    
		    Iterator iterator = jdbcPoolNames.iterator();
		    
		    while(iterator.hasNext()){
		    	try{
			    	Properties props = new Properties();
				    ObjectName pool = (ObjectName)iterator.next();
				    props.put("poolName", pool.getKeyProperty("Name")); // No I18N
				    props.put("poolObjectName", pool.toString());
				    list.add(props);
		    	}catch(Exception ex){System.out.println("Agent Error:getJDBCPools-Object "+ex.getMessage());}
			}
		}catch(Exception ex){System.out.println("Agent Error:getJDBCPools "+ex.getMessage());}
		
		System.out.println("JDBC's "+list.size());
		return list;
	}	
 	
	
    /**
     *	Returns an ArrayList of 'Properties' instances for each execute queue
     *	in an app server.
     *	A 'Properties' instance holds the poolName and the ObjectName
     *	of the queue's runtime MBean.
     *	@return ArrayList
     */
	
    public ArrayList getThreadPools(){
    	ArrayList list = new ArrayList();
		try{
		    QueryExp threadQuery = Query.eq( Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
		    Set threadPoolNames = server.queryNames(null, threadQuery);
		    
		    String[] attrsArray = new String[]{"ObjectName"};
		    Iterator iterator = threadPoolNames.iterator();
		    
		    while(iterator.hasNext()){
			try{
			    Properties props = new Properties();
    			    ObjectName pool = (ObjectName)iterator.next();
    			    // If reading this attribute throws, the catch skips the queue, so only queues
    			    // whose MBean answers the read are listed.
    			    AttributeList poolAttrs = server.getAttributes(pool, attrsArray);
    			    
    			    props.put("poolName",pool.getKeyProperty("Name")); // No I18N
    			    props.put("poolObjectName", pool.toString());
    			    list.add(props);
			}catch(Exception ex){System.out.println("Agent Error: getThreadPools-Object "+ex.getMessage());}
		    }
		}catch(Exception ex){System.out.println("Agent Error: getThreadPools "+ex.getMessage());}
		
		System.out.println("Thread's "+list.size());
		return list;
	    }
	
    /**
     *	Returns a Vector containing 'ApplnData' instances of each WebApp.
     *	@param webAppProps holds, under the key "param", the web app ids mapped
     *				   to the runtime MBean object names, and the
     *				   collection time under "collectionTime"
     *	@return Vector
     */
    public Vector getWebAppData(Properties webAppProps){

	// Both entries must be present. A missing collectionTime makes parseLong throw before the try,
	// so the exception reaches the caller. A missing param makes props.keys() throw inside the
	// try, and the empty Vector is returned.
	Properties props = (Properties)webAppProps.get("param");
	long collTime = Long.parseLong(webAppProps.getProperty("collectionTime"));
	
	String[] attrsArray = new String[]{"OpenSessionsCurrentCount",
	        			   "OpenSessionsHighCount",
					   "SessionsOpenedTotalCount",
					   "Servlets"};

	//Vector holds all the server res
	Vector vtr = new Vector();
			    
	try{
	    Enumeration enum1 = props.keys();
	    Object key = null;
	    Object value = null;
	    while(enum1.hasMoreElements()){
		try{
			key = enum1.nextElement();
			value = props.getProperty((String)key);
			// A malformed object name throws here and is caught per entry, so only that web app is
			// lost.
			ObjectName appBeanName = new ObjectName((String)value);
			value = null;
			AttributeList attList = null;
			try{
			    // An MBean that is no longer registered skips its entry silently, with no log
			    // line.
			    attList = server.getAttributes(appBeanName, attrsArray);
			}catch(InstanceNotFoundException pe){continue;}
		
			ApplnData webAppData = new WLSWebAppData();
			webAppData.setCollectionTime(collTime);
		
			Properties appProps = new Properties();
			appProps.setProperty("WebAppId", (String)key);
		    
			Object[] servlets;
			Attribute appAttr =null;
			int size = attList.size();
			// Servlets is stored as its count, so three servlet ObjectNames store "3" under
			// "Servlets". The other three attributes are stored as the string form of their values
			// under their own names, and null values are left out.
			for(int i =0; i < size; i++){
			    appAttr	= (Attribute)attList.get(i);
			    key = null;
			    value = null;
			    if(appAttr !=null){
					// Servlets holds the servlets of the webapp; only their count is kept
					if(appAttr.getName().equals("Servlets")){
					    servlets	= (Object[])appAttr.getValue(); // array of servlet ObjectNames
					    if(servlets !=null){
					    	int count = servlets.length;
							appProps.put(appAttr.getName(),String.valueOf(count));
					    }
					}
					else{
					    value = appAttr.getValue();
					    if(value != null){
				    		appProps.put(appAttr.getName(),value.toString());
					    }
					}
			    }
			}
		    
			webAppData.setProperties(appProps);
			vtr.add(webAppData);
			webAppData = null;
			webAppProps = null;
		}catch(Exception e){System.out.println("Agent Error: getWebAppData-Object "+e.getMessage());}
	    }
	}catch(Exception e){}
			    
	return vtr;
    }
	
    /**
     * 	Return a Vector containing 'ApplnData' instances of each servlet in an app server.
     *	@param servletProps holds, under the key "param", the servlet ids mapped to
     *			    ":contextPath:servletName", and the collection time
     *			    under "collectionTime"
     *	@return Vector
     */
	
    public Vector getServletData(Properties servletProps){

	Properties props = (Properties)servletProps.get("param");
	// parseLong runs outside any try, so a missing or non-numeric collectionTime throws to the
	// caller.
	long collTime = Long.parseLong(servletProps.getProperty("collectionTime"));
	
	// inverseProps then rewrites the caller's param in place, so after this call its keys are the
	// ":contextPath:servletName" strings and its values the ids. A second call with the same
	// object inverts it back.
	Vector vtr = new Vector();
	
	// after inversion the keys are ":contextPath:servletName" and the values the servlet ids
	inverseProps(props);
	String[] attrsArray = new String[]{"ServletName",
	        			   "InvocationTotalCount",
					   "ExecutionTimeTotal",
					   "ExecutionTimeHigh",
					   "ExecutionTimeLow",
					   "ExecutionTimeAverage",
					   "URL"};
	try{
	    // Rather than addressing each requested name, this queries every ServletRuntime MBean in
	    // any domain with an ObjectName pattern and filters the results against the requested
	    // ones.
	    ObjectName name = new ObjectName("*:Type=ServletRuntime,*");
	    
	    Set servlets = server.queryMBeans(name, null);// servlet object names
	    
	    ObjectName servletObjectName = null;
	    Object servletNameObj = null;
	    
	    String servletKey =null;
	    Iterator iterator = servlets.iterator();
	    while(iterator.hasNext()){
		try{
				ObjectInstance mbean = (ObjectInstance)iterator.next();
				servletObjectName = mbean.getObjectName();
			
				servletNameObj = server.getAttribute(mbean.getObjectName(), "ServletName");
				String contextRoot = (String)server.getAttribute(mbean.getObjectName(), "ContextPath");
				String servletName= (String)servletNameObj;
			
				// The lookup key is built the same way as the inverted keys: context path "/shop"
				// and servlet "Cart" give ":/shop:Cart", whose value is the servlet id. A servlet
				// that was not requested gives null and is skipped.
				servletKey = ":"+contextRoot+":"+servletName;
				servletKey = props.getProperty(servletKey);
			
				if(servletKey == null){
				    continue;
				}

				AttributeList attList = null;

				ApplnData servletData = new WLSServletData();
				servletData.setCollectionTime(collTime);
				Properties servProps = new Properties();
				servProps.setProperty("id",servletKey);

				Object value = null;

				// All seven attributes, ServletName and URL included, are copied under their own
				// names with null values left out; "id" holds the caller's servlet id.
				attList = server.getAttributes(servletObjectName, attrsArray);
				int size = attList.size();
				for(int i =0; i < size; i++){
			    	Attribute servletAttr	= (Attribute)attList.get(i);
			    	if(servletAttr !=null){
						value = servletAttr.getValue();
						if(value != null){
				    		servProps.setProperty(servletAttr.getName(),value.toString());
			    		}
					}
				}

				servletData.setProperties(servProps);
				vtr.add(servletData);
				servletData 	= null;
				value 		= null;
				servletKey =null;
				servletNameObj =null;
		}catch(Exception e){System.out.println("Agent Error: getServletData ObjectName="+servletObjectName+" "+e.getMessage());}
	    }
	}
	catch(Exception e){}
	    
	return vtr;
    }
	
    /**
     * 	Return a Vector containing 'ApplnData' instances of each JDBC connection 
     *	pool in an application server
     *	@param jdbcProps holds, under the key "param", the pool ids mapped to the
     *			    runtime MBean object names, and the collection time
     *			    under "collectionTime"
     *	@return Vector
     */
	
    public Vector getJDBCData(Properties jdbcProps){
	// This parseLong is outside the try, so a missing collectionTime throws to the caller, while a
	// missing param is caught below and yields an empty Vector.
	long collTime = Long.parseLong(jdbcProps.getProperty("collectionTime"));
	
	Vector vtr = new Vector();
	try{
	    Properties props = (Properties)jdbcProps.get("param");
			    
	    Enumeration enum1 = props.keys();
	    Object key = null;
	    Object value = null;
	    
	    while(enum1.hasMoreElements()){
		key = enum1.nextElement();
		value = props.getProperty((String)key);
		ApplnData jdbcData = new WLSJDBCData();
		jdbcData.setCollectionTime(collTime);
		
		Properties poolProps = new Properties();
		poolProps.setProperty("id",(String)key);
		// The ObjectName is built outside any inner try, so one malformed name ends the whole loop
		// through the outer catch and returns only the pools handled before it. Unreadable
		// attributes only skip that one pool.
		ObjectName poolObjectName = new ObjectName((String)value);
		value = null;
		AttributeList attList = null;
		String[] attrsArray = new String[]{"CurrCapacity", 
		        			   "LeakedConnectionCount", 
					   "WaitingForConnectionCurrentCount",
					   "ActiveConnectionsCurrentCount",
					   "PoolState"};
		try{
		    attList = server.getAttributes(poolObjectName, attrsArray);
		}catch(Exception e){continue;}
		int size = attList.size();
		for(int i =0; i < size; i++){
		    Attribute poolAttr	= (Attribute)attList.get(i);
		    value = null;
		    if(poolAttr !=null){
				value = poolAttr.getValue();
				if(value != null){
					// Two attributes are renamed on output: CurrCapacity is stored as
					// ConnectionsTotalCount and LeakedConnectionCount as
					// ConnectionLeakProfileCount. The others, such as PoolState, keep their names,
					// and null values are left out.
					if(poolAttr.getName().equalsIgnoreCase("CurrCapacity")){
						poolProps.put("ConnectionsTotalCount", value.toString());
					}
					else if(poolAttr.getName().equalsIgnoreCase("LeakedConnectionCount")){
						poolProps.put("ConnectionLeakProfileCount", value.toString());
					}
					else{
						poolProps.put(poolAttr.getName(), value.toString());
					}
				}
			}
		}
		jdbcData.setProperties(poolProps);
		vtr.add(jdbcData);
		jdbcData = null;
		poolProps = null;
		poolProps = null;
	    }
	}catch(Exception e){}
	return vtr;
    }
	
    /**
     * 	Return a Vector containing 'ApplnData' instances of each EJB in an app server
     *	Each ApplnData of EJB can hold data about EJBCache,EJBPool,EJBTx
     *	@param ejbProps holds, under the key "param", the EJB ids mapped to the
     *			    runtime MBean object names, and the collection time
     *			    under "collectionTime"
     *	@return Vector
     */
    public Vector getEJBData(Properties ejbProps){
	
	Vector vtr = new Vector();
	
	String[] cacheAttrsArray = new String[]{"CacheRuntime"};
	String[] poolAttrsArray = new String[]{"PoolRuntime"};
	String[] txAttrsArray = new String[]{"TransactionRuntime"};
	String[] cacheAttrs = new String[]{"CacheAccessCount", "CacheHitCount", "CachedBeansCurrentCount", "ActivationCount", "PassivationCount"};
	String[] poolAttrs = new String[]{"WaiterTotalCount", "TimeoutTotalCount", "BeansInUseCount", "IdleBeansCount"};
	String[] txAttrs = new String[]{"TransactionsRolledBackTotalCount", "TransactionsTimedOutTotalCount", "TransactionsCommittedTotalCount"}; 
	// These reads and props.keys() below run outside any try, so a missing param or collectionTime
	// throws to the caller instead of giving an empty Vector.
	Properties props = (Properties)ejbProps.get("param");
	long coltime = Long.parseLong(ejbProps.getProperty("collectionTime"));
	Enumeration enum1 = props.keys();
	    
	while(enum1.hasMoreElements()){
		Object key = enum1.nextElement();
		Object value = props.getProperty((String)key);
		// Records are added to vtr as each is built. If a later read throws, for example the pool
		// read after the cache read succeeded, the earlier records of this EJB stay in the result
		// and the rest are skipped silently.
		try{
			AttributeList attList = null;
			ObjectName ejbBean = new ObjectName((String)value);
			// The Type key of the stored name decides which records are produced. EntityEJBRuntime
			// gives cache, pool and transaction records; StatefulEJBRuntime gives cache and
			// transaction; StatelessEJBRuntime and MessageDrivenEJBRuntime give pool and
			// transaction; any other Type gives transaction only. A name without a Type key throws
			// on equals, and the EJB gives nothing.
			String type = ejbBean.getKeyProperty("Type");
			
			if(type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime")){
			    //cache data
			    ApplnData ejbData = new EJBCacheData();
			    ejbData.setCollectionTime(coltime);
			    // The CacheRuntime attribute holds the ObjectName of a nested MBean, and
			    // populateDataFromAttributeList reads the listed counters from it. The pool and
			    // transaction branches work the same way with PoolRuntime and TransactionRuntime.
			    attList = server.getAttributes(ejbBean, cacheAttrsArray);
			    Properties cacheProps = populateDataFromAttributeList((Attribute)attList.get(0), cacheAttrs);
			    cacheProps.setProperty("ejbID", (String)key);
			    ejbData.setProperties(cacheProps);
			    vtr.add(ejbData);
			    cacheProps = null;
			}
			
			if(type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime")){
			    //pool data
			    ApplnData ejbData = new EJBPoolData();
			    ejbData.setCollectionTime(coltime);
			    attList = server.getAttributes(ejbBean, poolAttrsArray);
			    Properties poolProps = populateDataFromAttributeList((Attribute)attList.get(0), poolAttrs);
			    poolProps.setProperty("ejbID", (String)key);
			    ejbData.setProperties(poolProps);
			    vtr.add(ejbData);
			    poolProps = null;
			}
			
			//tx data
			ApplnData ejbData = new EJBTxData();
			ejbData.setCollectionTime(coltime);
			attList = server.getAttributes(ejbBean, txAttrsArray);
			Properties txProps = populateDataFromAttributeList((Attribute)attList.get(0), txAttrs);
			txProps.setProperty("ejbID", (String)key);
			ejbData.setProperties(txProps);
			vtr.add(ejbData);
			txProps = null;
			ejbData = null;
			attList = null;
			ejbBean = null;
		}
		catch(Exception e){}
	}
	return vtr;
    }
	
    /**
     * 	populate the attributes from an attribute list.
     */
    private final Properties populateDataFromAttributeList(Attribute attr, String[] attrs)throws Exception{
        // Reads the ObjectName held in attr and copies each listed attribute of that MBean as a
        // string, leaving out null values. When attr or its value is null, the empty AttributeList
        // gives empty Properties rather than an error; exceptions from getAttributes go to the
        // caller.
        ObjectName objName =null;
	AttributeList attList =new AttributeList();
	Properties props = new Properties();
	if(attr != null )
	    objName = (ObjectName)attr.getValue();
	if(objName != null)
	    attList = server.getAttributes(objName,attrs);
	int size = attList.size();
	for(int i =0; i < size; i++){
	    Attribute attr1	= (Attribute)attList.get(i);
	    Object value = null;
	    if(attr1 !=null){
		value = attr1.getValue();
		if(value != null){
		    props.put(attr1.getName(), value.toString());
		}
	    }
	}
	return props;
    }


    /**
     * 	Returns a Properties object having static information of the
     * 	server runtime.
     *	@return Properties
     */
    public Properties getServerStaticDetails(){
	
	String[] attrsArray = new String[]{"WeblogicVersion", 
	        			   "State", 
					   "RestartsTotalCount", 
				           "ListenPort", 
					   "SSLListenPort",
					   "ActivationTime"};
	
	// Every ServerRuntime MBean writes into this one Properties, so when there is more than one,
	// the values of the last one iterated overwrite the earlier ones. On failure, whatever was
	// copied before is returned.
	Properties staticProps = new Properties();
	try{
	    QueryExp serverQuery = Query.eq( Query.attr("Type"), Query.value("ServerRuntime"));
	    Set servers = server.queryNames(null, serverQuery);
		
	    Iterator iterator = servers.iterator();
	    while(iterator.hasNext()){
		    ObjectName mbean = (ObjectName)iterator.next();
		    
		    //List to hold the server Attrs
		    AttributeList attList = server.getAttributes(mbean, attrsArray);
		    
		    int size = attList.size();
		    for(int i =0; i < size; i++){
			Attribute serverAttr	= (Attribute)attList.get(i);
			Object value = null;
			if(serverAttr !=null){
			    value = serverAttr.getValue();
			     if(value != null){
				staticProps.put(serverAttr.getName(),value.toString());
			    }
			}
		    }
		}
	}catch(Exception ex){}

	return staticProps;

    }


    /**
     * 	Returns information in a Vector containing 'ApplnData' instances 
     * 	for a WebLogic Cluster
     *	@param clusterProps holds the cluster id as the first key under "param"
     *			    and the collection time under "collectionTime"
     *	@return Vector
     */
    public Vector getClusterData(Properties clusterProps){
	Vector vtr = new Vector();
	
	// Only the first key of param is used, as the id of every cluster record; Properties
	// enumeration order is unspecified, so with several keys which one is used is not fixed. If
	// param is empty, id stays null, setProperty("id", null) throws, and no records are returned.
	Properties props = (Properties)clusterProps.get("param");
	try{
	    Enumeration enum1 = props.keys();
	    Object id = null;
	    if(enum1.hasMoreElements()){
		id = enum1.nextElement();
	    }
	    
	    long coltime = Long.parseLong(clusterProps.getProperty("collectionTime"));
	    
	    String[] attrsArray = new String[]{"ForeignFragmentsDroppedCount",
					   "FragmentsReceivedCount",
					   "FragmentsSentCount",
					   "MulticastMessagesLostCount",
					   "ResendRequestsCount"};
	    
	    QueryExp clusterQuery = Query.eq( Query.attr("Type"), Query.value("ClusterRuntime"));
	    Set clusters = server.queryNames(null, clusterQuery);
	    
	    Iterator iterator = clusters.iterator();
	    
			    
	    while(iterator.hasNext()){
		    ObjectName clusterObjectName = (ObjectName)iterator.next();
		    
		    ApplnData data = new WLSClusterData();
		    data.setCollectionTime(coltime);
		    
		    Properties clusterProps1 = new Properties();
		    
		    
		    clusterProps1.setProperty("name",clusterObjectName.getKeyProperty("Name"));
		    
		    clusterProps1.setProperty("id",(String)id);
		    // Each of the five values is cast to Long. An attribute that is missing or of another
		    // type throws, and because the only catch is outside the loop, clusters not yet
		    // processed are dropped as well.
		    AttributeList attList = server.getAttributes(clusterObjectName, attrsArray);
		    
		    Attribute clusterAttr =(Attribute)attList.get(0);
		    clusterProps1.setProperty(attrsArray[0],((Long)clusterAttr.getValue()).longValue() +""); // No I18N
		    clusterAttr = null;
			
		    clusterAttr =(Attribute)attList.get(1);
		    clusterProps1.setProperty(attrsArray[1],((Long)clusterAttr.getValue()).longValue() +""); // No I18N
		    clusterAttr = null;
		    
		    clusterAttr =(Attribute)attList.get(2);
		    clusterProps1.setProperty(attrsArray[2],((Long)clusterAttr.getValue()).longValue() +""); // No I18N
		    clusterAttr = null;
		    
		    clusterAttr =(Attribute)attList.get(3);
		    clusterProps1.setProperty(attrsArray[3],((Long)clusterAttr.getValue()).longValue() +""); // No I18N
		    clusterAttr = null;
		    
		    clusterAttr =(Attribute)attList.get(4);
		    clusterProps1.setProperty(attrsArray[4],((Long)clusterAttr.getValue()).longValue() +""); // No I18N
		    clusterAttr = null;
		    
		    data.setProperties(clusterProps1);
		    vtr.add(data);
		    data = null;
		    clusterAttr = null;
		    attList	= null;
		    clusterProps1 = null;
		    clusterObjectName = null;
			    
	    }
	    
	}
	catch(Exception e){}
	return vtr;
    }


    /**
     * 	Returns the execute queue statistics of the app server:
     *	a Vector containing 'ApplnData' instances of each thread pool.
     *	@param threadPoolProps holds, under the key "param", the pool ids mapped
     *			       to the runtime MBean object names, and the
     *			       collection time under "collectionTime"
     *	@return Vector
     */
	
    public Vector getThreadData(Properties threadPoolProps){
	Vector vtr = new Vector();	
	
	Properties props = (Properties)threadPoolProps.get("param");
	// parseLong and the read of param run before the try, so a missing collectionTime throws to
	// the caller.
	long coltime = Long.parseLong(threadPoolProps.getProperty("collectionTime"));
	
	String[] attrsArray = new String[]{"ExecuteThreadCurrentIdleCount",
					   "PendingRequestCurrentCount",
					   "Name", "ExecuteThreads"};
	try{
	    Enumeration enum1 = props.keys();
	    
	    Object key1 = null;
			    
	    while(enum1.hasMoreElements()){
		key1 =enum1.nextElement();
		Object val = props.getProperty((String)key1);
		
		ApplnData data = new WLSThreadData();
		data.setCollectionTime(coltime);
		
		Properties threadProps = new Properties();
		
		threadProps.setProperty("id",(String)key1);
		
		// The ObjectName is built outside the inner try, so a malformed name ends the whole loop
		// through the outer catch, while attribute errors only skip that pool.
		ObjectName threadPoolRuntime = new ObjectName((String)val);
		
		try{
		    AttributeList attList = server.getAttributes(threadPoolRuntime,attrsArray);
			
		    // Values are read by position: the idle thread count and pending request count as
		    // Integer, the queue Name as String, and ExecuteThreads stored as the array's length,
		    // so 15 thread MBeans give "15". Any mismatch drops the pool silently.
		    Attribute threadPoolAtt= (Attribute)attList.get(0);
		    Object prof = threadPoolAtt.getValue();
		    threadProps.put(attrsArray[0],((Integer)prof).intValue() +""); // No I18N
		    threadPoolAtt = null;
		
		    threadPoolAtt= (Attribute)attList.get(1);
		    threadProps.put(attrsArray[1],((Integer)threadPoolAtt.getValue()).intValue() +""); // No I18N
		    threadPoolAtt = null;
		
		    threadPoolAtt= (Attribute)attList.get(2);
		    threadProps.put(attrsArray[2],(String)threadPoolAtt.getValue()); // No I18N
		    threadPoolAtt = null;
		
		    threadPoolAtt= (Attribute)attList.get(3);
		    threadProps.put(attrsArray[3],((Object[])threadPoolAtt.getValue()).length +""); // No I18N
		
		    data.setProperties(threadProps);
		    vtr.add(data);
		
		    data =null;
		    threadProps =null;
		    attList =null;
		}catch(Exception ex){}
	    }
	}
	catch(Exception e){}
			
	return vtr;
    }
	
    /**
     *	Returns a Vector containing 'ApplnData' instances with the JVM heap
     *	information (free heap and used heap).
     *	@param svrPerformProps holds the server id as the first key under "param"
     *			       and the collection time under "collectionTime"
     *	@return Vector
     */
	
    public Vector getServerPerformanceData(Properties svrPerformProps){
		
	Vector vtr = new Vector();
		
	// props.keys() and parseLong run outside the try, so a missing param or collectionTime throws
	// to the caller. The first key of param is the id of every record; an empty param leaves it
	// null, and setProperty("id", null) then throws inside the try, giving an empty Vector.
	Properties props = (Properties)svrPerformProps.get("param");
			    
	Enumeration enum1 = props.keys();
	Object key = null;
				
	if(enum1.hasMoreElements()){
	    key = enum1.nextElement();
	}
			    
	long coltime = Long.parseLong(svrPerformProps.getProperty("collectionTime"));
			    
	String[] attrsArray = new String[]{"HeapFreeCurrent",
					   "HeapSizeCurrent"};
			    
	try{
	    QueryExp jvmQuery = Query.eq( Query.attr("Type"), Query.value("JVMRuntime"));
	    Set jvmSet = server.queryNames(null, jvmQuery);
	    // When no JVMRuntime MBean is registered, the figures come from the JVM running this code.
	    // HeapFreeCurrent is freeMemory and HeapSizeCurrent is totalMemory minus free, so 512 MB
	    // total with 200 MB free stores 200 MB and 312 MB, both in bytes. The loop below then has
	    // nothing to iterate.
	    if(jvmSet.size() == 0){
			// no JVMRuntime MBean: take the values from this JVM's Runtime
			ApplnData data = new WLSJVMData();
			Runtime javaRuntime = Runtime.getRuntime();
			data.setCollectionTime(coltime);
			long freeMem = javaRuntime.freeMemory();
			long totalMem = javaRuntime.totalMemory() - freeMem;
			
			Properties jvmProps = new Properties();
			jvmProps.setProperty("id",(String)key);
			jvmProps.put(attrsArray[0],String.valueOf(freeMem));
			jvmProps.put(attrsArray[1],String.valueOf(totalMem));
			
			data.setProperties(jvmProps);
			vtr.add(data);
	    
			data =null;
	    		jvmProps =null;
	    }
	    
	    Iterator iterator = jvmSet.iterator();
	    while(iterator.hasNext()){
	    	ApplnData data = new WLSJVMData();
	    	data.setCollectionTime(coltime);
	    	Properties jvmProps = new Properties();
	    	jvmProps.setProperty("id",(String)key);
	    	
	    	ObjectName jvm = (ObjectName)iterator.next();
	    	Object value = null;
	    	
	    	try{
	    		AttributeList attList = server.getAttributes(jvm,attrsArray);
	    		
	    		Attribute freeMem = (Attribute)attList.get(0);
	    		
	    		if(freeMem != null){
	    			value = freeMem.getValue();
	    			jvmProps.put(attrsArray[0], value.toString());
						    
	    		}

				// the heap size is reported as used heap (size - free)
				Attribute totalMem = (Attribute)attList.get(1);
				if(totalMem != null){
				    Object oValue = freeMem.getValue();
						    	
				    // HeapSizeCurrent is stored as used heap, size minus free, parsed from the
				    // string forms of both values: a size of 268435456 with 100000000 free gives
				    // "168435456". If HeapFreeCurrent was not returned, freeMem is null, this
				    // throws, and the record is dropped silently.
				    String usedHeap	= String.valueOf(Long.parseLong(String.valueOf(totalMem.getValue())) -
							    Long.parseLong(String.valueOf(oValue)));
			    	jvmProps.put(attrsArray[1], usedHeap); // No I18N
			    }
						    
				data.setProperties(jvmProps);
				vtr.add(data);
					    
					    
				data =null;
				jvmProps =null;
				attList =null;
				
	    	}
			    		
	    	catch(Exception e){}
			}
		}
		catch(Exception e){}
		return vtr;
	}


	/**
	 * Each element is the Name attribute value of one JMSServerRuntime MBean, unconverted. A
	 * server whose read fails is skipped without a log line.
	 */
	public ArrayList getJMSServers(){
		ArrayList list = new ArrayList();
		try {
			QueryExp exp = Query.eq( Query.attr("Type"), Query.value("JMSServerRuntime"));
			Set jmsServs = server.queryNames(null, exp);
	    
			String[] attrsArray = new String[]{ "Name"}; 
	    		Iterator iterator = jmsServs.iterator();
	    		while(iterator.hasNext()){
		    		Object value = null;
		    		try{
		    			ObjectName jms = (ObjectName)iterator.next();
		    			AttributeList attList = server.getAttributes(jms,attrsArray);
		    			Attribute jmsServerName = (Attribute)attList.get(0);
		    			value = jmsServerName.getValue();
		    			list.add(value);
		    		}
		    		catch(Exception e){}
		    		value =null;
	    		}
		}
		catch(Exception e){}
		System.out.println("JMSServer's "+list.size());
		return list;
	}

	/**
	 * Returns a two-element list: the server names in iteration order, and a Hashtable from each
	 * name to its Properties, which hold servername and the six byte and message counters under
	 * their attribute names. A failed query leaves the list empty, and a server whose seven
	 * attributes cannot all be read by position is left out of both.
	 */
	public ArrayList getJMSServerData(Properties prop){
		ArrayList list = new ArrayList();
		try {
			QueryExp exp = Query.eq( Query.attr("Type"), Query.value("JMSServerRuntime"));
			Set jmsServs = server.queryNames(null, exp);
	    
			String[] attrsArray = new String[]{ "Name", "BytesCurrentCount", "BytesPendingCount", "BytesReceivedCount", "MessagesCurrentCount", "MessagesPendingCount", "MessagesReceivedCount"}; 
			ArrayList serverList = new ArrayList();
			Hashtable jmsServerData = new Hashtable();
	    	Iterator iterator = jmsServs.iterator();
	    	while(iterator.hasNext()){
		    	try{
		  	   		Properties jmsServerProp = new Properties();
					ObjectName jms = (ObjectName)iterator.next();
		    		AttributeList attList = server.getAttributes(jms,attrsArray);
		    		Attribute jmsServerAtt = (Attribute)attList.get(0);

		    		Object jmsServerName = jmsServerAtt.getValue();
		    	
		    		jmsServerAtt = (Attribute)attList.get(1);
		    		Object jmsServerBytesCurrentCount = jmsServerAtt.getValue();
		    		jmsServerAtt = (Attribute)attList.get(2);
		    		Object jmsServerBytesPendingCount = jmsServerAtt.getValue();
		    		jmsServerAtt = (Attribute)attList.get(3);
		    		Object jmsServerBytesReceivedCount = jmsServerAtt.getValue();

		    		jmsServerAtt = (Attribute)attList.get(4);
		    		Object jmsServerMsgsCurrentCount = jmsServerAtt.getValue();
		    		jmsServerAtt = (Attribute)attList.get(5);
		    		Object jmsServerMsgsPendingCount = jmsServerAtt.getValue();
		    		jmsServerAtt = (Attribute)attList.get(6);
		    		Object jmsServerMsgsReceivedCount = jmsServerAtt.getValue();

		    		// String.valueOf turns a null counter into the text "null", but a null Name
		    		// makes setProperty throw, and that server is skipped.
		    		jmsServerProp.setProperty("servername", (String)jmsServerName);
		    		jmsServerProp.setProperty(attrsArray[1], String.valueOf(jmsServerBytesCurrentCount));
		    		jmsServerProp.setProperty(attrsArray[2], String.valueOf(jmsServerBytesPendingCount));
		    		jmsServerProp.setProperty(attrsArray[3], String.valueOf(jmsServerBytesReceivedCount));
		    		jmsServerProp.setProperty(attrsArray[4], String.valueOf(jmsServerMsgsCurrentCount));
		    		jmsServerProp.setProperty(attrsArray[5], String.valueOf(jmsServerMsgsPendingCount));
		    		jmsServerProp.setProperty(attrsArray[6], String.valueOf(jmsServerMsgsReceivedCount));
 
		    		serverList.add(jmsServerName);
		    		jmsServerData.put(jmsServerName,jmsServerProp);

		    	}
		    	catch(Exception e){}
	    	}
	        list.add(serverList);
	        list.add(jmsServerData);
		} catch(Exception e){}
		return list;
	}
    
    /**
     * Returns a one-element list holding a fixed message string instead of agent data.
     */
    public ArrayList getSAFAgents() {
	// wls 9.X specific feature
	ArrayList list = new ArrayList();
	String message = "This is not WLS 9.X";
	list.add( message );
	return list;
    }
	
    /**
     * Gives the same fixed one-element reply as getSAFAgents.
     */
    public ArrayList getSAFServerData(Properties pro){
	// wls 9.X specific feature
	ArrayList list = new ArrayList();
	String message = "This is not WLS 9.X";
	list.add( message );
	return list;
    }

    /**
     * This is method is used to inverse the Key-Value pairs in the given Properties.
     */
    private void inverseProps(Properties props){
        // Swaps every key with its value, writing the new entry before removing the old key. If
        // two keys share a value, only the last one iterated survives as that value's key, and an
        // entry whose key equals its value is removed entirely.
        Enumeration enum1 = props.propertyNames();
        String key = null;
        while(enum1.hasMoreElements()){
            key = (String)enum1.nextElement();
            props.setProperty(props.getProperty(key), key);
            props.remove(key);
        }
    }
	
    public static String getVersion(){
        return version;
    }
    
    /**
     * Writes the shared static field, so the value is seen by every instance through getVersion.
     */
    public static void setVersion(String lversion){
        version = lversion;
    }


	/**
	 * Works through the home field rather than server. For each ProcessConfiguration MBean it
	 * fetches runtime statistics by ServiceURI through getPerProcessStatus, then adds the
	 * descriptive attributes to those same Properties. A process whose attributes cannot all be
	 * read, or that has a null value, is skipped; a failing home gives an empty list.
	 */
	public ArrayList getBusinessProcessStatistics() {
		ArrayList processStatsList = new ArrayList();
	
		try {
				
			Set processArray = home.getMBeansByType("ProcessConfiguration");
			Iterator processItr = processArray.iterator();
			
			while ( processItr.hasNext() ) {

				try {		
						DynamicMBean process = (DynamicMBean) processItr.next();
						String serviceUri = (String)process.getAttribute("ServiceURI");
						Properties processStats = getPerProcessStatus(serviceUri);
						String processName = (String)process.getAttribute("DisplayName");
						String appName = (String)process.getAttribute("AppName");
						String ejbModuleName = (String)process.getAttribute("EjbModuleName");
						String webAppName = (String)process.getAttribute("WebappName");
						String isStateLess = "0";
						boolean statelessStatus = ((Boolean)process.getAttribute("Stateless")).booleanValue();
						if(statelessStatus){
							isStateLess = "0";
						}else{
							isStateLess = "1";
						}
						// SLA is stored as the toString of whatever the attribute returns.
						String isSLASet = process.getAttribute("SLA").toString();
						processStats.setProperty("ApplicationName",appName);
						processStats.setProperty("ProcessName",processName);
						processStats.setProperty("EJBModuleName",ejbModuleName);
						processStats.setProperty("WebAppName",webAppName);
						processStats.setProperty("isStateless",isStateLess);
						processStats.setProperty("isSLASet",isSLASet);
						processStatsList.add(processStats);	
					
				} catch (Exception e) {}
		}
		} catch (Exception e) {}
	return processStatsList;
	}
	
	/**
	 * Returns empty Properties when no ProcessRuntime MBean exists; otherwise only the first one
	 * iterated is asked for the statistics of the given uri.
	 */
	private Properties getPerProcessStatus(String uri){
		Properties perProcessProps = new Properties();
		try {
			Set processRuntimes = home.getMBeansByType("ProcessRuntime");
			Iterator processRuntimeItr = processRuntimes.iterator();
			DynamicMBean processRuntime = null;
			if ( processRuntimeItr.hasNext() ) {
					processRuntime = (DynamicMBean)processRuntimeItr.next();
			} else {
				return perProcessProps;
			}
				
			// The four arguments (uri, 0, Long.MAX_VALUE and false) are passed by position to
			// whatever getStatistics overload is found, so that overload must accept four
			// parameters of compatible types. Otherwise invoke throws, and the outer catch returns
			// the properties gathered so far.
			Object args[] = new Object[4];
			args[0] = uri;
					
			args[1] = new Long(0);
			args[2] = new Long(Long.MAX_VALUE);
			args[3] = new Boolean(false);
					
			String targetMethodName = "getStatistics";
					
			Class runtimeClass = processRuntime.getClass();

			// the statistics are read by reflection
			Method pm[] = runtimeClass.getMethods();
			// Every public getStatistics method with at least one parameter is tried, in
			// getMethods order; the no-argument form is skipped. An overload that rejects the
			// arguments ends the whole scan through the outer catch.
			for(int i =0; i< pm.length; i++){
			String mName = pm[i].getName();
			if(mName.equals(targetMethodName)) {
			Class p[] = pm[i].getParameterTypes();
					
			int paramCount = p.length;
			if(paramCount > 0){
			Method m1 = runtimeClass.getMethod(targetMethodName,p);
			Object result = m1.invoke(processRuntime,args);

			// The statistics object is read by reflection using nine getter names. All nine are
			// resolved before any key is set, so a missing getter leaves this call's keys unset.
			Class statsClass = result.getClass();

			//Methods to get the results
			Method getAvgExecTime = statsClass.getMethod("getAvgExecTime",null);
			Method getNumAll = statsClass.getMethod("getNumAll",null);
			Method getNumCompleted = statsClass.getMethod("getNumCompleted",null);
			Method getNumExceededSLA = statsClass.getMethod("getNumExceededSLA",null);
			Method getNumRunning = statsClass.getMethod("getNumRunning",null);
			Method getNumAborted = statsClass.getMethod("getNumAborted",null);
			Method getNumTerminated = statsClass.getMethod("getNumTerminated",null);
			Method getNumFrozen = statsClass.getMethod("getNumFrozen",null);
			Method getNumSuspended = statsClass.getMethod("getNumSuspended",null);

					
			Object avgExecTimeObj = getAvgExecTime.invoke(result,null);
			Object numAll = getNumAll.invoke(result,null);
			Object numCompleted = getNumCompleted.invoke(result,null);
			Object numExceededSLA = getNumExceededSLA.invoke(result,null);
			Object numRunning = getNumRunning.invoke(result,null);
			Object numAborted = getNumAborted.invoke(result,null);
			Object numTerminated = getNumTerminated.invoke(result,null);
			Object numFrozen = getNumFrozen.invoke(result,null);
			Object numSuspended = getNumSuspended.invoke(result,null);
					
			// Keys contain spaces, such as "Avg Exec Time". Each value is the toString of the
			// getter's result, so a null result throws and leaves the keys that follow unset.
			perProcessProps.setProperty("Avg Exec Time",avgExecTimeObj.toString());
			perProcessProps.setProperty("Total Instances",numAll.toString());
			
			perProcessProps.setProperty("Completed",numCompleted.toString());
		
			perProcessProps.setProperty("Exceed SLA",numExceededSLA.toString());
					
			perProcessProps.setProperty("Running",numRunning.toString());
			
			perProcessProps.setProperty("Frozen",numFrozen.toString());
			
			perProcessProps.setProperty("Suspended",numSuspended.toString());

			perProcessProps.setProperty("Aborted",numAborted.toString());
			perProcessProps.setProperty("Terminated",numTerminated.toString());
			
			}
			}
			
	}
	} catch (Exception e) {}
	return perProcessProps;
	}

	/**
	 * For each AppViewRuntime MBean, builds one Properties holding the AppViewID and seven
	 * counters obtained by invoking operations through DynamicMBean.invoke.
	 */
	public ArrayList getAIStatistics() {
		ArrayList aiStatsList = new ArrayList();

		try {
				
				Set appViewArray = home.getMBeansByType("AppViewRuntime");
				Iterator appViewItr = appViewArray.iterator();
	
				while ( appViewItr.hasNext() ) {

				try {		
						DynamicMBean appView = (DynamicMBean) appViewItr.next();
						Properties appViewStats = new Properties();
						String appViewName= (String)appView.getAttribute("AppViewID");
						appViewStats.setProperty("ApplicationViewName",appViewName);
						
						// Each operation is invoked with a one-element argument array whose
						// element is null, under a single java.lang.String signature. A null
						// result makes toString throw, and the whole application view is skipped.
						Object eventsCount = appView.invoke("getEventCount",new Object[1],new String[]{"java.lang.String"});
						Object eventsErrorCount = appView.invoke("getEventErrorCount",new Object[1],new String[]{"java.lang.String"});
						Object avgElapsedTime= appView.invoke("getServiceAverageElapsedTime",new Object[1],new String[]{"java.lang.String"});
						Object asyncServiceCount= appView.invoke("getAsyncServiceCount",new Object[1],new String[]{"java.lang.String"});
						Object asyncServiceErrorCount= appView.invoke("getAsyncServiceErrorCount",new Object[1],new String[]{"java.lang.String"});	
						Object syncServiceCount= appView.invoke("getSyncServiceCount",new Object[1],new String[]{"java.lang.String"});	
						Object syncServiceErrorCount= appView.invoke("getSyncServiceErrorCount",new Object[1],new String[]{"java.lang.String"});		
						
						appViewStats.setProperty("EventCount",eventsCount.toString());
						appViewStats.setProperty("EventErrorCount",eventsErrorCount.toString());
						appViewStats.setProperty("AvgServiceElapsedTime",avgElapsedTime.toString());
						appViewStats.setProperty("AsyncServiceCount",asyncServiceCount.toString());
						appViewStats.setProperty("AsyncServiceErrorCount",asyncServiceErrorCount.toString());
						appViewStats.setProperty("SyncServiceCount",syncServiceCount.toString());
						appViewStats.setProperty("SyncServiceErrorCount",syncServiceErrorCount.toString());
						aiStatsList.add(appViewStats);	
					
					} catch (Exception e) {}
					}
				} catch (Exception e) {}
			return aiStatsList;
	}

	
	public ArrayList getMessageBrokerStatistics() {
		ArrayList msgBrokerList = new ArrayList();
		
		// This getMBeansByType call sits outside the try, so a null home or a failing lookup
		// throws to the caller instead of returning an empty list.
		Set msgBrokerArray = home.getMBeansByType("MsgBrokerRuntime");
		Iterator msgBrokerArrayItr = msgBrokerArray.iterator();
		try {
				while ( msgBrokerArrayItr.hasNext() ) {
					DynamicMBean msgBroker = (DynamicMBean) msgBrokerArrayItr.next();
					Object channelInfo = msgBroker.getAttribute("ChannelInfo");
					// ChannelInfo is read as an array through java.lang.reflect.Array. A non-array
					// value throws, and because this try encloses the loop over brokers, the
					// brokers not yet processed are dropped too.
					int channelInfoLength = Array.getLength(channelInfo);
					Properties msgBrokerStats = null;
					for ( int i=0;i<channelInfoLength;i++ ) {
					 	try {
					 			msgBrokerStats = new Properties();
							
							Object channelInfoObj = Array.get(channelInfo,i);
							Class channelInfoClass = channelInfoObj.getClass();
							Method getChannelName = channelInfoClass.getMethod("getChannelName",null);
							Object channelNameObj = getChannelName.invoke(channelInfoObj,null);
						
							Method getMessageCount = channelInfoClass.getMethod("getMessageCount",null);
							Method getDeadMsgCount = channelInfoClass.getMethod("getDeadMessageCount",null);
							Object messageCountObj = getMessageCount.invoke(channelInfoObj,null);
							Object deadMsgCountObj = getDeadMsgCount.invoke(channelInfoObj,null);
												
							msgBrokerStats.setProperty("ChannelName",(String)channelNameObj);
							msgBrokerStats.setProperty("MessageCount",messageCountObj.toString());
							msgBrokerStats.setProperty("DeadMessageCount",deadMsgCountObj.toString());
							
							String channelName = (String)channelNameObj;
					
							// SubscriptionCount is the length of the array returned for the
							// channel name, so three subscriptions give "3". A failure for one
							// channel skips only that channel's Properties.
							Object subscriptionInfoObj = msgBroker.invoke("getSubscriptionInfoByChannelName",new Object[]{channelName},new String[]{"java.lang.String"});
							int subscriptionInfoLength = Array.getLength(subscriptionInfoObj);
							msgBrokerStats.setProperty("SubscriptionCount",String.valueOf(subscriptionInfoLength));

							msgBrokerList.add(msgBrokerStats);	

						} catch (Exception e) {}
					
						}				
				}
		
		} catch (Exception e) {
		}
		return msgBrokerList;
	}
}
