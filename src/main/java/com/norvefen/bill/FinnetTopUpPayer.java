/*
 * Posts a bill-payment request that was built elsewhere and parses the reply as a
 * `TopUpFinnetJson.Response`. `pay` stores the callback, and the shared `responseListener` routes
 * the reply. A reply whose status is exactly "ERROR" goes to `onError` with the server message;
 * any other parsed reply goes to `onSuccess`. A transport failure or missing body goes to
 * `onError` with the transport message.
 */
package com.norvefen.bill;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.BillTransactionJson;
import com.norvefen.model.restapi.TopUpFinnetJson;
import com.norvefen.transaction.TransactionCallbacks;

public class FinnetTopUpPayer {

	private TransactionCallbacks.TopUpFinnetTypedCallback callback;
	private final Context context;
	
	public FinnetTopUpPayer(Context context) {
		this.context = context;
	}
	
	private DetailedCallback<TopUpFinnetJson.Response, Void> responseListener = 
		new DetailedCallback<TopUpFinnetJson.Response, Void>() {
		
		@Override
		public void onResult(@NonNull ResultStatus status, @Nullable TopUpFinnetJson.Response response, @Nullable Void arg, @Nullable String statusMessage) {
			if (status == ResultStatus.Success && response != null) {
				final boolean hasError = (status == ResultStatus.Success) && "ERROR".equals(response.status);
				if (hasError){
					callback.onError(response.message);
					
				} else {
					callback.onSuccess(response);
				}

			} else {
				callback.onError(statusMessage);
			}
		}
	};
	
	/**
	 * Uses the same endpoint as `BillPayer`; only the response type and dialog text differ.
	 */
	public void pay(BillTransactionJson.Request request, 
			TransactionCallbacks.TopUpFinnetTypedCallback callback) {
		
		DialogRequest<TopUpFinnetJson.Response, Void> client = new DialogRequest<TopUpFinnetJson.Response, Void>(context, TopUpFinnetJson.Response.class);
		// Assigned before `post3` so the listener never reads a stale or null callback.
		this.callback = callback;
		
    	client.post3("/transaction/bill/pay", request.createParams(), null, 
    			responseListener, "Pay Bill with Finnet", true);
	}

}
