/*
 * Builds fixed, in-memory lists for the top-up screens: offline payment options, bank and retail
 * help guides, retail stores, wallet banners and note purpose labels. Every static method creates
 * a new ArrayList on each call, and no state is shared between the methods. The two help-guide
 * methods take a Context only to resolve string resources, while every other value is hard-coded.
 */
package com.norvefen.topup;

import android.content.Context;

import com.arema.apps.R;
import com.norvefen.balance.WalletBanner;
import com.norvefen.topup.finnet.FinnetMethod;
import com.norvefen.topup.finnet.FinnetOption;
import com.norvefen.topup.finnet.help.HelpGroup;
import com.norvefen.topup.finnet.help.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentDataProvider {
    /**
     * Each option pairs an icon, a label and the FinnetMethod carried with it, and the options
     * appear in the order they are added.
     */
    public static List<FinnetOption> getOfflinePaymentMethods(){
        List<FinnetOption> payments = new ArrayList<>();
        payments.add(new FinnetOption(R.drawable.ic_bank_transfer, "Bank", FinnetMethod.BANK_TRANSFER));
        payments.add(new FinnetOption(R.drawable.ic_merchant_payment, "Gerai", FinnetMethod.BNI));
        payments.add(new FinnetOption(R.drawable.ic_merchant_payment, "Plasa Telkom", FinnetMethod.FINPAY));

        return payments;
    }

    public static List<HelpGroup> getBankHelpGuides(Context context){
        List<HelpGroup> groups = new ArrayList<>();

        // Only one helpItems list is built, and that same instance is passed to every group below,
        // so each group is given identical entries.
        List<HelpItem> helpItems = new ArrayList<>();
        helpItems.add(new HelpItem("ATM Mandiri", context.getString(R.string.atm_mandiri_wording)));
        helpItems.add(new HelpItem("Internet Banking Mandiri", context.getString(R.string.atm_mandiri_wording)));
        helpItems.add(new HelpItem ("Mobile Banking Mandiri", context.getString(R.string.atm_mandiri_wording)));

        // Each group takes a logo drawable, a display name and the shared item list.
        groups.add (new HelpGroup (R.drawable.logo_mandiri, "Bank Mandiri", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_bca, "Bank BCA", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_bni, "Bank BNI", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_bri, "Bank BRI", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_bni, "Bank Danamon", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_mandiri, "Bank Maybank", helpItems));
        groups.add (new HelpGroup (R.drawable.logo_mandiri, "Bank OCBC NSP", helpItems));

        return groups;
    }

    /**
     * Returns the concrete ArrayList type that RetailStoreAdapter.addItems accepts. Each store has
     * an icon, a display title and a second name, which can differ from the title: "Alfamart /
     * Alfamidi / Lawson" is paired with "Alfamart".
     */
    public static ArrayList<RetailStore> getRetailStores(){
        ArrayList<RetailStore> stores = new ArrayList<>();
        stores.add(new RetailStore(R.drawable.alfamart, "Alfamart / Alfamidi / Lawson", "Alfamart"));
        stores.add(new RetailStore(R.drawable.pos, "Kantor Pos", "Kantor Pos"));
        stores.add(new RetailStore(R.drawable.pegadaian, "Pegadaian", "Pegadaian"));
        stores.add(new RetailStore(R.drawable.circle_k, "Circle K", "Circle K"));

        return stores;
    }

    public static List<HelpGroup> getRetailHelpGuides(Context context){
        List<HelpGroup> groups = new ArrayList<>();

        // As in getBankHelpGuides, one item list is shared by both groups.
        List<HelpItem> helpItems = new ArrayList<>();
        helpItems.add(new HelpItem("Indomaret Cara 1", context.getString(R.string.atm_mandiri_wording)));
        helpItems.add(new HelpItem("Indomaret Cara 2", context.getString(R.string.atm_mandiri_wording)));

        groups.add(new HelpGroup (R.drawable.logo_mandiri, "Indomaret", helpItems));
        groups.add(new HelpGroup (R.drawable.logo_bca, "Alfamart", helpItems));

        return groups;
    }

    public static ArrayList<WalletBanner> getWalletBanners (){
        ArrayList<WalletBanner> items = new ArrayList<>();
        // The brand word is capitalised at run time: substring(0, 1).toUpperCase() gives "N" and
        // substring(1) gives "orthwind", so the caption reads "Northwind".
        items.add(new WalletBanner(R.drawable.wallet_3, "Ini adalah dompet digital " + "northwind".substring(0, 1).toUpperCase() + "northwind".substring(1) + " Access. Akses pembayaran mudah tanpa uang tunai. Beli tiket, beli merchandise, beli pulsa, semua bisa!", R.drawable.wallet_phone));
        items.add(new WalletBanner(R.drawable.wallet_2, "Cara seru belanja di mitra usaha pintar " + "northwind".substring(0, 1).toUpperCase() + "northwind".substring(1) + ". Tinggal scan, pembayaran tuntas!", R.drawable.wallet_qr));
        // Each banner takes a drawable, a caption and a second drawable, in that order.
        items.add(new WalletBanner(R.drawable.wallet_1, "Top Up PayAccess Credit sekarang juga untuk segala transaksi mu!", R.drawable.wallet_card));

        return items;
    }

    /**
     * Returns three fixed purpose labels in the order they are added.
     */
    public static List<String> getNoteOptions (){
        List<String> purposes = new ArrayList<>();

        purposes.add("Usaha");
        purposes.add("Non Usaha : Pendidikan");
        purposes.add("Non Usaha : Lainnya");

        return purposes;
    }
}
