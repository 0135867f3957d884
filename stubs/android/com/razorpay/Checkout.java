package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay's Checkout. It takes no payment: open answers the activity (a
 * PaymentResultWithDataListener) with onPaymentError, posted to the main looper.
 */
public class Checkout {
    public static void preload(Context context) {
    }

    public static void clearUserData(Context context) {
    }

    public void open(final Activity activity, JSONObject options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity instanceof PaymentResultWithDataListener) {
                // 0: Razorpay's PAYMENT_CANCELED
                ((PaymentResultWithDataListener) activity).onPaymentError(0, "Payment cancelled", new PaymentData(new JSONObject()));
            }
        });
    }
}
