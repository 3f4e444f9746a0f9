/*
 * Lists the three payment methods a top-up option can use.
 */
package com.norvefen.topup.finnet;

public enum FinnetMethod {
	BANK_TRANSFER,
	BNI,
	FINPAY;

}
