package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSWebAppData extends AMApplnData {
	
	private int open_session_current_count = -1;
	private int open_session_high_count = -1;
	private int open_session_total_count = -1;
	private int servlets_count = -1;
	private int webAppId = -1;


	public String getKey() {

		return webAppId +"\t"+getCollectionTime();
	}

	public String getKeyName() {

		return webAppId+"\t"+getCollectionTime();
	}

	public int getID() {

	    return webAppId;
	}

	public void setProperties(Properties props) {

		String temp = null;
		if((temp = (String)props.remove("OpenSessionsCurrentCount"))!=null){
			this.open_session_current_count = Integer.parseInt(temp);
		}

		if((temp = (String)props.remove("OpenSessionsHighCount"))!=null) {
			this.open_session_high_count = Integer.parseInt(temp);
		}

		if((temp = (String)props.remove("SessionsOpenedTotalCount"))!=null) {
			this.open_session_total_count = Integer.parseInt(temp);
		}

		if((temp = (String)props.remove("Servlets"))!= null) {
			this.servlets_count = Integer.parseInt(temp);
		}

		if((temp = (String)props.remove("WebAppId"))!=null) {
			this.webAppId = Integer.parseInt(temp);
		}

		super.setProperties(props);
	}

	public Properties getProperties() {
	
		Properties props = super.getProperties();
		props.setProperty("OpenSessionsCurrentCount",String.valueOf(this.open_session_current_count));
		props.setProperty("OpenSessionsHighCount",String.valueOf(this.open_session_high_count));
		props.setProperty("SessionsOpenedTotalCount",String.valueOf(this.open_session_total_count));
		props.setProperty("Servlets",String.valueOf(this.servlets_count));
		props.setProperty("WebAppId",String.valueOf(this.webAppId));
		return props;
	}
}
