package com.fenredor.data.client.whalesdk.impl.media;

/**
 * A purchase event for the media SDKs: what was bought, how many, through which payment channel,
 * in which currency, the amount, and whether it succeeded.
 */
public class MediaPurchaseInfo {

    final String contentType;

    final String contentName;

    final String contentId;

    final int contentNumber;

    final String paymentChannel;

    final String currency;

    final int amount;

    final boolean success;

    public MediaPurchaseInfo(String contentType, String contentName, String contentId, int contentNumber,
                             String paymentChannel, String currency, int amount, boolean success) {
        this.contentType = contentType;
        this.contentName = contentName;
        this.contentId = contentId;
        this.contentNumber = contentNumber;
        this.paymentChannel = paymentChannel;
        this.currency = currency;
        this.amount = amount;
        this.success = success;
    }
}
