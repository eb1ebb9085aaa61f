/*
 * Collects WebLogic runtime statistics over JMX for a monitoring agent. A static block reads the
 * server's version once, at class load. The constructor obtains a default MBean server through the
 * local MBean home. Most collection methods temporarily replace the inherited server field with
 * the runtime MBean server found in JNDI, and restore the previous reference in a finally block.
 * Discovery methods return lists of Properties, each pairing a display name with an ObjectName
 * string. The data methods take a Properties whose "param" entry maps ids to those ObjectName
 * strings and whose "collectionTime" value stamps each record. A failure on one item is printed
 * and that item is skipped, so the rest of the batch is still returned.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.naming.InitialContext;

import weblogic.management.MBeanHome;

/**
 *
 * The <code>WLSDataCollector</code> for WebLogic 9 that collects runtime data through the runtime MBean server.
 *
 */
public class WLSDataCollector9 extends WLSDataCollector {

    static{
        // Runs once when the class loads. It resolves this server's own ServerRuntime through the
        // RuntimeService MBean, uses that MBean's Name to pick the matching ServerRuntime from the
        // admin home, and reads the WebLogic version from it.
        try {
		
	       String attrs[]={"ServerRuntime"}; 
	       
	       InitialContext ic=new InitialContext();
	       // Tries the inherited lookup helper first, and falls back to the env-prefixed JNDI name
	       // when the helper yields null.
	       MBeanServer server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
               if(server == null){
                 server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
               }
	       MBeanHome home = (MBeanHome) ic.lookup("weblogic.management.adminhome");
               Set adminregSet =  home.getMBeansByType("ServerRuntime");
	       ObjectName rsn=new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
	       AttributeList mbserverdetails=server.getAttributes(rsn,attrs);
	       
	       // Only one attribute was requested, so it is at index 0; its value is the ObjectName of
	       // this server's ServerRuntime MBean.
	       ObjectName ran=(ObjectName)((Attribute)mbserverdetails.get(0)).getValue();
	        
	        //  server name
	       String sname=server.getAttribute(ran,"Name").toString();
	      
	      //  Get version
	       
	       version =getRuntimeMBeanFor(adminregSet,sname).getWeblogicVersion() ;
	       // A null or empty version string is replaced by "9.0".
	       if(version != null && !version.equals("")){
                 setVersion(version);
               }else{
                 version = "9.0";   
               }
	       setVersion(version);
	       
        }catch(Exception e){
                // Any Exception anywhere in the lookup chain (naming, JMX, casts) makes the
                // collector assume version "9.0".
                version = "9.0";   
	        setVersion(version);
		System.out.println("WLSDataCollector9 :: Setting Weblogic version as 9 due to error :" + e.getMessage());
		
	}catch(Error e){
                // An Error, such as NoClassDefFoundError when WebLogic 9 classes are absent, is
                // taken to mean an older server, and the version is set to "8.1".
                version = "8.1"; 
	        setVersion(version);
                System.out.println("WLSDataCollector9 :: Setting Weblogic version as 8 due to error : "+ e.getMessage());
	}
    }
    
    public WLSDataCollector9(){
    
		
         // Tries four sources in order and keeps the first that is not null: the local home's
         // MBean server, the local home object itself, the lookup helper, then the env JNDI name.
         try{
	      InitialContext ic=new InitialContext();
              home = (MBeanHome) ic.lookup("weblogic.management.home.localhome");
							
	      server = home.getMBeanServer();
	      if(server == null){
	         server = (MBeanServer) ic.lookup("weblogic.management.home.localhome");
	      } 
	      if(server == null){
	         server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	      } 
	      if(server == null){
	         server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	      }
		System.out.println("WLSDataCollector9 :: Finally got MBean Server reference : "+server); 
		 
         }catch(Exception e){
	     // On failure the constructor assigns nothing further, so server keeps whatever value it
	     // had at that point.
	     System.out.println("WLSDataCollector9 :: Error while getting server reference : "+ e.getMessage());
	 }
    
    }	

