package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Legacy bank transfer, after BankTransferInquiryJson.
 */
public class BankTransferExecJson {
	public static final transient String API = "/bank/transfer/send";

	public static class Request {
		public String access_token;
		public String target_bank_code;
		public String target_account;
		public String amount;
		public String message;
		public String issuer_account_id;
		public String pin;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("target_bank_code", target_bank_code));
			p.add(new Pair<String, String>("target_account", target_account));
			p.add(new Pair<String, String>("amount", amount));
			p.add(new Pair<String, String>("message", message));
			p.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
			p.add(new Pair<String, String>("pin", pin));
			return p;
		}
	}

	public static class Response extends RDefault {
	}
}
