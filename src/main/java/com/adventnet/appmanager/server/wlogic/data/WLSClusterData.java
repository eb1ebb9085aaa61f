package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSClusterData extends AMApplnData {

	private int id = -1;
	private String name = null;
	private long foreignFragmentsDroppedCount = -1;
	private long fragmentsReceivedCount = -1;
	private long fragmentsSentCount = -1;
	private long multicastMessagesLostCount = -1;
	private long resendRequestsCount = -1;

	public Properties getProperties() {
		Properties props = super.getProperties();
		props.setProperty("ForeignFragmentsDroppedCount",String.valueOf(this.foreignFragmentsDroppedCount));
		props.setProperty("FragmentsReceivedCount",String.valueOf(this.fragmentsReceivedCount));
		props.setProperty("FragmentsSentCount",String.valueOf(this.fragmentsSentCount));
		props.setProperty("MulticastMessagesLostCount",String.valueOf(this.multicastMessagesLostCount));
		props.setProperty("ResendRequestsCount",String.valueOf(this.resendRequestsCount));
		if(this.name != null){
			props.setProperty("name",this.name);
		}
		props.setProperty("id",String.valueOf(this.id));
		return props;
	}


	public void setProperties(Properties props) {
		String temp = null;
		if ( (temp = (String)props.remove("ForeignFragmentsDroppedCount")) != null) {
			this.foreignFragmentsDroppedCount = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("FragmentsReceivedCount")) != null) {
			this.fragmentsReceivedCount = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("FragmentsSentCount")) != null) {
			this.fragmentsSentCount = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("MulticastMessagesLostCount")) != null) {
			this.multicastMessagesLostCount = Long.parseLong(temp);
		}
		if ( (temp = (String)props.remove("ResendRequestsCount")) != null) {
			this.resendRequestsCount = Long.parseLong(temp);
		}
		if ( (temp = ((String)props.remove("name"))) != null ) {
			this.name= temp;
		}
		if ( (temp = (String)props.remove("id")) != null ) {
			this.id = Integer.parseInt(temp);
		}
		super.setProperties(props);
	}
}
