/*
 * Models the QR payment call: Request.createParams sends nine fields, including trxid, discount
 * and fee, as ordered pairs. Response nests the result two levels deep. Response.data is a
 * QRPaymentJson.Data, which carries its own status and message and wraps a QRInquiryJson.Data, so
 * merchant details sit at response.data.data.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

//
// API /transaction/qr/payment
//
@SuppressWarnings("unused")
public class QRPaymentJson {
    public static final transient String API = "/transaction/qr/payment";


     public static class Request
     {
         public String access_token,merchant_code,amount,issuer_account_id,
         pin, trxid, message, discount, fee;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("merchant_code", merchant_code));
             keys.add(new Pair<String, String>("amount", amount));
             keys.add(new Pair<String, String>("issuer_account_id", issuer_account_id));
             keys.add(new Pair<String, String>("pin", pin));
             keys.add(new Pair<String, String>("trxid", trxid));
             keys.add(new Pair<String, String>("message", message));
             keys.add(new Pair<String, String>("discount", discount));
             keys.add(new Pair<String, String>("fee", fee));
             return keys;
         }

     }//request

    /**
     * This class extends RDefault, so a status and a message exist both here and on the outer
     * Response; they are separate fields and are read separately.
     */
    public static class Data extends RDefault
    {
       public QRInquiryJson.Data data;
       public String respcode,reffid, requestid, amount;
    }//item

    public static class Response extends RDefault
    {
       public Data data;
    }//Response


}//QRPaymentJson
