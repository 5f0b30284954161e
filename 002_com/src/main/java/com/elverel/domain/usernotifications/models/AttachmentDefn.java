package com.elverel.domain.usernotifications.models;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class AttachmentDefn {

  /**
   * The asset id of the attachment.
   */
  abstract String getAssetId();

  /*
   The mime type associated with the attachment
   */
  abstract String getMimeType();

  /*
   The name of the attachment
   */
  abstract String getName();

  /**
   * Used only when the builder never calls withPersisted; of() always takes an explicit value.
   */
  @Value.Default
  public boolean isPersisted() {
    return false;
  }
}
