/*
 * Builds and sends the two requests of a product purchase. submitInquiry fills an inquiry request
 * from the ordered product and posts it to "/product/inquiry". submitTransaction copies the
 * amounts, codes and trace number from that inquiry's response, together with the order's shipping
 * and recipient details and the chosen issuer, into a transaction request posted to
 * "/product/transaction". A transaction therefore needs an inquiry response first. Both methods
 * read the access token from stored login data through the context, send nothing when the order
 * has no product, and report through the caller's listener via the supplied DialogRequest.
 */
package com.norvefen.transaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ProductGetJson;
import com.norvefen.model.restapi.ProductInquiryJson;
import com.norvefen.model.restapi.ProductTransactionJson;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.product.ProductConfirm;

public class ProductTransactionHelper {

	/**
	 * Writes into the caller's request object when one is given and into a new one otherwise, so
	 * any field the caller preset and this method does not assign is sent as is. The inquiry
	 * response's entry is dereferenced without a null check, so it must be present. T only ties
	 * the dialog request and the listener to the same response type.
	 */
	public static final <T> void submitTransaction(@NonNull Context context,
			@Nullable ProductTransactionJson.Request mTransactionRequestParam,
			@NonNull ProductInquiryJson.Response mProductInquiryResponse,
			@NonNull ProductConfirm.ProductOrder mProductOrder,
			@NonNull IssuersGetJson.Item mSelectedIssuer,
			@Nullable AccountsGetAllJson.Item mSelectedAccount,
			@NonNull String mPin, @NonNull DialogRequest<T, Void> dialogRequest,
			@NonNull DetailedCallback<T, Void> listener) {
		// With no product nothing is posted and this method never passes the listener on, so the
		// caller gets no callback from it.
		if (mProductOrder.product != null) {
			ProductInquiryJson.Entry mProductInquiryEntry = mProductInquiryResponse.entry;
			ProductTransactionJson.Request transactionJsonRequest = (mTransactionRequestParam != null ? mTransactionRequestParam
					: new ProductTransactionJson.Request());
			transactionJsonRequest.access_token = LoginJson.Response
					.getAccessToken(context);
			// Merchant, store, amounts, fee and trace number all come from the inquiry entry
			// rather than from the order, so the values confirmed by the inquiry are the ones
			// submitted.
			transactionJsonRequest.merchant_code = mProductInquiryEntry.merchant_code;
			transactionJsonRequest.store_code = mProductInquiryEntry.store_code;
			transactionJsonRequest.amount = mProductInquiryEntry.amount;
			transactionJsonRequest.pcode = mProductInquiryEntry.pcode;
			transactionJsonRequest.total_amount = mProductInquiryEntry.total_amount;
			transactionJsonRequest.fee = mProductInquiryEntry.fee;
			transactionJsonRequest.traceno = mProductInquiryEntry.traceno;
			// With no account selected, issuer_account_id keeps whatever value the request already
			// held.
			if (mSelectedAccount != null) {
				transactionJsonRequest.issuer_account_id = mSelectedAccount.id;
			}
			transactionJsonRequest.address = mProductOrder.address;
			transactionJsonRequest.city = mProductOrder.city;
			transactionJsonRequest.zip_code = mProductOrder.postalCode;
			transactionJsonRequest.shipping_type = mProductOrder.shippingType;
			transactionJsonRequest.additional_msg = mProductOrder.note;
			transactionJsonRequest.pin = mPin;
			// When the order names no separate recipient, the locally stored profile's name and
			// phone are used. If no profile is stored, both recipient fields keep their previous
			// values.
			if (mProductOrder.hasRecipient) {
				transactionJsonRequest.recipient_name = mProductOrder.recipientName;
				transactionJsonRequest.recipient_phone = mProductOrder.recipientPhone;
			} else {
				ProfileGetJson.Response profile = ProfileGetJson.Response
						.getLocal(context);
				if (profile != null) {
					transactionJsonRequest.recipient_name = profile.fullname;
					transactionJsonRequest.recipient_phone = profile.phone;
				}
			}
			// The order's size is sent as stock_name, the same mapping submitInquiry uses.
			transactionJsonRequest.stock_name = mProductOrder.size;
			transactionJsonRequest.district = mProductOrder.district;
			transactionJsonRequest.issuer_type = mSelectedIssuer.issuer_type;
			// The shipping cost is taken from the inquiry response, not from the order's
			// shippingCost that submitInquiry sent.
			transactionJsonRequest.shipping_cost = mProductInquiryResponse.shipping_cost;
			transactionJsonRequest.item_name = mProductOrder.product.item_name;
			transactionJsonRequest.issuer_id = mSelectedIssuer.id;
			// Unlike submitInquiry, this call passes false as the final argument to post3.
			dialogRequest.post3("/product/transaction",
					transactionJsonRequest.createParams(), null, listener,
					"Memproses transaksi produk", false);
		}
	}

	/**
	 * Only reads the order and product. The shipping cost and size sent here are the inputs from
	 * which the response later consumed by submitTransaction is produced.
	 */
	public static final void submitInquiry(@NonNull Context context,
			@NonNull ProductConfirm.ProductOrder mProductOrder,
			@Nullable AccountsGetAllJson.Item mSelectedAccount,
			@NonNull DialogRequest<ProductInquiryJson.Response, Void> dialogRequest,
			@NonNull DetailedCallback<ProductInquiryJson.Response, Void> listener) {
		if (mProductOrder.product != null) {
			ProductGetJson.Product mProduct = mProductOrder.product;
			ProductInquiryJson.Request inquiryJsonRequest = new ProductInquiryJson.Request();
			inquiryJsonRequest.access_token = LoginJson.Response
					.getAccessToken(context);
			inquiryJsonRequest.merchant_code = mProduct.merchant_code;
			inquiryJsonRequest.store_code = mProduct.store_code;
			// Prices the inquiry at the product's final_price, read through the order, which is
			// the same object as mProduct.
			inquiryJsonRequest.price = mProductOrder.product.final_price;
			inquiryJsonRequest.product_code = mProduct.product_code;
			inquiryJsonRequest.item_code = mProduct.item_code;
			if (mSelectedAccount != null) {
				inquiryJsonRequest.issuer_account_id = mSelectedAccount.id;
			}
			inquiryJsonRequest.stock_name = mProductOrder.size;
			// Sends the shipping cost chosen in the order. submitTransaction later reads
			// shipping_cost from this request's response instead.
			inquiryJsonRequest.shipping_cost = mProductOrder.shippingCost;
			dialogRequest.post3("/product/inquiry",
					inquiryJsonRequest.createParams(), null, listener,
					"Memproses inkuiri produk", true);
		}
	}
}
