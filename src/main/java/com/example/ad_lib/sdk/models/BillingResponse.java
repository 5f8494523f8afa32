/*
 * Holds an immutable billing outcome: an ErrorType, a response code and a debug message. The
 * second constructor copies the code and message from a Play Billing BillingResult, and toString
 * joins all three fields.
 */
package com.example.ad_lib.sdk.models;

import decoder.StringDecoder;

import com.android.billingclient.api.BillingResult;
import com.example.ad_lib.sdk.enums.ErrorType;

public class BillingResponse {

    private final ErrorType errorType;
    private final String debugMessage;
    private final int responseCode;

    public BillingResponse(ErrorType errorType, String debugMessage, int responseCode) {
        this.errorType = errorType;
        this.debugMessage = debugMessage;
        this.responseCode = responseCode;
    }

    /**
     * The BillingResult must be non-null, since both of its getters are called before delegating.
     */
    public BillingResponse(ErrorType errorType, BillingResult billingResult) {
        this(errorType, billingResult.getDebugMessage(), billingResult.getResponseCode());
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        // The output order is error type, response code, then debug message, each preceded by a
        // decoded string.
        return StringDecoder.decode("", "")
                + errorType
                + StringDecoder.decode("", "")
                + responseCode
                + StringDecoder.decode("", "")
                + debugMessage;
    }
}
