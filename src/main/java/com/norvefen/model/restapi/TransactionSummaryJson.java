/*
 * Models the monthly transaction summary: Request sends the token, month, year and transaction
 * type, and Response returns income and spending entries whose amounts are strings.
 * calculateTotalIncome and calculateTotalSpending parse those strings into BigDecimal and add
 * them, logging and skipping any entry that fails. The TTYPE and INTYPE constants hold transaction
 * type names.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import com.norvefen.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TransactionSummaryJson {
    public static final transient String API = "/transaction/summary";
    /**
     * QR CODE contains a space, so it must be compared as a whole string.
     */
    public static final transient String TTYPE_QRCODE = "QR CODE";
    public static final transient String TTYPE_PREPAID = "PREPAID";
    public static final transient String TTYPE_PRODUCT = "PRODUCT";
    public static final transient String TTYPE_BILL = "BILL";
    public static final transient String TTYPE_EAT = "EAT";
    public static final transient String TTYPE_TRANSPORT = "TRANSPORT";
    public static final transient String TTYPE_FRIEND = "FRIEND";
    public static final transient String INTYPE_BTRANSFER = "BALANCE_TRANSFER";

    public TransactionSummaryJson() {
    }

    public static class Request {
        public String access_token;
        public String month;
        public String year;
        public String transaction_type;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("month", this.month));
            params.add(new Pair("year", this.year));
            params.add(new Pair("transaction_type", this.transaction_type));
            return params;
        }
    }

    public static class Response {
        public TransactionSummaryJson.Income[] income;
        public TransactionSummaryJson.Spending[] spending;

        public Response() {
        }

        /**
         * Sums income[].amount exactly with BigDecimal, starting from 0. A null or empty income
         * array gives 0. For example, amounts 1500, abc and 250.50 give 1750.50: abc throws
         * NumberFormatException, which is logged and skipped.
         */
        public BigDecimal calculateTotalIncome() {
            BigDecimal total_amount = new BigDecimal(0);
            if (this.income != null) {
                TransactionSummaryJson.Income[] incomes = this.income;
                int i = incomes.length;

                for (int index = 0; index < i; ++index) {
                    TransactionSummaryJson.Income item = incomes[index];

                    // A null item or a null amount throws NullPointerException, which this catch
                    // also logs and skips, so one bad entry does not stop the sum.
                    try {
                        total_amount = total_amount.add(new BigDecimal(item.amount));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            return total_amount;
        }

        /**
         * Works like calculateTotalIncome but reads spending[].total_amount; for example, 100 and
         * 0.25 give 100.25, and a null array gives 0.
         */
        public BigDecimal calculateTotalSpending() {
            BigDecimal total_amount = new BigDecimal(0);
            if (this.spending != null) {
                TransactionSummaryJson.Spending[] spendings = this.spending;
                int i = spendings.length;

                for (int index = 0; index < i; ++index) {
                    TransactionSummaryJson.Spending item = spendings[index];

                    try {
                        total_amount = total_amount.add(new BigDecimal(item.total_amount));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            return total_amount;
        }
    }

    public static class Spending {
        public String transaction_type;
        /**
         * Read by calculateTotalSpending; it counts only if it parses as a decimal, such as 12.50.
         */
        public String total_amount;

        public Spending() {
        }
    }

    public static class Income {
        public String income_type;
        /**
         * Read by calculateTotalIncome under the same parsing rule as Spending.total_amount.
         */
        public String amount;

        public Income() {
        }
    }
}
