// Stand-in for the Braintree Android SDK (Google Pay): the price of a Google Pay request.
package com.braintreepayments.api;

import com.google.android.gms.wallet.TransactionInfo;

public class GooglePayRequest {
    private TransactionInfo transactionInfo;
    private boolean billingAddressRequired;

    public void setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public void setBillingAddressRequired(boolean required) {
        this.billingAddressRequired = required;
    }

    public boolean isBillingAddressRequired() {
        return billingAddressRequired;
    }
}
