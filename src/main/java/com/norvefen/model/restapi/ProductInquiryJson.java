/*
 * Models the product inquiry call: Request.createParams sends all nine declared string fields as
 * ordered name/value pairs. Response returns an Entry record alongside trxid and shipping_cost.
 * Entry is also the data type of ProductTransactionJson.Response, so changes here reach that call
 * too.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /product/inquiry
// 
@SuppressWarnings("WeakerAccess")
public class ProductInquiryJson {
    public static final transient String API = "/product/inquiry";


     public static class Request
     {
         public String access_token, merchant_code, store_code, price,
                 product_code, item_code, issuer_account_id, stock_name, shipping_cost;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             keys.add(new Pair<>("merchant_code", merchant_code));
             keys.add(new Pair<>("store_code", store_code));
             keys.add(new Pair<>("price", price));
             keys.add(new Pair<>("product_code", product_code));
             keys.add(new Pair<>("item_code", item_code));
             keys.add(new Pair<>("issuer_account_id", issuer_account_id));
             keys.add(new Pair<>("stock_name", stock_name));
             keys.add(new Pair<>("shipping_cost", shipping_cost));
             return keys;
         }

     }//request



    public static class Entry
    {
        public String trx_id, traceno, store_code,total,message,issuer_name,
    			status, total_amount, fee,store_name,trxtype,requestid,date_time,
    			shipping_cost,pre_amount, issuer_code, pcode, merchant_code, merchant_name, amount, discount, kode,balance;
    }//item

    public static class Response extends RDefault
    {
    	/**
    	 * The top-level id is spelled trxid, while Entry declares a separate trx_id field.
    	 */
    	public String trxid;
        public Entry entry;
		/**
		 * Entry also declares a shipping_cost; the two are separate fields and need not be filled
		 * together.
		 */
		public String shipping_cost;
    }//Response


}
