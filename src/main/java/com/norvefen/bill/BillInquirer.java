/*
 * Sends a bill inquiry to the server and reports the result to one caller-supplied callback.
 * `inquire` stores the callback, builds a request with the saved access token, and posts it
 * through a `DialogRequest`. The shared `responseListener` then routes the reply to `onSuccess` or
 * `onError`. Since the callback lives in a field, a second `inquire` on the same instance sends
 * replies from both requests to the newer callback.
 */
package com.norvefen.bill;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.transaction.TransactionCallbacks;
import com.norvefen.transaction.TransactionType;

/**
 * Handles Bill Inquiry given transaction details and update to listener on
 * results.
 * 
 *
 */
public class BillInquirer {
	
	/**
	 * Overwritten by each `inquire` call and read only inside `responseListener`.
	 */
	private TransactionCallbacks.BillInquiryCallback callback;
	private final Context context;
	
	public BillInquirer(@NonNull Context context) {
		this.context = context;
	}
	
	private DetailedCallback<BillInquiryJson.Response, Void> responseListener = new DetailedCallback<BillInquiryJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, BillInquiryJson.Response response, Void extra, String statusMessage) {
	        // Success requires all three conditions: the transport succeeded, a body was parsed,
	        // and the server's status is exactly "OK".
	        if(status == ResultStatus.Success && response != null  && "OK".equals(response.status)){
	        	callback.onSuccess(response);
	        	
	        }else{
	        	// When the transport succeeded but the server rejected the inquiry, its message
	        	// replaces the transport message; a missing body reports null.
	        	if(status == ResultStatus.Success)	statusMessage = (response != null) ? response.message : null;
	        	callback.onError(statusMessage);
	        }
		}
	};
	
	/**
	 * Arguments map by position: the inquiry's `input` becomes `phone`, `toAccountId` becomes
	 * `issuer_account_id` and `custType` becomes `issuer_id`.
	 */
	private BillInquiryJson.Request buildRequest(TransactionType type, String merchantCode, String billCode, String phone, String custId, String issuerAccountId, String issuerId, String syntax){
		
		BillInquiryJson.Request request = new BillInquiryJson.Request();
		request.access_token = LoginJson.Response.getAccessToken(context);
		request.merchant_code = merchantCode;
		request.billcode = billCode;
		request.phone = phone;
		request.custid = custId;
		request.issuer_account_id = issuerAccountId;
		request.issuer_id = issuerId;
		request.syntax = syntax;
		
		return request;
	}
	
	public void inquire(TransactionType type,
			@NonNull String merchantCode, @NonNull String billCode, @NonNull String input, 
			@NonNull String custId, @NonNull String toAccountId, 
			@NonNull String custType, @Nullable String syntax,
			@NonNull TransactionCallbacks.BillInquiryCallback callback){
		
		// Set before posting so the listener has a target when the reply arrives.
		this.callback = callback;
		
		
		BillInquiryJson.Request request = buildRequest(type, merchantCode, billCode, input, custId, toAccountId, custType, syntax);
		
		DialogRequest<BillInquiryJson.Response, Void> client = new DialogRequest<BillInquiryJson.Response, Void>(context, BillInquiryJson.Response.class);
		// The last argument is always true, so a loading dialog is shown for every inquiry.
		client.post3("/transaction/bill/inquire", request.createParams(), null, responseListener, "Bill inquiry", true);
	}

}