    /**
     *<p>
     *Return the webapps data .
     *</p>
     *@returns <code>ArrayList</code> web application details
     */
    public ArrayList getWebApps(){
	ArrayList webapps = new ArrayList();
	// Saves the current server reference so that the finally block can put it back after this
	// method swaps in the runtime MBean server.
	MBeanServer oldServer = this.server;
	
	try{
	 
	    InitialContext ic=new InitialContext();     
	    server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(server == null){
	         server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    } 
	    
	    
	    String snattr[]={"ServerRuntime"};
	    String appattr[]={"ApplicationRuntimes"};
	    String cattr[]={"ComponentRuntimes"};
	    String wattr[]={"Servlets"};
	    
	    ObjectName on=new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
			
            // From here on, msc and this.server refer to the same runtime MBean server.
            MBeanServerConnection msc=this.server;
            AttributeList serversAttr=msc.getAttributes(on,snattr);
            ObjectName hostMBean;
			
	    AttributeList objval;
	    ObjectName objectArray[];
	    String hostName;
			 
	    String parentName;
	    ObjectName array[];
	
	    // Walks RuntimeService, then ServerRuntime, then ApplicationRuntimes, then each
	    // application's ComponentRuntimes, and emits one Properties for each web application
	    // component found.
	    for(int i=0;i < serversAttr.size();i++){
	        hostMBean=(ObjectName)((Attribute)serversAttr.get(i)).getValue();
					hostName = msc.getAttribute(hostMBean,"Name").toString();
	         
	        objval=msc.getAttributes(hostMBean,appattr);
	        for(int j=0;j < objval.size();j++){
					    // Each attribute value is the array of ApplicationRuntime ObjectNames
					    // registered under that server.
					    array=(ObjectName[])((Attribute)objval.get(j)).getValue();
					    for(int k=0;k < array.length;k++){		
					        ObjectName appObj=array[k];
		                    AttributeList componentAttrs=msc.getAttributes(appObj,cattr);
						parentName= msc.getAttribute(appObj,"Name").toString();
						// A failure inside one application abandons that application's remaining
						// components; the loop then continues with the next application.
						try{
					           for(int l=0;l < componentAttrs.size();l++){
					               objectArray=(ObjectName[])((Attribute)componentAttrs.get(l)).getValue();
						       for(int m=0;m < objectArray.length;m++){
							
							    Properties webapp = new Properties();
							    Properties extrainfo = new Properties();
													
							    ObjectName componentRuntime=objectArray[m];
							    String type=(String)msc.getAttribute(componentRuntime,"Type");
										
							    webapp.setProperty("webAppName", (String)msc.getAttribute(componentRuntime,"Name"));
							    String objectName = String.valueOf(componentRuntime);
										
							    webapp.setProperty("ObjectName", objectName);

							    extrainfo.setProperty("parentName", parentName);
							    extrainfo.setProperty("status", "true");							
							    extrainfo.setProperty("components", componentAttrs.size()+"");

							    // Only components of type WebAppComponentRuntime are kept. Other
							    // component types are read and then dropped.
							    if(type.equals("WebAppComponentRuntime")){

   							        // Servlet names come from the inherited getServletObjectNames,
   							        // called with a new ObjectName parsed from the component's own
   							        // name string.
   							        webapp.put("Servlets",getServletObjectNames(new ObjectName(String.valueOf(componentRuntime))));
							        // "parent" carries the owning application's name, a fixed
							        // status of "true" and the size of the component attribute
							        // list.
							        webapp.put("parent",extrainfo);
							        webapps.add(webapp);
								
							    }
					               }
				                }
				            }catch(Exception e){
				                System.out.println("Agent Error: getWebApps-Object "+e.getMessage());
				            }
					}
					    
	        }
	    }
	    
	}catch(Exception ex){
	     System.out.println("Agent Error: getWebApps "+ex.getMessage());
        }catch(Error e ){
	     System.out.println("Agent Error: getWebApps "+e.getMessage());
	}finally{
	// Restores the caller's server reference on every path, including after an Error.
	this.server = oldServer ;
	}
	
        System.out.println("webapp's "+webapps.size());
	return webapps;
    }
	

