/*
 * Describes the bill payment call: Request holds twelve string fields that createParams turns into
 * twelve pairs in declared order, and Response adds an amount, a transaction id, a balance and a
 * nested inquiry response to the RDefault fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class BillTransactionJson {

	public static final transient String API = "/transaction/bill/pay";

	public static class Request {
		public String access_token;
		public String issuer_account_id;
		public String pin;
		public String traceno;
		public String merchant_code;
		public String billcode;
		public String custid;
		public String amount;
		public String fee;
		public String total_amount;
		public String issuerId;
		public String issuerType;

		/**
		 * Null fields are still added, paired with null.
		 */
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
			p.add(new Pair<String, String>("pin", pin));
			p.add(new Pair<String, String>("traceno", traceno));
			p.add(new Pair<String, String>("merchant_code", merchant_code));
			p.add(new Pair<String, String>("billcode", billcode));
			p.add(new Pair<String, String>("custid", custid));
			p.add(new Pair<String, String>("amount", amount));
			p.add(new Pair<String, String>("fee", fee));
			p.add(new Pair<String, String>("total_amount", total_amount));
			// The camelCase fields issuerId and issuerType go out under the snake_case keys
			// issuer_id and issuer_type, so renaming the fields does not change the keys sent.
			p.add(new Pair<String, String>("issuer_id", issuerId));
			p.add(new Pair<String, String>("issuer_type", issuerType));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String amount;
		public String trx_id;
		public String balance;
		public BillInquiryJson.Response data;

	}
}
