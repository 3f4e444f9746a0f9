/*
 * Describes one row of the payment-method list: its type, display texts, icon, and the optional
 * issuer and saved account behind it. Static factories build each kind of row. Group rows carry
 * fixed texts and icons and have no issuer or account. E-money, debit and credit rows take their
 * label and logo from the issuer, and an e-money row uses the saved account instead when one is
 * given. The type decides both which layout the adapter uses and how the selection screens react
 * to a tap.
 */
package com.norvefen.account;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arema.apps.R;
import com.norvefen.account.external.IssuerMapper;
import com.norvefen.model.restapi.AccountsGetAllJson;
import com.norvefen.model.restapi.IssuersGetJson;

public class AccountItem {
    @NonNull
    public final AccountItemType type;
    @Nullable
    public final IssuersGetJson.Item issuer;
    @Nullable
    public AccountsGetAllJson.Item account;
    public final String subtitle;
    public final String title;
    @DrawableRes
    public int iconRes;

    public AccountItem(@NonNull AccountItemType type, String title, String subtitle,
                       @Nullable AccountsGetAllJson.Item account,
                       @Nullable IssuersGetJson.Item issuer,
                       @DrawableRes int iconRes) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.issuer = issuer;
        this.account = account;
        this.iconRes = iconRes;
    }

    @NonNull
    public static AccountItem walletGroup() {
        return new AccountItem(AccountItemType.WalletGroup, "Dompet Saya", "Kartu Kredit, Kartu Debit, E-Money",
                null, null, R.drawable.ic_wallet);
    }

    @NonNull
    public static AccountItem emoneyItem(@Nullable AccountsGetAllJson.Item account, @NonNull IssuersGetJson.Item issuer) {
        return new AccountItem(AccountItemType.Emoney,
                account != null ? account.display_name : issuer.name,
                account != null ? account.emoney_id_number : issuer.description,
                account,
                issuer,
                account != null ? account.__localImageResIdOld : IssuerMapper.getLogoResFor(issuer)
        );
    }

    @NonNull
    public static AccountItem bankTransferGroup() {
        return new AccountItem(AccountItemType.BankTransferGroup, "Transfer Bank", "BCA, BNI, BRI, CIMB Niaga, Mandiri",
                null, null, R.drawable.ic_bank_transfer);
    }

    @NonNull
    public static AccountItem debitItem(@Nullable AccountsGetAllJson.Item item, @NonNull IssuersGetJson.Item issuer) {
        return new AccountItem(AccountItemType.Debit,
                IssuerMapper.getLabelFor(issuer),
                null,
                item, issuer,
                IssuerMapper.getLogoResFor(issuer));
    }

    @NonNull
    public static AccountItem merchantPaymentGroup() {
        return new AccountItem(AccountItemType.MerchantPaymentGroup, "Pembayaran di Toko", "Indomaret, Seven Eleven, PayAccess Network",
                null, null, R.drawable.ic_merchant_payment);
    }

    @NonNull
    public static AccountItem creditItem(@Nullable AccountsGetAllJson.Item item, @NonNull IssuersGetJson.Item issuer) {
        return new AccountItem(AccountItemType.Credit,
                IssuerMapper.getLabelFor(issuer),
                null,
                item, issuer,
                IssuerMapper.getLogoResFor(issuer));
    }

    @NonNull
    public static AccountItem otherPaymentGroup() {
        return new AccountItem(AccountItemType.OtherPaymentGroup, "Pembayaran Lainnya", "CIMB Niaga, BCA KlikPay, Mandiri Clickpay",
                null, null, R.drawable.ic_other_payment);
    }

    public enum AccountItemType {
        Emoney,
        Debit,
        Credit,
        WalletGroup,
        BankTransferGroup,
        MerchantPaymentGroup,
        OtherPaymentGroup;
        /**
         * Cached result of values(), so the adapter's view-type count always equals the number of
         * constants. A new constant also needs a branch in AccountAdapter.getView.
         */
        public static final AccountItemType[] all = values();
    }
}
