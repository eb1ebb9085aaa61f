package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSJVMData extends AMApplnData {

		private int id = -1;
		private long heapFreeCurrent = -1;
		private long heapSizeCurrent = -1;
		private long heapSizeMax = -1;
		private long heapSizeComm = -1;
		private long nonheapFreeCurrent = -1;
		private long nonheapSizeCurrent = -1;
		private long nonheapSizeMax = -1;
		private long nonheapSizeComm = -1;
		private long classLoaded = -1;
		private long classUnLoaded = -1;
		private long totalClassLoaded = -1;
		
		private long pendingFinalization = -1;
		private long threadCount = -1;
		private long daemonthreadCount = -1;
		private long peakthreadCount = -1;
		private long totalthreadCount = -1;
		
		private long activetransaction = -1;
		private long commitedtransaction = -1;
		private long applicationrolledback = -1;
		private long resourcerolledback = -1;
		private long abortedtransaction = -1;
		private long nestedtransaction = -1;
		private long inflighttransaction = -1;
		private long heuristicstransaction = -1;
		private long timedouttransaction = -1;
		
		private String version = "-";
		private String versionName = "";
		private String serverName = "";

		/**
		 * used to get the primary key of this data
		 */
		public String getKey() {
			return id+"\t"+getCollectionTime();
		}
		
		/**
		 * used to get the name of this data key
		 */
		public String getKeyName() {
			return id+"\t"+getCollectionTime();
		}

		/**
		 * used to get the resourceID this data
		 */
		public int getID() {
			return this.id;
		}
		
		public Properties getProperties() {
			Properties props = super.getProperties();
			props.setProperty("HeapFreeCurrent",String.valueOf(this.heapFreeCurrent));
			props.setProperty("HeapSizeCurrent",String.valueOf(this.heapSizeCurrent));
			props.setProperty("id",String.valueOf(this.id));
			props.setProperty("HeapSizeMax",String.valueOf(this.heapSizeMax));
			props.setProperty("HeapSizeCommited",String.valueOf(this.heapSizeComm));
			props.setProperty("NonHeapFreeCurrent",String.valueOf(this.nonheapFreeCurrent));
			props.setProperty("NonHeapSizeCurrent",String.valueOf(this.nonheapSizeCurrent));
			props.setProperty("NonHeapSizeMax",String.valueOf(this.nonheapSizeMax));
			props.setProperty("NonHeapSizeCommited",String.valueOf(this.nonheapSizeComm));
			props.setProperty("ObjectPendingFinalizationCount",String.valueOf(this.pendingFinalization));
			props.setProperty("LoadedClassCount",String.valueOf(this.classLoaded));
			props.setProperty("UnloadedClassCount",String.valueOf(this.classUnLoaded));
			props.setProperty("TotalLoadedClassCount",String.valueOf(this.totalClassLoaded));
			props.setProperty("ThreadCount",String.valueOf(this.threadCount));
			props.setProperty("DaemonThreadCount",String.valueOf(this.daemonthreadCount));
			props.setProperty("PeakThreadCount",String.valueOf(this.peakthreadCount));
			props.setProperty("TotalStartedThreadCount",String.valueOf(this.totalthreadCount));
			props.setProperty("ActiveCount",String.valueOf(this.activetransaction));
			props.setProperty("CommittedCount",String.valueOf(this.commitedtransaction));
			props.setProperty("RolledbackCount",String.valueOf(this.applicationrolledback));
			props.setProperty("AbortedTransactions",String.valueOf(this.abortedtransaction));
			props.setProperty("NestedTransactions",String.valueOf(this.nestedtransaction));
			props.setProperty("ResourceRollbacks",String.valueOf(this.resourcerolledback));
			props.setProperty("InflightTransactions",String.valueOf(this.inflighttransaction));
			props.setProperty("Heuristics",String.valueOf(this.heuristicstransaction));
			props.setProperty("TimedOutTransactions",String.valueOf(this.timedouttransaction));
			props.setProperty("Version",String.valueOf(this.version));
			props.setProperty("VersionName",String.valueOf(this.versionName));
			props.setProperty("ServerName",String.valueOf(this.serverName));
			return props;
		}
		
		public void setProperties(Properties props) {
			String temp = null;
			if ( (temp = (String)props.remove("HeapFreeCurrent")) != null) {
				this.heapFreeCurrent = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("HeapSizeCurrent")) != null) {
				this.heapSizeCurrent = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("id")) != null) {
				this.id = Integer.parseInt(temp);
			}
			if ((temp = (String)props.remove("HeapSizeMax")) != null) {
				this.heapSizeMax = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("HeapSizeCommited")) != null) {
				this.heapSizeComm = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("NonHeapFreeCurrent")) != null) {
				this.nonheapFreeCurrent = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("NonHeapSizeCurrent")) != null) {
				this.nonheapSizeCurrent = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("NonHeapSizeMax")) != null) {
				this.nonheapSizeMax = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("NonHeapSizeCommited")) != null) {
				this.nonheapSizeComm = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("ObjectPendingFinalizationCount")) != null) {
				this.pendingFinalization = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("LoadedClassCount")) != null) {
				this.classLoaded = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("UnloadedClassCount")) != null) {
				this.classUnLoaded = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("TotalLoadedClassCount")) != null) {
				this.totalClassLoaded = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("ThreadCount")) != null) {
				this.threadCount = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("DaemonThreadCount")) != null) {
				this.daemonthreadCount = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("PeakThreadCount")) != null) {
				this.peakthreadCount = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("TotalStartedThreadCount")) != null) {
				this.totalthreadCount = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("ActiveCount")) != null) {
				this.activetransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("CommittedCount")) != null) {
				this.commitedtransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("RolledbackCount")) != null) {
				this.applicationrolledback = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("ResourceRollbacks")) != null) {
				this.resourcerolledback = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("AbortedTransactions")) != null) {
				this.abortedtransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("NestedTransactions")) != null) {
				this.nestedtransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("InflightTransactions")) != null) {
				this.inflighttransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("Heuristics")) != null) {
				this.heuristicstransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("TimedOutTransactions")) != null) {
				this.timedouttransaction = Long.parseLong(temp);
			}
			if ((temp = (String)props.remove("Version")) != null) {
				this.version = temp;
			}
			if ((temp = (String)props.remove("VersionName")) != null) {
				this.versionName = temp;
			}
			if ((temp = (String)props.remove("ServerName")) != null) {
				this.serverName = temp;
			}
			
			super.setProperties(props);
		}
}
