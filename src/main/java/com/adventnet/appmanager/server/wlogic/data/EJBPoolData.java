package com.adventnet.appmanager.server.wlogic.data;

/**
 * The pool counts of an EJB.
 */
public class EJBPoolData extends EJBData {

	public EJBPoolData() {
		super(new String[]{"WaiterTotalCount", "TimeoutTotalCount", "BeansInUseCount", "IdleBeansCount"});
	}
}
