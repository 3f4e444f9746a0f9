package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Inquiry before a legacy bank transfer (transaction/BankTransferConfirm); the answer is what
 * BankTransferExecJson then sends.
 */
public class BankTransferInquiryJson {
	public static final transient String API = "/bank/transfer/inquiry";

	public static class Request {
		public String access_token;
		public String target_bank_code;
		public String target_account;
		public String amount;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("target_bank_code", target_bank_code));
			p.add(new Pair<String, String>("target_account", target_account));
			p.add(new Pair<String, String>("amount", amount));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String bank_code;
		public String bank_account;
		public String amount;
		public String bank_name;
		public String bank_holder_name;
	}
}
