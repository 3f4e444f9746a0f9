/*
 * Models the QR info lookup: Request.createParams sends the token and merchant_code as two ordered
 * pairs. Response returns a QRInquiryJson.Data record, the same type the QR inquiry returns,
 * beside the inherited status and message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class QrInfoJson {
    public static final transient String API = "/transaction/qr/getinfo";


     public static class Request
     {
         public String access_token,merchant_code;
         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("merchant_code", merchant_code));
             return keys;
         }

     }//request

    public static class Response extends RDefault
    {
    	public QRInquiryJson.Data data;
    }//Response



}
