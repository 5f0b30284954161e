/*
 * A separate AllegroClientException type for this case, carrying only the message passed to its
 * constructor.
 */
package com.elverel.allegro.api.v2.client.exceptions;

import com.elverel.allegro.api.v2.client.AllegroClientException;

public class AllegroEmptyLeaseCollectionException extends AllegroClientException {

    public AllegroEmptyLeaseCollectionException(String msg) {
        super(msg);
    }
}
