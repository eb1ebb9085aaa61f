package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSServletData extends AMApplnData{

	private String servlet_name = null;
	private int id = -1;
	private int invocation_total_count = -1;
	private long exec_time_total = -1;
	private long exec_time_high = -1;
	private long exec_time_low = -1;
	private long exec_time_avg = -1;
	private String servlet_url = null;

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
		if(this.servlet_name != null)
		{	props.setProperty("ServletName",this.servlet_name);
		}
		
		if(this.servlet_url != null){
			props.setProperty("URL",this.servlet_url);
		}
		
		props.setProperty("ExecutionTimeTotal",String.valueOf(this.exec_time_total));
		props.setProperty("ExecutionTimeHigh",String.valueOf(this.exec_time_high));
		props.setProperty("ExecutionTimeLow",String.valueOf(this.exec_time_low));
		props.setProperty("ExecutionTimeAverage",String.valueOf(this.exec_time_avg));
		props.setProperty("InvocationTotalCount",String.valueOf(this.invocation_total_count));
		props.setProperty("id",String.valueOf(this.id));
		return props;
	}


	public void setProperties(Properties props) {
		String temp = null;
		if ((temp = (String)props.remove("ServletName")) != null ) {
			this.servlet_name = temp;
		}
		
		if ( (temp = (String)props.remove("URL")) != null ) {
			this.servlet_url =  temp;
		}
		
		if ( (temp = (String)props.remove("ExecutionTimeTotal")) != null ) {
			this.exec_time_total = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("ExecutionTimeHigh")) != null ) {
			this.exec_time_high = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("ExecutionTimeLow")) != null ) {
			this.exec_time_low = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("ExecutionTimeAverage")) != null ) {
			this.exec_time_avg = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("InvocationTotalCount")) != null ) {
			this.invocation_total_count = Integer.parseInt(temp);
		}
		if ( (temp = (String)props.remove("id")) != null ) {
			this.id = Integer.parseInt(temp);
		}
		
		super.setProperties(props);
	}
}
