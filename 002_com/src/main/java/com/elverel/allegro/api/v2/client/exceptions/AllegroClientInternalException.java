/*
 * Gives callers a separate AllegroClientException type to catch; it holds only the message it is
 * built with.
 */
package com.elverel.allegro.api.v2.client.exceptions;

import com.elverel.allegro.api.v2.client.AllegroClientException;

public class AllegroClientInternalException extends AllegroClientException {

    public AllegroClientInternalException(String msg) {
        super(msg);
    }
}
