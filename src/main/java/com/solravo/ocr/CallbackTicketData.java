/*
 * Receiver for text recognized from a ticket photo; OcrActivity implements it.
 */
package com.solravo.ocr;

interface CallbackTicketData {
    void onSuccessTicket(String data);
}
