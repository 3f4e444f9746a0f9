/*
 * Models the QR payment inquiry: Request.createParams sends the token, merchant_code, amount,
 * message and issuer_account_id as five ordered pairs, and Response wraps one Data record of
 * string fields. Data is also the payload of QrInfoJson.Response and the inner record of
 * QRPaymentJson.Data, so changes here reach all three calls.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

// 
// API /transaction/qr/inquire
// 
@SuppressWarnings("WeakerAccess")
public class QRInquiryJson {
    public static final transient String API = "/transaction/qr/inquire";


     public static class Request
     {
         public String access_token, merchant_code, amount, message,issuer_account_id;

         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<>();
             keys.add(new Pair<>("access_token", access_token));
             keys.add(new Pair<>("merchant_code", merchant_code));
             keys.add(new Pair<>("amount", amount));
             keys.add(new Pair<>("message", message));
             keys.add(new Pair<>("issuer_account_id", issuer_account_id));
             return keys;
         }

     }//request


    public static class Data
    {
        /**
         * All values, amounts and fees included, are strings.
         */
        public String mdr,id,name,alamat,zipcode,email,phone,
    	reffid,trxid,total_amount,amount,fee, discount, jenis_usaha,bank,rekening, id_merchant, status, withdraw, balance, date, time,id_bank;
    }//item

    public static class Response extends RDefault
    {
        public Data data;
    }//Response


}
