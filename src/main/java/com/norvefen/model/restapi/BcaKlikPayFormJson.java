package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Declares no API path: the form is posted to the BCA KlikPay page at action.
 */
public class BcaKlikPayFormJson {

	public static class Request {
		public String klikPayCode;
		public String transactionNo;
		public String totalAmount;
		public String currency;
		public String payType;
		public String callback;
		public String transactionDate;
		public String descp;
		public String miscFee;
		public String signature;
		/**
		 * The URL the form is posted to; not a form field
		 */
		public String action;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("klikPayCode", klikPayCode));
			p.add(new Pair<String, String>("transactionNo", transactionNo));
			p.add(new Pair<String, String>("totalAmount", totalAmount));
			p.add(new Pair<String, String>("currency", currency));
			p.add(new Pair<String, String>("payType", payType));
			p.add(new Pair<String, String>("callback", callback));
			p.add(new Pair<String, String>("transactionDate", transactionDate));
			p.add(new Pair<String, String>("descp", descp));
			p.add(new Pair<String, String>("miscFee", miscFee));
			p.add(new Pair<String, String>("signature", signature));
			return p;
		}
	}
}
