/*
 * Checks a payment window for a merchant transaction id. The reply adds balance, amount and
 * description to RDefault's fields.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class PaymentWindowCheckJson
{
	public static final transient String API = "/user/trx/payment_window/check";

	public static class Request
	{
		public String access_token;
		public String merchant_tranid;

		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("merchant_tranid", merchant_tranid));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		/**
		 * Balance and amount are strings, so callers must parse them before doing arithmetic.
		 */
		public String balance;
		public String amount;
		public String description;
	}
}
