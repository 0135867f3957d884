package com.razorpay;

/** Stand-in for Razorpay's PaymentResultWithDataListener. */
public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
