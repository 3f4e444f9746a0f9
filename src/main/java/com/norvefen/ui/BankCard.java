/*
 * CardView that shows one bank account. It inflates a fixed layout into itself and fills in the
 * bank name, account number, owner and logo. These values come only from XML attributes, which the
 * two attribute-taking constructors read after inflation, because binding writes into the inflated
 * views. The context-only constructor inflates the layout but binds nothing.
 */
package com.norvefen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ViewUtils;

public class BankCard extends CardView {

    private View contentView;

    private void inflateContent() {
        // With attachToRoot true, inflate returns the root, so contentView is this card and id
        // lookups search its inflated children.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.d_extra_task_layout_bank, this, true);
    }

    private void bindContent(Drawable logo, String name, String account, String owner) {
        ViewUtils.setText(contentView, R.id.textName, name);
        ViewUtils.setText(contentView, R.id.textNoRek, account);
        ViewUtils.setText(contentView, R.id.textOwner, owner);
        ViewUtils.setImageDrawable(contentView, R.id.imgBankLogo, logo);
    }

    private void setParamFromAttr(AttributeSet attrs) {
        // Missing attributes come back as null strings or a null drawable and are passed to
        // bindContent unchanged.
        TypedArray bc = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.BankCard);

        String name = bc.getString(R.styleable.BankCard_bankCardName);
        Drawable logo = bc.getDrawable(R.styleable.BankCard_bankCardLogo);
        String account = bc.getString(R.styleable.BankCard_bankCardAccount);
        String owner = bc.getString(R.styleable.BankCard_bankCardOwner);

        // Styled attr must be recycled
        bc.recycle();
        // The values were copied out before recycle, so binding after it still has them.
        bindContent(logo, name, account, owner);
    }

    public BankCard(Context context) {
        super(context);
        inflateContent();
    }

    public BankCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent();
        setParamFromAttr(attrs);
    }

    public BankCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent();
        setParamFromAttr(attrs);
    }
}
