/*
 * Sits at the top of the form element tree: it wraps each page of the model in a PageElement and
 * forwards render and setData to them. Kind 0 renders every page in order into the container, kind
 * 1 renders only the first page, and other kinds render nothing. resolveCodes stores the model's
 * merchant and product code values, resolved from references against the registry it is given, so
 * its result depends on what setData has put there.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.norvefen.formgen.FormTemplateResolver;
import com.norvefen.model.formgen.FGFormJson;
import com.norvefen.model.formgen.FGPageJson;

import java.util.ArrayList;

public class FormView extends FormItem {
    public final FGFormJson form;
    public final ArrayList<PageElement> pageElements;

    public FormView(@NonNull Activity activity, @NonNull FGFormJson form) {
        this.form = form;
        this.pageElements = new ArrayList<>();
        for (FGPageJson page : form.pages) {
            pageElements.add(new PageElement(activity, page));
        }
        // From here on the pages live only in pageElements, and form.pages is null. A null pages
        // array would already have failed in the loop above.
        form.pages = null;
    }

    public String firstPageTitle() {
        if (pageElements.size() > 0) {
            FGPageJson page = pageElements.get(0).page;
            if (page != null) {
                return page.title;
            }
        }
        return null;
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        switch (kind) {
            case 0:
                for (PageElement pageElement : pageElements) {
                    pageElement.render(container, onClickListener, kind, data);
                }
                break;
            case 1:
                // Needs at least one page, because get(0) throws on an empty list.
                pageElements.get(0).render(container, onClickListener, kind, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(@NonNull FormRegistry formRegistry) {
        for (PageElement pageElement : pageElements) {
            pageElement.setData(formRegistry);
        }
    }

    public void resolveCodes(@NonNull FormRegistry formRegistry) {
        form.__merchant_code_value =
                FormTemplateResolver.resolveReference(form.merchant_code, formRegistry);
        form.__product_code_value =
                FormTemplateResolver.resolveReference(form.product_code, formRegistry);
    }
}