	/**
	 * Retrieve the session and servlet statistics for the given webapps.
	 */
    public Vector getWebAppData(Properties pp){

	// "param" maps each web app id to an ObjectName string as produced by getWebApps. This parse
	// sits outside the try, so a missing or non-numeric collectionTime throws
	// NumberFormatException to the caller.
	Properties webappnamelist = (Properties)pp.get("param");	
	long collectionTime = Long.parseLong(pp.getProperty("collectionTime"));

        // Servlets is an array attribute; it is reduced to its length further down.
        String[] gattrs = {"OpenSessionsCurrentCount","OpenSessionsHighCount","SessionsOpenedTotalCount","Servlets"};
	MBeanServer oldServer = this.server;
 
        Vector webappdetails = new Vector();

	
               
	try{
         InitialContext ic=new InitialContext();     
	    server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(server == null){
	         server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    } 
	 
	    AttributeList attrlist;
	    String id;
	    ObjectName componentRuntime;
	    // Each id is handled on its own, so a malformed ObjectName or a failed read drops only
	    // that id.
	    for(Enumeration keys = webappnamelist.keys();keys.hasMoreElements();){

		try{
	                id=(String)keys.nextElement();
		        String objectName = webappnamelist.getProperty(id);

		        componentRuntime = new ObjectName(objectName);
		        attrlist = null;
			try{
			   attrlist = server.getAttributes(componentRuntime,gattrs);
			}catch(InstanceNotFoundException e){
					// skip webapps that are no longer registered
					continue;
			}
			
			ApplnData webappdata = new WLSWebAppData();
			webappdata.setCollectionTime(collectionTime);

			Properties attrvalues = new Properties ();
	                attrvalues.setProperty("WebAppId",id);
		        Attribute attr = null;
			int arrayLength;
			// JMX getAttributes leaves out any attribute it could not read, so size can be smaller
			// than the four requested; missing attributes are simply absent from the record.
			int size = attrlist.size();
			
			for(int i=0;i < size;i++){
				attr = (Attribute)attrlist.get(i);
				Object value = null;
				Object array[] = null;
					
				   if(attr != null){
							
				       // Servlets is an array; store its length
				       if(attr.getName().equals("Servlets")){
					    // For example, an array of three servlets stores "Servlets"="3". A null
					    // array leaves the key unset.
					    array = (Object[])attr.getValue();
					    if(array != null){

					        arrayLength = array.length;
					        attrvalues.put(attr.getName(),String.valueOf(arrayLength));
					    }
				        }
					else{
			                    value = attr.getValue();
						// Null values are skipped because a Properties table cannot hold null.
						if(value != null)
					            attrvalues.put(attr.getName(),value.toString());
			                }
		                    }
			}
			webappdata.setProperties(attrvalues);
		        webappdetails.add(webappdata);
		}catch(Exception e){
		    System.out.println("Agent Error: getWebAppData-Object "+e.getMessage());
		}
         }
         
        }catch(Exception ex){
	System.out.println("Agent Error: getWebAppData "+ex.getMessage());
	// The finally block still restores the server reference before this early return completes.
	return webappdetails;
  	}finally{
	    this.server = oldServer ;
	}
	return webappdetails;
    }
	
	
	 /**
	  * 
	  *Retrieve the names of the SAF agents.
	  */

