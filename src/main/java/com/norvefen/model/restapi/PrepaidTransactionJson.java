/*
 * Models the prepaid payment call, which takes the same six request fields in the same pair order
 * as PrepaidInquiryJson. Request.createParams builds the ordered name/value list. Response extends
 * RDefaultTrans instead of RDefault, and adds amount and balance strings plus a data record of
 * type PrepaidInquiryJson.Data.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /transaction/prepaid/pay
// 
@SuppressWarnings("unused")
public class PrepaidTransactionJson {
    public static final transient String API = "/transaction/prepaid/pay";


     public static class Request
     {
         public String access_token;
         public String merchant_code;
         public String product_code;
         public String pin;
         public String syntax;
         public String issuer_account_id;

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


    public static class Response extends RDefaultTrans
    {
        public String amount;
        public String balance;
        /**
         * This has the same type as the inquiry's data, so code that reads inquiry fields works on
         * this record unchanged.
         */
        public PrepaidInquiryJson.Data data;
    }//Response


}
