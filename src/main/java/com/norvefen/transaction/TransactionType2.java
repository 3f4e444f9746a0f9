/*
 * Resolves a transaction string or parsed TransactionSyntax to one of the enum constants by
 * matching the syntax's type against each constant's code, ignoring case. Anything missing, empty
 * or unmatched yields None, so callers never receive null.
 */
package com.norvefen.transaction;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvefen.model.formgen.TransactionSyntax;

public enum TransactionType2 {
	None("", ""),
	PLN("PLN", "pln"),
	Operator("OPERATOR", "operator"),
	Internet("INTERNET", "internet"),
	PayTV("PAY TV", "paytv"),
	Installment("INSTALLMENT", "installment");

	public static final TransactionType2[] ALL = values();

	public final String label, code;

	private TransactionType2(String label, String code) {
		this.label = label;
		this.code = code;
	}

	@NonNull
	public static final TransactionType2 fromSyntax(@NonNull TransactionSyntax syntax) {
		// A null or empty type returns None without scanning the constants.
		if (!TextUtils.isEmpty(syntax.type)){
			// Scans in declaration order and returns the first constant whose code matches,
			// ignoring case. For example, "PayTV" matches the code "paytv".
			for (TransactionType2 type : ALL) {
				if (type.code.equalsIgnoreCase(syntax.type)) {
					return type;
				}
			}
			return None;
		}else{
			return None;
		}
	}

	@NonNull
	public static final TransactionType2 fromString(@NonNull String transactionString) {
		TransactionSyntax syntax = TransactionSyntax.createFrom(transactionString);
		// A null result from createFrom yields None.
		return (syntax != null ? fromSyntax(syntax) : None);
	}
}
