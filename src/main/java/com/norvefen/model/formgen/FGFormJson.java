/*
 * Root of a form definition: its pages plus merchant and product codes. The double-underscore
 * fields are transient, so Gson leaves them out.
 */
package com.norvefen.model.formgen;

public class FGFormJson extends FGWidgetBaseJson {
    public FGPageJson[] pages;
    public String merchant_code;
    public String product_code;

    public transient String __merchant_code_value;
    public transient String __product_code_value;
}
