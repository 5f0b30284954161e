/*
 * Checked exception for client-side failures, carrying only a message.
 */
package com.elverel.allegro.api.v2.client;

public class AllegroClientException extends Exception {

    public AllegroClientException(String msg) {
        super(msg);
    }
}
