/*
 * Holds a transaction response shape: a status and a message, plus a nested Detail carrying a
 * transaction id, amount, merchant code and product code, all as strings.
 */
package com.norvefen.model.restapi;

public class RDefaultTrans {
    public String status;
    public RDefaultTrans.Detail detail;
    public String message;

    public static class Detail {
        public String trxid;
        public String amount;
        public String merchant_code;
        public String product_code;

        public Detail() {
        }
    }
}
