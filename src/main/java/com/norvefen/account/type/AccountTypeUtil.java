/*
 * Classifies accounts into numeric type codes taken from their type text, stores the code on each
 * account, and filters arrays by the stored code. assignTypes must run before filterByType,
 * because filterByType only compares the stored __type and never classifies.
 */
package com.norvefen.account.type;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arema.apps.R;
import com.norvefen.model.restapi.AccountsGetAllJson;

import java.util.ArrayList;
import java.util.Locale;

public class AccountTypeUtil {

    // 2: debit, 3: credit, 1: any other non-card type, 0: card or no type
    public static int classifyType(AccountsGetAllJson.Item account) {
        int r = 0;
        // A null account or an empty type gives 0.
        if(account==null || TextUtils.isEmpty(account.type))
            return r;
        String type = account.type;
        // Debit is tested before credit, so "Credit Debit" gives 2. Likewise "Debit Card" gives 2,
        // "Virtual Card" gives 0 and "Savings" gives 1. The comparison is case-insensitive, using
        // English-locale lowercasing.
        if(type.toLowerCase(Locale.ENGLISH).contains("debit")) {
            r = 2;
        }
        else {
            if (type.toLowerCase(Locale.ENGLISH).contains("credit")) {
                r = 3;
            } else {
                if (!type.toLowerCase(Locale.ENGLISH).contains("card"))
                    r = 1;
            }
        }
        return r;
    }

    public static @NonNull
    ArrayList<AccountsGetAllJson.Item> filterByType(int type, @Nullable AccountsGetAllJson.Item[] items) {
        ArrayList<AccountsGetAllJson.Item> out = new ArrayList<>();
        // A null array yields an empty list rather than null.
        if(items!=null)
            for (AccountsGetAllJson.Item i : items) {
                if (i.__type == type)
                    out.add(i);
            }
        return out;
    }

    public static void assignTypes(AccountsGetAllJson.Item[] accounts) {
        for(AccountsGetAllJson.Item account : accounts) {
            account.__type = classifyType(account);
            // Only type-1 accounts whose lowercased display name contains "arema" get the bundled
            // logo and fallback image ids. All other accounts keep their image fields as they
            // were.
            if(account.__type == 1) {
                if(!TextUtils.isEmpty(account.display_name) && account.display_name.toLowerCase().contains("arema")) {
                    account.__localImageResId = R.drawable.ic_logo1;
                    account.__localImageResIdOld = R.drawable.ic_default_account;
                }
            }
        }
    }
}
