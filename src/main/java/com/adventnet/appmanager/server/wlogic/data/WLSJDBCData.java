package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSJDBCData extends AMApplnData {

	private int id = -1;
	private int connectionsTotalCount = -1;
	private int connectionLeakProfileCount = -1;
	private int waitingForConnectionCurrentCount = -1;
	private int activeConnectionsCurrentCount = -1;
	private String poolState = null;

	public Properties getProperties() {
		Properties props = super.getProperties();
		props.setProperty("ConnectionsTotalCount",String.valueOf(this.connectionsTotalCount));
		props.setProperty("ConnectionLeakProfileCount",String.valueOf(this.connectionLeakProfileCount));
		props.setProperty("WaitingForConnectionCurrentCount",String.valueOf(this.waitingForConnectionCurrentCount));
		props.setProperty("ActiveConnectionsCurrentCount",String.valueOf(this.activeConnectionsCurrentCount));
		if(this.poolState != null){
			props.setProperty("PoolState",this.poolState);
		}
		props.setProperty("id",String.valueOf(this.id));
		return props;
	}


	public void setProperties(Properties props) {
		String temp = null;
		if ( (temp = (String)props.remove("ConnectionsTotalCount")) != null) {
			this.connectionsTotalCount = Integer.parseInt(temp);
		}
		if ( (temp = (String)props.remove("ConnectionLeakProfileCount")) != null) {
			this.connectionLeakProfileCount = Integer.parseInt(temp);
		}
		if ( (temp = (String)props.remove("WaitingForConnectionCurrentCount")) != null) {
			this.waitingForConnectionCurrentCount = Integer.parseInt(temp);
		}
		if ( (temp = (String)props.remove("ActiveConnectionsCurrentCount")) != null) {
			this.activeConnectionsCurrentCount = Integer.parseInt(temp);
		}
		if ( (temp = (String)props.remove("PoolState")) != null) {
			this.poolState = temp;
		}
		if ( (temp = (String)props.remove("id")) != null ) {
			this.id = Integer.parseInt(temp);
		}
		super.setProperties(props);
	}
}
