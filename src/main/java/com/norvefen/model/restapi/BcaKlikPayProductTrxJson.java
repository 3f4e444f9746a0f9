package com.norvefen.model.restapi;

/**
 * Product transaction answered with the BCA KlikPay form to post.
 */
public class BcaKlikPayProductTrxJson {

	public static class Form {
		public String action;
		public String method;
		public BcaKlikPayFormJson.Request input;
	}

	public static class Data extends BaseExternalDataJson {
		public Form form;
	}

	public static class Response extends RDefault {
		public Data data;
		public String amount;
	}
}
