/*
 * Pays a bill using the amounts and trace number from an earlier inquiry result. `pay` stores the
 * callback, copies the inquiry fields into a payment request with the saved access token and PIN,
 * and posts it. The shared `responseListener` sends success, server errors and transport failures
 * to that callback. An insufficient-balance error is handled here instead: it shows a dialog and
 * does not notify the callback.
 */
package com.norvefen.bill;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.InsufficientBalanceDialog;
import com.norvefen.model.restapi.BillInquiryJson;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.transaction.TransactionCallbacks;

/**
 * Handles Transaction to Pay Bill.
 * 
 */
public class BillPayer {

	/**
	 * Replaced on each `pay` call; replies from an earlier request still in flight go to the
	 * newest callback.
	 */
	private TransactionCallbacks.BillTransactionCallback callback;
	private final Context context;
	
	public BillPayer(@NonNull Context context) {
		this.context = context;
	}
	
	private DetailedCallback<BillTransactionJson.Response, Void> responseListener = new DetailedCallback<BillTransactionJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, @Nullable BillTransactionJson.Response response, @Nullable Void extra, @Nullable String statusMessage) {
			if (status == ResultStatus.Success && response != null) {
				
				// Only the exact status "ERROR" counts as a failure; any other status, including
				// null, goes to `onSuccess`.
				final boolean hasError = (status == ResultStatus.Success) && "ERROR".equals(response.status);
				if (hasError){
					String code = response.message;
					// The server's message is treated as an error code and tested for the
					// insufficient-balance case.
					boolean insufficient = InsufficientBalanceDialog.isInsufficientBalance(code);
					if (insufficient){
			    		// The cast requires the constructor's context to be an Activity whenever
			    		// this branch can run; otherwise it throws `ClassCastException`.
			    		InsufficientBalanceDialog.show((Activity) context);
			    		// The callback gets neither `onError` nor `onSuccess` here, so callers
			    		// must not wait on it for this outcome.
			    		return;
					}
					
					callback.onError(response.message);
				} else {
					callback.onSuccess(response);
				}

			} else {
				// A transport failure or missing body passes the transport's own message through.
				callback.onError(statusMessage);
			}
		}
	};
	
	/**
	 * Builds BillTransactionJson.Request given BillInquiryJson.Response
	 * and others args.
	 * 
	 * @param inq
	 * @param billCode
	 * @param toAccountId
	 * @param issuer
	 * @param pin
	 * @return
	 */
	private BillTransactionJson.Request buildRequest(BillInquiryJson.Response inq, String billCode, String toAccountId, IssuersGetJson.Item issuer, String pin){
		
		BillTransactionJson.Request request = new BillTransactionJson.Request();
		request.access_token = LoginJson.Response.getAccessToken(context);
		request.pin = pin;
		
		// Trace number, merchant, customer and all three amounts come from the inquiry, so the
		// payment matches what was quoted; only `billCode` comes from the caller.
		request.traceno = inq.traceno;
		request.merchant_code = inq.merchant_code;
		request.billcode = billCode;
		
		request.custid = inq.custid;
		request.amount = inq.amount;
		request.fee = inq.fee;
		request.total_amount = inq.total_amount;
		
		// Null arguments leave these request fields at the values set by
		// `BillTransactionJson.Request`'s constructor.
		if(toAccountId != null)	request.issuer_account_id = toAccountId;
		if(issuer != null)		request.issuerId = issuer.id;
		if(issuer != null)		request.issuerType = issuer.issuer_type;
		
		return request;
	}
	
	/**
	 * Starts transaction to pay bill using given BillInquiryJson.Response (i.e. inquiry result)
	 * and other details.
	 * 
	 * @param inquiry
	 * @param billCode
	 * @param toAccountId
	 * @param issuer
	 * @param pin
	 * @param callback
	 * @param showLoading
	 */
	public void pay(@NonNull BillInquiryJson.Response inquiry, 
			@NonNull String billCode, @Nullable  String toAccountId, @Nullable  IssuersGetJson.Item issuer,
			@NonNull String pin, @NonNull TransactionCallbacks.BillTransactionCallback callback, boolean showLoading){
		
		this.callback = callback;
		BillTransactionJson.Request request = buildRequest(inquiry, billCode, toAccountId, issuer, pin);
		
		DialogRequest<BillTransactionJson.Response, Void> client = new DialogRequest<BillTransactionJson.Response, Void>(context, BillTransactionJson.Response.class);
    	// Unlike `BillInquirer`, the caller decides through `showLoading` whether a loading dialog
    	// appears.
    	client.post3("/transaction/bill/pay", request.createParams(), null, responseListener, "Pay Bill", showLoading);
	}
	
}
