/*
 * Declares one callback that receives a failure reason and the QR value.
 */
package com.solravo.publifon3.interfaces;

public interface QRScan {
    void onQRScanFailed(String failReason, String qrValue);
}
