/*
 * Stand-in for the UPI payment library dev.shreyaspatil.easyupipayment, which no registry here
 * serves. It is a billing stand-in with only the members that the app calls: startPayment starts
 * the upi://pay intent built from the builder's values when an installed app handles it, and
 * throws when none does. It never reports a payment itself; only a test's own call of the
 * PaymentStatusListener plays the UPI app's answer.
 */
package dev.shreyaspatil.easyupipayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;

public class EasyUpiPayment {

    private final Activity activity;
    private final Uri uri;
    private PaymentStatusListener listener;

    private EasyUpiPayment(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    /** The UPI app's answer would go to this listener; the stand-in gives none. */
    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void startPayment() {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IllegalStateException("No UPI app is installed");
        }
        activity.startActivity(intent);
    }

    public static class Builder {

        private final Activity activity;
        private final Uri.Builder uri = new Uri.Builder().scheme("upi").authority("pay");

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** PaymentApp.ALL: any installed UPI app may take the intent. */
        public Builder with(PaymentApp app) {
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            return parameter("pa", vpa);
        }

        public Builder setPayeeName(String name) {
            return parameter("pn", name);
        }

        public Builder setPayeeMerchantCode(String code) {
            return parameter("mc", code);
        }

        public Builder setTransactionId(String id) {
            return parameter("tid", id);
        }

        public Builder setTransactionRefId(String id) {
            return parameter("tr", id);
        }

        public Builder setDescription(String description) {
            return parameter("tn", description);
        }

        public Builder setAmount(String amount) {
            return parameter("am", amount);
        }

        public EasyUpiPayment build() {
            return new EasyUpiPayment(activity, uri.appendQueryParameter("cu", "INR").build());
        }

        private Builder parameter(String name, String value) {
            uri.appendQueryParameter(name, value);
            return this;
        }
    }
}
