package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSThreadData extends AMApplnData {

	private int id = -1;
	private String name = null;
	private int executeThreadCurrentIdleCount = -1;
	private int pendingRequestCurrentCount = -1;
	private int executeThreads = -1;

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
		props.setProperty("ExecuteThreadCurrentIdleCount",String.valueOf(this.executeThreadCurrentIdleCount));
		props.setProperty("ExecuteThreads",String.valueOf(this.executeThreads));
		props.setProperty("PendingRequestCurrentCount",String.valueOf(this.pendingRequestCurrentCount));
		if(this.name != null){
			props.setProperty("Name",this.name);
		}
		props.setProperty("id",String.valueOf(this.id));
		return props;
	}


	public void setProperties(Properties props) {
		String temp = null;
		if ( (temp = (String)props.remove("ExecuteThreadCurrentIdleCount")) != null) {
			this.executeThreadCurrentIdleCount = Integer.parseInt(temp);
		}
		if ((temp = (String)props.remove("ExecuteThreads")) != null) {
			this.executeThreads =  Integer.parseInt(temp);
		}
		if ( (temp = ((String)props.remove("PendingRequestCurrentCount"))) != null ) {
			this.pendingRequestCurrentCount = Integer.parseInt(temp);
		}
		if ( (temp = ((String)props.remove("Name"))) != null ) {
			this.name= temp;
		}
		if ( (temp = (String)props.remove("id")) != null ) {
			this.id = Integer.parseInt(temp);
		}
		super.setProperties(props);
	}
}
