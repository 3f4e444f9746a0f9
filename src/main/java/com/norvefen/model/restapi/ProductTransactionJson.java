/*
 * Models the product purchase call: Request holds the payment, shipping and recipient details, and
 * createParams sends all 23 declared fields as ordered name/value pairs. Response adds amount,
 * trx_id and balance to the inherited status and message. Its data field reuses
 * ProductInquiryJson.Entry, so this result shares the inquiry's Entry layout.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /product/transaction
// 
@SuppressWarnings("unused")
public class ProductTransactionJson {
    public static final transient String API = "/product/transaction";


     public static class Request
     {
         public String access_token,pcode, merchant_code, store_code, amount,
         address, city, zip_code, additional_msg, traceno,pin, total_amount,
         issuer_type,issuer_account_id,fee, shipping_type, district, issuer_id,
         recipient_phone, shipping_cost, item_name, recipient_name, stock_name;

         /**
          * This order follows neither the field declarations nor the inquiry request. A field
          * added to Request is not sent until it is also added to this list.
          */
         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             keys.add(new Pair<>("merchant_code", merchant_code));
             keys.add(new Pair<>("store_code", store_code));
             keys.add(new Pair<>("amount", amount));
             keys.add(new Pair<>("pcode", pcode));
             keys.add(new Pair<>("total_amount", total_amount));
             keys.add(new Pair<>("fee", fee));
             keys.add(new Pair<>("traceno", traceno));
             keys.add(new Pair<>("issuer_account_id", issuer_account_id));
             keys.add(new Pair<>("address", address));
             keys.add(new Pair<>("city", city));
             keys.add(new Pair<>("zip_code", zip_code));
             keys.add(new Pair<>("shipping_type", shipping_type));
             keys.add(new Pair<>("additional_msg", additional_msg));
             keys.add(new Pair<>("pin", pin));
             keys.add(new Pair<>("recipient_name", recipient_name));
             keys.add(new Pair<>("recipient_phone", recipient_phone));
             keys.add(new Pair<>("district", district));
             keys.add(new Pair<>("issuer_type", issuer_type));
             keys.add(new Pair<>("shipping_cost", shipping_cost));
             keys.add(new Pair<>("item_name", item_name));
             keys.add(new Pair<>("issuer_id", issuer_id));
             keys.add(new Pair<>("stock_name", stock_name));
             return keys;
         }

     }//request



    public static class Response extends RDefault
    {
        public String amount,trx_id, balance;
        /**
         * This is the same type as ProductInquiryJson.Response.entry, but the property is named
         * data here rather than entry.
         */
        public ProductInquiryJson.Entry data;
    }//Response


}
