/*
 * Describes a QR payment call: Request holds fifteen string fields that createParams turns into
 * fifteen pairs, and Response returns user_key and invoice_id with an audit number, a transaction
 * id and an amount.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class DimoQRPaymentJson {
	public static final transient String API = "/api/qr/dimo/payment";

	public static class Request {
		public String access_token;
		public String issuer_account_id;
		public String user_key;
		/**
		 * Amounts, counts and points are strings, so the caller formats them; nothing here checks
		 * that paid_amount agrees with original_amount less the discount.
		 */
		public String paid_amount;
		public String amount_of_discount;
		public String amount_redeemed;
		public String number_of_coupons;
		public String merchant_name;
		public String pin;
		public String original_amount;
		public String discount_type;
		public String loyalty_program_name;
		public String tip_amount;
		public String points_redeemed;
		public String invoice_id;

		/**
		 * Pairs are not in declared order: access_token, user_key, issuer_account_id, pin and
		 * invoice_id come first, then the amount and discount fields, with amount_redeemed last. A
		 * null field is still added with a null value.
		 */
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("user_key", user_key));
			p.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
			p.add(new Pair<String, String>("pin", pin));
			p.add(new Pair<String, String>("invoice_id", invoice_id));
			p.add(new Pair<String, String>("original_amount", original_amount));
			p.add(new Pair<String, String>("paid_amount", paid_amount));
			p.add(new Pair<String, String>("amount_of_discount", amount_of_discount));
			p.add(new Pair<String, String>("number_of_coupons", number_of_coupons));
			p.add(new Pair<String, String>("merchant_name", merchant_name));
			p.add(new Pair<String, String>("discount_type", discount_type));
			p.add(new Pair<String, String>("loyalty_program_name", loyalty_program_name));
			p.add(new Pair<String, String>("tip_amount", tip_amount));
			p.add(new Pair<String, String>("points_redeemed", points_redeemed));
			p.add(new Pair<String, String>("amount_redeemed", amount_redeemed));
			return p;
		}
	}

	public static class Response extends RDefault {
		public String user_key;
		public String audit_number;
		public String trx_id;
		public String invoice_id;
		public String amount;
	}
}