     public ArrayList getSAFAgents()
     {

        ArrayList safagents = new ArrayList();
        MBeanServer oldServer = this.server;
        try{
           
           InitialContext ic=new InitialContext();     
	    server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(server == null){
	       server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    }
           
	     // filter to pick the weblogic saf agents
	     QueryExp filter =
		    Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
			
	     MBeanServerConnection msc =this.server;
	     // A null name pattern matches every MBean, so the Type filter alone selects the SAF
	     // agents.
	     Set set=msc.queryNames(null, filter);

	     String attrs[]={"Name"};

	     Iterator i = set.iterator();
	     while (i.hasNext()) {
	       ObjectName on = null ;
	    
	       try{
		  on = (ObjectName)i.next();
				    
		  AttributeList attrList=msc.getAttributes(on,attrs);
		  // Only the agent's Name value is kept, at index 0 of the one-attribute list.
		  safagents.add(((Attribute)attrList.get(0)).getValue());
	       }catch(Exception e)
	       {
				  // A failing agent is logged with its ObjectName, and iteration continues with
				  // the next agent.
				  System.out.println("Agent Error: getSAFAgents ObjectName="+on+" "+e.getMessage());
			
	       }	    
	     }
			
	 }catch(Exception e){
	   System.out.println("Agent Error: getSAFAgents "+e.getMessage());
	 }finally{
             this.server = oldServer;
	 }
        System.out.println("SAF Agents's "+safagents.size());
	return safagents;
	   
     }   

	
	 /**
	  *	Retrieve data for the given thread pools.
	  */
     public Vector getThreadData(Properties pp){
		    
       MBeanServer oldServer = this.server;

       Vector threaddetails = new Vector();
       // The runtime server lookup has its own try, so a failure there is only printed, and
       // collection proceeds with whatever server is set.
       try{
	    InitialContext ic=new InitialContext();     
	    server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(server == null){
	         server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    } 
        
       }catch(Exception ex){
           System.out.println("Exception is"+ex);
       }
       try{
       Properties threadnamelist = (Properties)pp.get("param");
       // Here the parse is inside the outer try, so a bad collectionTime yields an empty Vector.
       long collectionTime = Long.parseLong(pp.getProperty("collectionTime"));
       String gattrs[] = {"ExecuteThreadIdleCount","PendingUserRequestCount","Name","ExecuteThreads"};
       // Both attribute arrays use the same order (idle count, pending count, name, thread list),
       // so the reads by index below work for either MBean type.
       String queueAttrs[] = { "ExecuteThreadCurrentIdleCount","PendingRequestCurrentCount","Name","ExecuteThreads" };
	    Set set =null;
	    QueryExp filter =
	    Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime"));
	    
		// ThreadPoolRuntime MBeans are preferred. When none are registered, the query switches to
		// ExecuteQueueRuntime and the attribute names switch to queueAttrs.
		set = server.queryNames(null, filter);
		boolean useQueueRuntime = false;

		if (set.isEmpty()){
		    System.out.println("null" + set.size());
		    filter =
		    Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
		    set = server.queryNames(null, filter);
		    useQueueRuntime = true;
		}    	    
	    AttributeList attrlist = null ; 
	    String id ;
	    int threads;
	    for(Enumeration keys = threadnamelist.keys();keys.hasMoreElements();){
	    
		id=(String)keys.nextElement();
	        String objectName=threadnamelist.getProperty(id);
                ApplnData threaddata = new WLSThreadData();
		threaddata.setCollectionTime(collectionTime);

		Properties attrvalues = new Properties ();
		attrvalues.setProperty("id",id);
	
		ObjectName threadname = new ObjectName(objectName);	
		try{
		    attrlist = null;
		    if(useQueueRuntime == true)
		        attrlist = server.getAttributes(threadname,queueAttrs);
		    else
		        attrlist = server.getAttributes(threadname,gattrs);
		    // The reads rely on all four attributes coming back in request order. If fewer come
		    // back, get throws and this pool is skipped.
		    Attribute attr = (Attribute)attrlist.get(0);
		    // The idle count is stored under ExecuteThreadCurrentIdleCount whichever MBean type
		    // supplied it, so every record uses the same keys.
		    int count = ((Integer) attr.getValue()).intValue();
		    attrvalues.setProperty("ExecuteThreadCurrentIdleCount",count+"");

		    attr = (Attribute)attrlist.get(1);
		    count = ((Integer) attr.getValue()).intValue();
		    attrvalues.setProperty("PendingRequestCurrentCount",count+"");
					
		    attr = (Attribute)attrlist.get(2);
		    attrvalues.setProperty("Name",(String)attr.getValue());
					
		    attr = (Attribute)attrlist.get(3);
		    // Only the number of thread entries is stored. For example, 25 entries give "25".
		    threads = ((Object[])attr.getValue()).length;
		    attrvalues.setProperty("ExecuteThreads",threads+"");
	
	            threaddata.setProperties(attrvalues);
	            threaddetails.add(threaddata);
		        
		}catch(Exception ev){
		    System.out.println("Agent Error: getThreadData ObjectName="+threadname+" "+ev.getMessage());
		}
	    }
		
	    }catch(Exception e){
	    System.out.println("Agent Error: getThreadData "+e.getMessage());
	    return threaddetails;
	}finally{
	    this.server = oldServer ;
	}
	return threaddetails;

	
    }
       
