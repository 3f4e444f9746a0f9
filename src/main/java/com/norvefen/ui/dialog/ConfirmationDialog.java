/*
 * Builds a bottom sheet that lists confirmation items above an error text and a proceed button.
 * setItems must be called before the dialog is set up, because setupDialog walks the items once to
 * inflate one row per item; listener and data are read only on click. A Customer Info item is
 * split per line into key, separator and value columns, and filtered when a bpjs item came
 * earlier. Proceed passes the stored data and any entered PIN to the listener without closing the
 * sheet; the close button or hiding the sheet dismisses it.
 */
package com.norvefen.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ui.listitem.LITextInput;
import com.norvefen.ui.varela.TextViewVRR;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;

public class ConfirmationDialog extends BottomSheetDialogFragment
{
    private Collection<ConfirmationItem> items;

    private OnConfirmListener listener;

    private Object data;

    private TextView errorView;
    private LITextInput pinInput;

    public void setListener(OnConfirmListener listener)
    {
        this.listener = listener;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public void setItems(Collection<ConfirmationItem> items)
    {
        this.items = items;
    }

    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            if(newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {

        }
    };

    /**
     * Uses GONE so an empty line takes no space, though its row is still added to the layout.
     */
    public void hideDetails(TextView view_titile, TextView view_content_separator, TextView view_content)
    {
        view_titile.setVisibility(View.GONE);
        view_content_separator.setVisibility(View.GONE);
        view_content.setVisibility(View.GONE);
    }

    /**
     * Clears the key and separator columns so text without a colon fills only the value column;
     * null text shows as the word null.
     */
    public void fillDetails(TextView view_titile, TextView view_content_separator, TextView view_content, String text)
    {
        view_titile.setText("");
        view_content_separator.setText("");
        view_content.setText(String.valueOf(text));
    }

    public void fillKeyValue(TextView view_titile, TextView view_content_separator, TextView view_content, String text)
    {
        // Example: "NO: 123" splits into "NO" and " 123", shown as key, ": " and value; "TIME:
        // 10:30" splits into three pieces and only "TIME" and " 10" are shown. A line such as
        // "NO:" yields one piece, since split drops trailing empty strings, and falls back to
        // fillDetails with the whole line.
        String[] array = text.split(":");

        if(array.length >1) {

            if (array[0] != null) {
                // Html.fromHtml renders markup in each piece, so tags in the content are formatted
                // rather than shown as text.
                view_titile.setText(Html.fromHtml(array[0]));
            }

            view_content_separator.setText(": ");

            if (array[1] != null) {
                view_content.setText(Html.fromHtml(array[1]));
            }

        }
        else
        {
            fillDetails(view_titile, view_content_separator, view_content, text);
        }
    }

    public void addInfoRows(TextView titleView, TextView contentView, ConfirmationItem item, LinearLayout layout)
    {

        titleView.setText(item.title);
        // contentView holds the item's content view. It is hidden because the per-line rows
        // replace it.
        contentView.setVisibility(View.GONE);

        // With a single newline as delimiter, Scanner returns an empty token between two
        // consecutive newlines, which becomes a hidden row.
        Scanner s = new Scanner(item.content);
        s.useDelimiter("\n");

        while (s.hasNext())
        {
            View view = View.inflate(getContext(), R.layout.d_item_content, null);

            TextView keyView = (TextView) view.findViewById(R.id.value1);
            TextView separatorView = (TextView) view.findViewById(R.id.value2);
            TextView valueView = (TextView) view.findViewById(R.id.value3);

            String s_item = s.next();

            if (s_item.contains(":")) {
                fillKeyValue(keyView, separatorView, valueView, s_item);
            } else if (!s_item.isEmpty()) {
                fillDetails(keyView, separatorView, valueView, s_item);
            } else {
                hideDetails(keyView, separatorView, valueView);
            }

            layout.addView(view);
        }
        s.close();
    }

    public void addFilteredRows(TextView titleView, TextView contentView, ConfirmationItem item, LinearLayout layout)
    {
        // Both the title and the content block are hidden, so only the kept lines remain visible.
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        Scanner s = new Scanner(item.content);
        s.useDelimiter("\n");

        while (s.hasNext())
        {
            View view = View.inflate(getContext(), R.layout.d_item_content, null);

            TextView keyView = (TextView) view.findViewById(R.id.value1);
            TextView separatorView = (TextView) view.findViewById(R.id.value2);
            TextView valueView = (TextView) view.findViewById(R.id.value3);

            String s_item = s.next();

            // Only lines with a colon can show; a line containing any of the four markers below,
            // matched case-sensitively anywhere in the line, is hidden, as is every line without a
            // colon.
            if (s_item.contains(":")) {

                if(s_item.contains("JUMLAH TAGIHAN"))
                {
                    hideDetails(keyView, separatorView, valueView);
                }
                else
                if(s_item.contains("MESSAGE"))
                {
                    hideDetails(keyView, separatorView, valueView);
                }
                else
                if(s_item.contains("BIAYA"))
                {
                    hideDetails(keyView, separatorView, valueView);
                }
                else
                if(s_item.contains("DISKON"))
                {
                    hideDetails(keyView, separatorView, valueView);
                }
                else
                {
                    fillKeyValue(keyView, separatorView, valueView, s_item);
                }

            } else {
                hideDetails(keyView, separatorView, valueView);
            }

            layout.addView(view);
        }
        s.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null)
        {
            window.getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        final View root = View.inflate(getContext(), R.layout.d_dlg_transfer_confirmation, null);

        ViewUtils.setClickListener(root, R.id.btnClose, closeListener);

        LinearLayout layout = ConversionUtils.castOrNull(LinearLayout.class, root.findViewById(R.id.layoutContent));
        if(layout != null)
        {
            errorView = ConversionUtils.castOrNull(TextViewVRR.class, layout.findViewById(R.id.errorText));

            // Once set, the flag stays true for the rest of the loop, so only Customer Info items
            // after the bpjs item are filtered; one listed before it uses addInfoRows.
            Boolean isBPJS = false;

            for(ConfirmationItem item : items)
            {
                View confirmationItemView = null;

                // Input items only inflate the input layout; their title and content are not used.
                if(item.isInput)
                {
                    confirmationItemView = View.inflate(getContext(), R.layout.d_item_confirmation_input, null);
                }
                else
                {
                    confirmationItemView = View.inflate(getContext(), R.layout.d_item_confirmation, null);
                    TextView view_title = (TextView) confirmationItemView.findViewById(R.id.title);
                    TextView view_content = (TextView) confirmationItemView.findViewById(R.id.content);
                    LinearLayout layout_child = ConversionUtils.castOrNull(LinearLayout.class, confirmationItemView.findViewById(R.id.item_content));

                    // String.valueOf turns a null content into "null", so a missing content never
                    // sets the flag.
                    if(String.valueOf(item.content).equalsIgnoreCase("bpjs"))
                    {
                        isBPJS = true;
                    }

                    if(String.valueOf(item.title).equalsIgnoreCase("Customer Info"))
                    {
                        if(isBPJS) {
                            addFilteredRows(view_title, view_content, item, layout_child);
                        }
                        else
                        {
                            addInfoRows(view_title, view_content, item, layout_child);
                        }
                    }
                    else
                    {
                        view_title.setText(item.title);
                        view_content.setText(item.content);
                    }
                }

                // Inserting at the error text's current index keeps items in order above it: with
                // children [header, errorText], the first item goes to index 1, errorText moves to
                // 2, and the next item goes to 2. If errorText is absent, the index is -1 and
                // addView appends at the end.
                layout.addView(confirmationItemView, layout.indexOfChild(layout.findViewById(R.id.errorText)));
            }
        }

        // Atur interaksi tombol konfirmasi
        root.findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no listener the button does nothing; the dialog is not dismissed either
                // way, so dismissing is left to the caller.
                if(listener != null)
                {
                    // The PIN field is looked up at click time; if no matching view is found, the
                    // pin passed on stays null.
                    pinInput = ConversionUtils.castOrNull(LITextInput.class, root.findViewById(R.id.itemPinInput));

                    String pin = null;
                    if(pinInput != null)
                    {
                        pin = pinInput.getEditText().getText().toString();
                    }

                    listener.onConfirm(data, pin);
                }
            }
        });

        dialog.setContentView(root);

        // Reading the parent only works after setContentView, which places root inside the bottom
        // sheet container whose layout params carry the behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // The behavior gets the hide-to-dismiss callback and is expanded so the sheet opens fully
        // instead of at its peek height.
        if( behavior != null && behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(stateCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public interface OnConfirmListener
    {
        /**
         * data is the object given to setData, passed back as is; pin is null when no PIN field
         * was found.
         */
        public void onConfirm(Object data, String pin);
    }

    /**
     * Collects items in insertion order; the list is created on first use, so getItems never
     * returns null, and it returns the same live list that later add calls extend.
     */
    public static class ConfirmationBuilder
    {
        private Collection<ConfirmationItem> items;

        public void addInputItem()
        {
            if(items == null) items = new ArrayList<>();

            ConfirmationItem item = new ConfirmationItem();
            item.isInput = true;

            items.add(item);
        }

        public void addItem(String title, String content)
        {
            if(items == null) items = new ArrayList<>();

            ConfirmationItem item = new ConfirmationItem();
            item.title = title;
            item.content = content;

            items.add(item);
        }

        public Collection<ConfirmationItem> getItems()
        {
            if(items == null) items = new ArrayList<>();
            return items;
        }
    }

    private static class ConfirmationItem
    {
        public boolean isInput;
        public String title;
        public String content;
    }
}
