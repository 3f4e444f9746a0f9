/*
 * Holds the fields of an external payment form and turns them into name-value pairs; no endpoint
 * is declared here, so where the pairs are sent lies with the caller.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class CimbClicksFormJson {

	public static class Request {
		public String MerchantCode;
		public String PaymentId;
		public String RefNo;
		public String Amount;
		public String Currency;
		public String ProdDesc;
		
		public String UserName;
		public String UserEmail;
		public String UserContact;
		public String Remark;
		public String Lang;
		public String Signature;
		public String ResponseURL;
		public String BackendURL;
		/**
		 * Sent under the key "__a__" as it stands.
		 */
		public String __a__;
		
		/**
		 * Each of the fifteen fields becomes one pair whose key is the field name in its exact
		 * case, in declared order; null fields are added with a null value rather than left out.
		 */
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("MerchantCode", MerchantCode));
			p.add(new Pair<String, String>("PaymentId", PaymentId));
			p.add(new Pair<String, String>("RefNo", RefNo));
			p.add(new Pair<String, String>("Amount", Amount));
			p.add(new Pair<String, String>("Currency", Currency));
			p.add(new Pair<String, String>("ProdDesc", ProdDesc));
			
			p.add(new Pair<String, String>("UserName", UserName));
			p.add(new Pair<String, String>("UserEmail", UserEmail));
			p.add(new Pair<String, String>("UserContact", UserContact));
			p.add(new Pair<String, String>("Remark", Remark));
			p.add(new Pair<String, String>("Lang", Lang));
			p.add(new Pair<String, String>("Signature", Signature));
			p.add(new Pair<String, String>("ResponseURL", ResponseURL));
			p.add(new Pair<String, String>("BackendURL", BackendURL));
			p.add(new Pair<String, String>("__a__", __a__));
			return p;
		}
	}
	
}
