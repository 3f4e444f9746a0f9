/*
 * Renders payment-method rows for a list, picking one of two layouts from each item's type.
 * getView inflates a row only when no recycled view is offered, and it rebinds the row on every
 * call, so each bind method has to reset every view it may have changed for an earlier item. Group
 * and e-money types use the account layout, while debit and credit use the second layout.
 * getItemViewType and getViewTypeCount return the enum ordinal and the enum size, so the list
 * hands back a recycled row only for the same type. The public currency string is read at bind
 * time and shown as the formatted balance on matching rows.
 */
package com.norvefen.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.arema.apps.R;
import com.norvefen.topup.TopUpList;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ViewUtils;

public class AccountAdapter extends ArrayAdapter<AccountItem> {
    /**
     * Formatted through AmountFormatter on matching account rows; because it is read during
     * binding, a new value shows only after rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public String currency;

    public AccountAdapter(Context context) {
        // The layout passed to the super constructor is not used for rows, because getView is
        // overridden and inflates its own layouts.
        super(context, R.layout.d_account_item);
    }

    private View inflateAccountView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.d_account_item, parent, false);
    }

    private void bindAccountView(View convertView, AccountItem item) {
        // Clearing the drawable first removes any image left by a recycled row before the new
        // resource is applied.
        ViewUtils.setImageDrawable(convertView, R.id.imgAccountIcon, (Drawable) null);

        ViewUtils.setImageResource(convertView, R.id.imgAccountIcon, item.iconRes);
        ViewUtils.setText(convertView, R.id.txtTitle, item.title);
        ViewUtils.setText(convertView, R.id.txtSubTitle1, item.subtitle);

        // Only rows with a linked account whose display name contains the fixed substring,
        // ignoring case, get the balance label, amount and top-up button. Every other row hides
        // the amount and button, so a recycled balance row does not keep them.
        if (item.account != null && item.account.display_name.toLowerCase().contains("arema") ) {
            ViewUtils.setText(convertView, R.id.txtSubTitle1, "Saldo: ");
            ViewUtils.setTextOrHide(convertView, R.id.txtSubTitle2, AmountFormatter.format(currency));
            ViewUtils.setVisibility(convertView, R.id.btnIsiSaldo, View.VISIBLE);

            // The listener is replaced on every bind. It opens the top-up list only when the
            // adapter's context is an Activity, because ActivityHelper.openActivity takes an
            // Activity.
            convertView.findViewById(R.id.btnIsiSaldo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getContext() instanceof Activity) {
                        ActivityHelper.openActivity((Activity) getContext(), TopUpList.class);
                    }
                }
            });
        } else {
            ViewUtils.setVisibility(convertView, R.id.txtSubTitle2, View.GONE);
            ViewUtils.setVisibility(convertView, R.id.btnIsiSaldo, View.GONE);
        }
    }

    private View inflateGroupView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.d_account_item3, parent, false);
    }

    private void bindGroupView(View convertView, AccountItem item) {
        ViewUtils.setImageDrawable(convertView, R.id.imgAccountIcon, (Drawable) null);

        ViewUtils.setImageResource(convertView, R.id.imgAccountIcon, item.iconRes);
        ViewUtils.setTextOrHide(convertView, R.id.txtFirstTitle, item.title);
        // Both subtitles are hidden up front, so only the issuer-code branch below shows them
        // again.
        ViewUtils.setVisibility(convertView, R.id.txtSubTitle1, View.GONE);
        ViewUtils.setVisibility(convertView, R.id.txtSubTitle2, View.GONE);
        // A row without an icon (iconRes 0 or less) that has an issuer shows the issuer name as
        // its title when the name is non-empty. Otherwise it falls back to a label followed by the
        // raw issuer code.
        if (item.iconRes <= 0 && item.issuer != null) {
            if (!TextUtils.isEmpty(item.issuer.name)) {
                ViewUtils.setText(convertView, R.id.txtFirstTitle, item.issuer.name);
            } else {
                ViewUtils.setTextOrHide(convertView, R.id.txtSubTitle1, "Issuer code: ");
                ViewUtils.setTextOrHide(convertView, R.id.txtSubTitle2, item.issuer.issuer_code);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type's ordinal serves as the view-type id, so it always lies between 0 and
        // getViewTypeCount() - 1.
        return getItem(position).type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountItem item = getItem(position);
        AccountItem.AccountItemType type = item.type;
        // Inflation happens only for a fresh row. A recycled convertView already has the right
        // layout, because the list matches it by getItemViewType.
        if (convertView == null) {
            switch (type) {
                case Emoney:
                case WalletGroup:
                case BankTransferGroup:
                case MerchantPaymentGroup:
                case OtherPaymentGroup:
                    convertView = inflateAccountView(parent);
                    break;
                case Debit:
                case Credit:
                    convertView = inflateGroupView(parent);
                    break;
            }
        }

        // Binding runs for both fresh and recycled rows. A new enum constant missing from both
        // switches would leave convertView null here.
        switch (type) {
            case Emoney:
            case WalletGroup:
            case BankTransferGroup:
            case MerchantPaymentGroup:
            case OtherPaymentGroup:
                bindAccountView(convertView, item);
                break;
            case Debit:
            case Credit:
                bindGroupView(convertView, item);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of enum constants, seven, which is the full range of values
        // getItemViewType can return.
        return AccountItem.AccountItemType.all.length;
    }
}
