package com.adventnet.appmanager.server.wlogic.data;

/**
 * The cache counts of an EJB.
 */
public class EJBCacheData extends EJBData {

	public EJBCacheData() {
		super(new String[]{"CacheAccessCount", "CacheHitCount", "CachedBeansCurrentCount", "ActivationCount", "PassivationCount"});
	}
}
