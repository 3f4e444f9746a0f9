/*
 * Extends the product transaction call with three card fields; Response adds nothing to the
 * parent's.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class MandiriClickpayProductTrxJson extends ProductTransactionJson {

	public static class Request extends ProductTransactionJson.Request {
		public String card_no;
		public String token;
		public String trxid;

		@Override
		public ArrayList<Pair<String, String>> createParams() {
			// Appends card_no, token and trxid after the parent's pairs, so it relies on the
			// parent returning a list it can add to.
			ArrayList<Pair<String, String>> p = super.createParams();
			p.add(new Pair<String, String>("card_no", card_no));
			p.add(new Pair<String, String>("token", token));
			p.add(new Pair<String, String>("trxid", trxid));
			return p;
		}
	}

	public static class Response extends ProductTransactionJson.Response {
	}
}
