package com.adventnet.appmanager.server.wlogic.data;

/**
 * The transaction counts of an EJB.
 */
public class EJBTxData extends EJBData {

	public EJBTxData() {
		super(new String[]{"TransactionsRolledBackTotalCount", "TransactionsTimedOutTotalCount", "TransactionsCommittedTotalCount"});
	}
}
