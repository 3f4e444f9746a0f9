/*
 * Models the product detail call and the Product record it returns: Request.createParams pairs
 * access_token and item_code, and Response wraps one Product. Product keeps numbers such as
 * discount and stock counts as strings. Its helpers parse them with Integer.parseInt, log any
 * parse failure through Logger, and fall back to a default instead of throwing. The list and
 * wishlist models reuse Product.
 */
package com.norvefen.model.restapi;

import android.text.TextUtils;
import android.util.Pair;

import com.norvefen.util.Logger;

import java.util.ArrayList;

/**
 * Product detail.
 */
@SuppressWarnings("unused")
public class ProductGetJson {
    public static final transient String API = "/product/getItem";


     public static class Request
     {
         public String access_token, item_code;
         public ArrayList<Pair<String,String>> createParams()
         {
             ArrayList<Pair<String,String>> keys = new ArrayList<Pair<String,String>>();
             keys.add(new Pair<String, String>("access_token", access_token));
             keys.add(new Pair<String, String>("item_code", item_code));
             return keys;
         }
     }//request

     public static class Product
     {
        public String issuer_code, issuer_name, group_category, merchant_name, product_code,
        		product_name, price, discount, item_name, description, store_code, type, quota,
                final_price, store_name, item_code, merchant_code, main_category, tag;
        public String [] image;
        public Stock [] stock;



		/**
		 * Returns true only when discount parses to an integer above zero. For example, "15" gives
		 * true, while "0", null, empty, "-5" or "2.5" (which throws and is logged) give false.
		 */
		public boolean isDiscount() {
			boolean hasDiscount = false;
			if (!TextUtils.isEmpty(this.discount)) {
				try {
					int disc = Integer.parseInt(this.discount);
					if (disc > 0) hasDiscount = true;
				}
				catch (Exception err) {
					Logger.logException(err);
				}
			}
			return hasDiscount;
		}

         /**
          * Returns null when stock is null or empty, and otherwise the non-empty names in stock
          * order. If every entry has an empty name, the result is an empty array rather than null.
          */
         public String[] getStockNames() {
             String[] stock_names = null;
             if (stock != null && stock.length > 0) {
                 ArrayList<String> names = new ArrayList<>(3);
                 for (Stock stock : stock) {
                     String name = stock.name;
                     if (!TextUtils.isEmpty(name))
                         names.add(name);
                 }
                 stock_names = names.toArray(new String[names.size()]);
             }
             return stock_names;
         }

         public static class Stock {
             public String count, name;

             /**
              * Parses count and returns 0 when it is null, empty or not an integer, so a bad entry
              * adds nothing to totals.
              */
             public int getCount() {
                 int count = 0;
                 if (!TextUtils.isEmpty(this.count)) {
                     try {
                         count = Integer.parseInt(this.count);
                     }
                     catch (Exception err) {
                         Logger.logException(err);
                     }
                 }
                 return count;
             }
         }

        /**
         * Sums Stock.getCount over all entries; for example, counts "2", "x" and "5" give 7, and a
         * null or empty stock array gives 0.
         */
        public int getTotalStock() {
            int count = 0;
            if (stock != null && stock.length > 0 ) {
                for (Stock stock : stock) {
                    count += stock.getCount();
                }
            }
            return count;
        }
     }//item

    public static class Response extends RDefault
    {
        public Product data;
    }//Response


}
