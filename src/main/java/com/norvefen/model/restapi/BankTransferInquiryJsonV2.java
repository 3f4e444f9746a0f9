package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Inquiry before a transfer to a bank account; data.trxId goes into BankTransferJson.
 */
public class BankTransferInquiryJsonV2 {
	public static final transient String API = "/api/bank/transfer/inquiry";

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
			return p;
		}
	}

	public static class Data {
		public String bank_account_number;
		public String phone;
		public String receiver_name;
		public String amount;
		public String city;
		public String note;
		public String trxId;
		public String total_amount;
		public String bank_name;
		public String fee;
	}

	public static class Response extends RDefault {
		public Data data;
	}
}