	 /**
	  * Retrieve the statistics of the SAF agents.
	  */
    public ArrayList getSAFServerData(Properties pp)
    {

      ArrayList safagentdata = new ArrayList();
      MBeanServer oldServer = this.server;
     
      try{
         InitialContext ic=new InitialContext();     
	    server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(server == null){
	         server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    } 
	    // filter to pick the weblogic saf agents
	     QueryExp filter =
		    Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
	             
	    MBeanServerConnection msc =this.server;
	    Set set=msc.queryNames(null, filter);

	    ObjectName on = null;
	    // The values are read back by position below, so this order must match indices 0 to 4.
	    String attrs[]={"Name","ConversationsCurrentCount","ConversationsTotalCount","RemoteEndpointsCurrentCount","RemoteEndpointsTotalCount"};
	    ArrayList safagents = new ArrayList();
	    // Maps each agent name to its Properties of counts.
	    Hashtable data = new Hashtable();
	    Iterator i = set.iterator();
	    while (i.hasNext()) {
			   			
	        on = null;
		try{                             
															
		    Properties details = new Properties();			
		    on = (ObjectName)i.next();
		    AttributeList attrList = msc.getAttributes(on,attrs);
																	
	            Object name=((Attribute)attrList.get(0)).getValue();
		    Object conversationscurrentcount=((Attribute)attrList.get(1)).getValue();
		    Object conversationstotalcount=((Attribute)attrList.get(2)).getValue();
		    Object remoteendpointscurrentcount=((Attribute)attrList.get(3)).getValue();
		    Object remoteendpointstotalcount=((Attribute)attrList.get(4)).getValue();

		    // A Name that is not a String throws ClassCastException here; the inner catch logs it
		    // and skips that agent.
		    details.setProperty("servername",(String)name);
		    details.setProperty("ConversationsTotalCount",String.valueOf(conversationstotalcount));
		    details.setProperty("ConversationsCurrentCount",String.valueOf(conversationscurrentcount));
		    details.setProperty("RemoteEndpointsCurrentCount",String.valueOf(remoteendpointscurrentcount));
		    details.setProperty("RemoteEndpointsTotalCount",String.valueOf(remoteendpointstotalcount));
		    
	            safagents.add(name);
	            data.put(name,details); 
	        }
	        catch(Exception ex){
		    System.out.println("Agent Error: getSAFServerData ObjectName="+on+" "+ex.getMessage());
		}
	     }
	     // The result has two elements: index 0 is the list of agent names in iteration order, and
	     // index 1 is the name-to-details table. If the outer try fails, an empty list is returned
	     // instead.
	     safagentdata.add(safagents);
	     safagentdata.add(data); 
						
    }catch(Exception e){
	    return safagentdata;
    }finally{
            this.server = oldServer;
    }
    return safagentdata;
}


