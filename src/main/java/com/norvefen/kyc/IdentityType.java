/*
 * Card types offered in the selector. toString returns the label that goes into the identity_card
 * field.
 */
package com.norvefen.kyc;

public enum IdentityType {
    KTP("KTP"), SIM("SIM"), PASSPORT("PASSPORT");

    private final String label;
    IdentityType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
