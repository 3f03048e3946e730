// Stand-in for the Google Pay API (play-services-wallet): Google Pay is not available here. It is never
// ready to pay and no payment comes back paid, unless a test's own call sets the answer
// (setReadyToPayForTest, setPaymentDataForTest).
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    static final String NOT_AVAILABLE = "Google Pay is not available";

    private static boolean readyToPayForTest;
    private static PaymentData paymentDataForTest;

    private final Context context;
    private final Wallet.WalletOptions options;

    PaymentsClient(Context context, Wallet.WalletOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Test hook: what isReadyToPay answers (false until set).
     */
    public static void setReadyToPayForTest(boolean ready) {
        readyToPayForTest = ready;
    }

    /**
     * Test hook: the payment data the next loadPaymentData call returns; null (the default) makes
     * it fail as not available. It is used once.
     */
    public static void setPaymentDataForTest(PaymentData paymentData) {
        paymentDataForTest = paymentData;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPayForTest);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        PaymentData answer = paymentDataForTest;
        paymentDataForTest = null;
        if (answer != null) {
            return Tasks.forResult(answer);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, NOT_AVAILABLE)));
    }
}
