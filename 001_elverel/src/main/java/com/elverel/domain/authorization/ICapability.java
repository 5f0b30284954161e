/*
 * Exposes a capability's numeric id, its Cap value and its display order.
 */
package com.elverel.domain.authorization;

public interface ICapability {
  int getId();
  Cap getCap();
  Integer getDisplayOrder();
}
