/*
 * Models the prepaid inquiry call: Request.createParams sends six fields as ordered name/value
 * pairs, and Response wraps one Data record of string fields beside the inherited status and
 * message. Data is also the payload of PrepaidTransactionJson.Response, so adding or renaming a
 * field here changes both calls.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /transaction/prepaid/inquiry
// 
@SuppressWarnings({"unused", "WeakerAccess"})
public class PrepaidInquiryJson {
    public static final transient String API = "/transaction/prepaid/inquiry";


     public static class Request
     {
         public String access_token;
         public String merchant_code;
         public String product_code;
         public String pin;
         public String syntax;
         public String issuer_account_id;

         /**
          * The pair order differs from the field declaration order, with issuer_account_id placed
          * second, and PrepaidTransactionJson.Request uses this same order.
          */
         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
             keys.add(new Pair<String, String>("merchant_code", merchant_code));
             keys.add(new Pair<String, String>("product_code", product_code));
             keys.add(new Pair<String, String>("pin", pin));
             keys.add(new Pair<String, String>("syntax", syntax));
             return keys;
         }

     }//request

     public static class Data
     {
        public String refno, digital_item_name, merchant_name,
                digital_item_id, merchant_code, status, fee_type, date_time,
                traceno, total_amount, pcode, pre_amount, amount, fee, discount;
     }//data

    public static class Response extends RDefault
    {
        public Data data;
    }//Response


}
