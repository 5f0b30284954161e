package com.elverel.domain.usernotifications.interfaces.service;

/** Identifies the channels notifications can go to. */
public enum Channel {
  /**
   * Each constant is a channel that can be passed to getRecipients in the settings service.
   */
  EMAIL,
  HISTORY,
  SLACK
}
