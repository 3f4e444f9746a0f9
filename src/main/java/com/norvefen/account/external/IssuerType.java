/*
 * The four issuers that IssuerMapper can recognise and give logos.
 */
package com.norvefen.account.external;

public enum IssuerType {
    CimbNiaga,
    CimbClicks,
    BcaKlikPay,
    MandiriClickpay,
}
