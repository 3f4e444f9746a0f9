package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Bill inquiry; the response is also the data of BillTransactionJson.Response.
 */
public class BillInquiryJson {
	public static final transient String API = "/transaction/bill/inquire";

	public static class Request {
		public String access_token;
		public String merchant_code;
		public String billcode;
		public String phone;
		public String custid;
		public String issuer_account_id;
		public String issuer_id;
		public String syntax;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("merchant_code", merchant_code));
			p.add(new Pair<String, String>("billcode", billcode));
			p.add(new Pair<String, String>("phone", phone));
			p.add(new Pair<String, String>("custid", custid));
			p.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
			p.add(new Pair<String, String>("issuer_id", issuer_id));
			p.add(new Pair<String, String>("syntax", syntax));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String traceno;
		public String merchant_code;
		public String custid;
		public String amount;
		public String fee;
		public String total_amount;
		public String kode;
		public String total;
		public String pre_amount;
		public String discount;
		public String trx_id;
		public String date_time;
		public String billname;
		public String billing_month;
		/**
		 * A literal "\n" in it stands for a line break
		 */
		public String custinfo;
	}
}
