package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Transfer to a bank account, after BankTransferInquiryJsonV2.
 */
public class BankTransferJson {
	public static final transient String API = "/api/bank/transfer/send";

	public static class Request {
		public String access_token;
		public String issuer_account_id;
		public String bank_code;
		public String bank_account_number;
		public String phone;
		public String name;
		public String amount;
		public String city;
		public String note;
		/**
		 * trxId of the inquiry
		 */
		public String trx_id;
		public String total_amount;
		public String pin;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
			p.add(new Pair<String, String>("bank_code", bank_code));
			p.add(new Pair<String, String>("bank_account_number", bank_account_number));
			p.add(new Pair<String, String>("phone", phone));
			p.add(new Pair<String, String>("name", name));
			p.add(new Pair<String, String>("amount", amount));
			p.add(new Pair<String, String>("city", city));
			p.add(new Pair<String, String>("note", note));
			p.add(new Pair<String, String>("trx_id", trx_id));
			p.add(new Pair<String, String>("total_amount", total_amount));
			p.add(new Pair<String, String>("pin", pin));
			return p;
		}
	}

	public static class Data {
		public String total_amount;
		public String fee;
		public String trxId;
	}

	public static class Response extends RDefault {
		public Data data;
	}
}
