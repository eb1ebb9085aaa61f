package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Arrays;
import java.util.Properties;

/**
 * The counts of one EJB runtime (cache, pool or transactions), keyed by "ejbID".
 */
abstract class EJBData extends AMApplnData {

	private int ejbId = -1;
	private final String[] countNames;
	private final long[] counts;

	EJBData(String[] countNames) {
		this.countNames = countNames;
		this.counts = new long[countNames.length];
		Arrays.fill(this.counts, -1);
	}

	public Properties getProperties() {
		Properties props = super.getProperties();
		for (int i = 0; i < countNames.length; i++) {
			props.setProperty(countNames[i],String.valueOf(this.counts[i]));
		}
		props.setProperty("ejbID",String.valueOf(this.ejbId));
		return props;
	}

	public void setProperties(Properties props) {
		String temp = null;
		for (int i = 0; i < countNames.length; i++) {
			if ( (temp = (String)props.remove(countNames[i])) != null) {
				this.counts[i] = Long.parseLong(temp);
			}
		}
		if ( (temp = (String)props.remove("ejbID")) != null ) {
			this.ejbId = Integer.parseInt(temp);
		}
		super.setProperties(props);
	}
}
