/*
 * Request and response types for voucher calls. The request turns an access token and a voucher
 * code into the access_token and voucher_code form parameters, in that order, and the response
 * adds nothing to RDefault.
 */
package com.norvefen.voucher2;

import android.util.Pair;

import com.norvefen.model.restapi.RDefault;
import com.norvefen.util.ActivityHelper;

import java.util.ArrayList;

public class VoucherRequests {
	static public transient final int versionCode = ActivityHelper.classTagKey(VoucherRequests.class, "1");

	static public class VoucherRequest {
		public String accessToken;
		public String voucherCode;

		public ArrayList<Pair<String,String>> createParams() {
			ArrayList<Pair<String,String>> out = new ArrayList<>();
			out.add(new Pair<String, String>("access_token", accessToken));
			out.add(new Pair<String, String>("voucher_code", voucherCode));
			return out;
		}
	}

	static public class VoucherResponse extends RDefault {
	}
}
