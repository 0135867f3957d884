package com.razorpay;

import org.json.JSONObject;

/** Stand-in for Razorpay's PaymentData: reads Checkout's result keys from its JSON data. */
public final class PaymentData {
    private final JSONObject data;

    public PaymentData(JSONObject data) {
        this.data = data;
    }

    public String getPaymentId() {
        return data.optString("razorpay_payment_id", null);
    }

    public String getOrderId() {
        return data.optString("razorpay_order_id", null);
    }

    public String getSignature() {
        return data.optString("razorpay_signature", null);
    }

    public String getUserEmail() {
        return data.optString("email", null);
    }

    public JSONObject getData() {
        return data;
    }
}
