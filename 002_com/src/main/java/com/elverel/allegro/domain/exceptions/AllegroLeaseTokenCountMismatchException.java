/*
 * Builds its message from the lease's toString plus the new count, for example "..., new token
 * count: 5".
 */
package com.elverel.allegro.domain.exceptions;

import com.elverel.allegro.domain.model.LeaseItem;

public class AllegroLeaseTokenCountMismatchException extends AllegroRedisException {
  public AllegroLeaseTokenCountMismatchException(LeaseItem lease, int newTokenCount) {
    super(String.format("%s, new token count: %d", lease.toString(), newTokenCount));
  }
}
