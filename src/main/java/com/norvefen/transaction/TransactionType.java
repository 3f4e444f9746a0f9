/*
 * Transaction kinds whose ordinals travel in BillInfo.type.
 */
package com.norvefen.transaction;

public enum TransactionType {
	None,
	PayBill,
	Ticket;

	public static final TransactionType[] ALL = TransactionType.values();
}
