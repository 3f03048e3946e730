// Stand-in for the Google Pay API (play-services-wallet): a payment request.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class PaymentDataRequest {
    private TransactionInfo transactionInfo;
    private CardRequirements cardRequirements;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTransactionInfo(TransactionInfo info) {
            transactionInfo = info;
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            cardRequirements = requirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
