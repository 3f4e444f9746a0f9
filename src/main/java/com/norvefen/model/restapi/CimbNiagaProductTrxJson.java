/*
 * Shapes a transaction response whose data holds a Form with action, method and an Input that
 * declares no fields, beside description, amount and balance.
 */
package com.norvefen.model.restapi;

public class CimbNiagaProductTrxJson {

	public static class Input {
	}
	
	public static class Form {
		public String action;
		public String method;
		public Input input;
	}
	
	public static class Data extends BaseExternalDataJson {
		public Form form;
	}
	
	public static class Response extends RDefault {
		public Data data;
		public String description;
		public String amount;
		public String balance;
	}
}
