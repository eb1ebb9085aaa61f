package com.adventnet.nms.applnfw.datacollection.server.model;

import java.io.Serializable;
import java.util.Properties;

/**
 * The data collected from an application at one collection time. Subclasses
 * keep the values they know and pass the other properties on to this class.
 */
public class ApplnData implements Serializable {

	private long collectionTime = -1;
	private Properties properties = new Properties();

	public long getCollectionTime() {
		return this.collectionTime;
	}

	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	/**
	 * Returns the properties given to setProperties, with the collection time.
	 */
	public Properties getProperties() {
		Properties props = new Properties();
		props.putAll(this.properties);
		props.setProperty("collectionTime", String.valueOf(this.collectionTime));
		return props;
	}

	public void setProperties(Properties props) {
		this.properties.putAll(props);
	}
}
