/*
 * Holds the twenty fields of an external payment form, all strings, and turns them into name-value
 * pairs for a caller to submit; no endpoint is declared here.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class CimbNiagaFormJson {

	public static class Request {
		public String RETURN_URL; 
		public String PYMT_CRITERIA;	
		public String MERCHANT_TRANID;
		public String PYMT_IND;
		public String MERCHANT_ACC_NO;
		public String TXN_DESC;
		public String TRANSACTION_TYPE;
		public String AMOUNT;
		public String TXN_SIGNATURE;
		/**
		 * TXN_PASSWORD and TXN_SIGNATURE are plain strings set by the caller; nothing here derives
		 * them.
		 */
		public String TXN_PASSWORD;
		public String CUSTOMER_ID;
		/**
		 * The FR_ fields are strings too, so values such as a shipping cost must already be
		 * formatted by the caller.
		 */
		public String FR_PURCHASE_HOUR;
		public String FR_HIGHRISK_COUNTRY;
		public String FR_HIGHRISK_EMAIL;
		public String FR_SHIPPING_COST;
		public String FR_BILLING_ADDRESS;
		public String FR_SHIPPING_ADDRESS;
		public String FR_CUSTOMER_IP;
		public String RESPONSE_TYPE;
		public String TXN_URL;
		
		/**
		 * Every field appears exactly once, keyed by its own name, but not in declared order: the
		 * list opens with FR_PURCHASE_HOUR and FR_SHIPPING_COST and ends with RESPONSE_TYPE and
		 * TXN_URL. A field declared above is sent only once a pair for it is added here, and a
		 * null field is still sent with a null value.
		 */
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("FR_PURCHASE_HOUR", FR_PURCHASE_HOUR));
			p.add(new Pair<String, String>("FR_SHIPPING_COST", FR_SHIPPING_COST));
			p.add(new Pair<String, String>("FR_SHIPPING_ADDRESS", FR_SHIPPING_ADDRESS));
			p.add(new Pair<String, String>("FR_CUSTOMER_IP", FR_CUSTOMER_IP));
			p.add(new Pair<String, String>("TXN_PASSWORD", TXN_PASSWORD));
			p.add(new Pair<String, String>("CUSTOMER_ID", CUSTOMER_ID));
			p.add(new Pair<String, String>("FR_HIGHRISK_EMAIL", FR_HIGHRISK_EMAIL));
			p.add(new Pair<String, String>("TXN_SIGNATURE", TXN_SIGNATURE));
			p.add(new Pair<String, String>("RETURN_URL", RETURN_URL));
			p.add(new Pair<String, String>("FR_HIGHRISK_COUNTRY", FR_HIGHRISK_COUNTRY));
			p.add(new Pair<String, String>("AMOUNT", AMOUNT));
			p.add(new Pair<String, String>("FR_BILLING_ADDRESS", FR_BILLING_ADDRESS));
			p.add(new Pair<String, String>("TRANSACTION_TYPE", TRANSACTION_TYPE));
			p.add(new Pair<String, String>("PYMT_CRITERIA", PYMT_CRITERIA));
			p.add(new Pair<String, String>("MERCHANT_TRANID", MERCHANT_TRANID));
			p.add(new Pair<String, String>("PYMT_IND", PYMT_IND));
			p.add(new Pair<String, String>("MERCHANT_ACC_NO", MERCHANT_ACC_NO));
			p.add(new Pair<String, String>("TXN_DESC", TXN_DESC));
			p.add(new Pair<String, String>("RESPONSE_TYPE", RESPONSE_TYPE));
			p.add(new Pair<String, String>("TXN_URL", TXN_URL));
			return p;
		}
	}
	
}