    /**
     *<p>
     *Retrieve the JDBCPools defined and running in the managed Server.
     *</p>
     *@return <code>ArrayList</code> JDBC ObjectNames
     */
    public ArrayList getJDBCPools() {
		
		// Unlike the other methods, this one does not save and restore server. It uses the current
		// reference, and assigns the runtime server only when the field is null, leaving that
		// assignment in place.
		ArrayList pools = new ArrayList();
		Set set=null;
       try{

        try{
	  
	    // filter to pick the JDBC connection pools
	    QueryExp filter =
		    Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
			
	    // If this query throws, for example because server is null, set stays null and the method
	    // falls through to the JDBC service walk below.
	    set = this.server.queryNames(null, filter);

        }catch(Exception e){
	   System.out.println(" WLSDataCollector9 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime :  "+e.getMessage());
	}
	
	  
	  // Pools found as JDBCConnectionPoolRuntime MBeans are listed directly. Otherwise, data
	  // sources are gathered through each server's JDBCServiceRuntime.
	  if(set!=null && !set.isEmpty()){
	    Iterator i = set.iterator();
	    ObjectName on = null ;
	    
            while (i.hasNext()) {
				
	       try{
		    Properties jdbcpool = new Properties();
					
		    on = (ObjectName)i.next(); 
                    // An ObjectName without a Name key returns null here, which makes put throw;
                    // the empty catch then skips that pool.
                    jdbcpool.put("poolName",on.getKeyProperty("Name"));
		    jdbcpool.put("poolObjectName",on.toString());

		    pools.add(jdbcpool);	
				 
           }catch(Exception ex){
				}
			}
				
        }else{
		InitialContext ic=new InitialContext();     
		if(this.server == null){
		       this.server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
		}
		if(this.server == null){
		       this.server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
		}
		
		String snattr[]={"ServerRuntime"};
		String jdattr[]={"JDBCServiceRuntime"};
		String jddattr[]={"JDBCDataSourceRuntimeMBeans"};

		ObjectName on=new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
				
        	MBeanServerConnection msc=this.server;
		AttributeList serversAttr=msc.getAttributes(on,snattr);
			
		AttributeList objval;
		ObjectName objectNameArray[];
		ObjectName hostMBean,jdbcObj,jdbcPool;
		String hostName;

		for(int i=0;i < serversAttr.size();i++){
			hostMBean=(ObjectName)((Attribute)serversAttr.get(i)).getValue();
			hostName=msc.getAttribute(hostMBean,"Name").toString();		
			 
			// Each server's JDBCServiceRuntime exposes an array of data source runtime MBeans;
			// each one becomes a pool entry.
			objval=msc.getAttributes(hostMBean,jdattr);
			
			// Errors are caught per server, so one failing ServerRuntime does not stop the pools
			// of other servers from being listed.
			try{
				for(int j=0;j < objval.size();j++){
					jdbcObj=(ObjectName)((Attribute)objval.get(j)).getValue();
					objectNameArray=(ObjectName[])msc.getAttribute(jdbcObj,jddattr[0]);
					
					for(int k=0;k < objectNameArray.length;k++){
					
						Properties jdbcpool = new Properties();
						jdbcPool=objectNameArray[k];
						jdbcpool.put("poolName",jdbcPool.getKeyProperty("Name"));
						jdbcpool.put("poolObjectName",jdbcPool.toString());

						pools.add(jdbcpool);
					}
				}
			}catch(Exception e){
			    System.out.println("WLSDataCollector9 :: Agent Error:getJDBCPools ServerRuntime="+hostMBean+" "+e.getMessage());
			}
		}
	}
    }catch(Exception ex){

      System.out.println("WLSDataCollector9 :: Agent Error:getJDBCPools "+ex.getMessage());	
    }
     System.out.println("JDBC's "+pools.size());
      return pools;
    }
	
	
		/**
	  *	Retrieve the available threadpools
	  */
    public ArrayList getThreadPools()
    {
        MBeanServer oldServer = this.server;
       
        System.out.println("getthreadpool in wls 9");
	
       	ArrayList pools = new ArrayList();
	
        try{
          
         InitialContext ic=new InitialContext();     
	    System.out.println("getThreadpool wls9");
           
	    this.server = (MBeanServer) lookup(ic,"java:comp/jmx/runtime");
	    if(this.server == null){
		   this.server = (MBeanServer) ic.lookup("java:comp/env/jmx/runtime");
	    }
	
	    MBeanServerConnection msc =this.server;

	    boolean useQueueRuntime = false;
	    QueryExp filter =
			    Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime"));
	    
	    QueryExp filter1=null;
	    // Uses the same fallback as getThreadData, so the pools discovered here are read there
	    // with the matching attribute set.
	    if(msc.queryNames(null, filter).isEmpty()){
		useQueueRuntime = true;
		 filter1 =	
		Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
	    }	
	    Set set=null;	
	    if(useQueueRuntime)
	         set = msc.queryNames(null, filter1);   
	    else
		 set = msc.queryNames(null, filter);	  
	    Iterator i = set.iterator();
	    ObjectName on = null ;
	
	    while (i.hasNext()) {
	      
		try{
                    Properties threadpool = new Properties();
		    on = (ObjectName)i.next();

		    // poolName is the ObjectName's Name key, and poolObjectName is the full name string
		    // that getThreadData later parses.
		    threadpool.put("poolName",on.getKeyProperty("Name"));
		    threadpool.put("poolObjectName",on.toString());

		    pools.add(threadpool);

		}catch(Exception ex){
	            System.out.println("Agent Error: getThreadPools-Object "+ex.getMessage());
		}
	    }
	    
	    
        }catch(Exception ex){
	   System.out.println("Agent Error: getThreadPools "+ex.getMessage());
	}finally{
            // Restores the caller's server reference even when discovery fails.
            this.server = oldServer;
	}
	System.out.println("Thread's1 "+pools.size());
	return pools;
	
      }

}
