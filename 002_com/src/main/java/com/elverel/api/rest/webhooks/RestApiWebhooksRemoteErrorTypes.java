package com.elverel.api.rest.webhooks;

/**
 * Known validation codes from the remote webhooks service. Matching uses the code string from
 * toString(), not the constant name.
 */
public enum RestApiWebhooksRemoteErrorTypes {

  /**
   * A status change reason was given for an enabled webhook.
   */
  StatusChangeReasonForEnabledWebhook(
      "StatusChangeReasonForEnabledWebhook"),
  StatusChangeReasonWhenEnablingWebhook(
      "StatusChangeReasonWhenEnablingWebhook"),
  /**
   * The code string differs from the constant name, so the constant name will not match it. Look
   * up this entry only through toString() or contains().
   */
  AreWebhookEnabledFor(
      "AreWebooksEnabledFor"),

  /**
   * When an invalid event type is passed into the api.
   */
  InvalidEventType(
      "InvalidEventType"),

  /**
   * When an invalid endpoint is passed in (creating a webhook)
   */
  InvalidEndpoint(
      "InvalidEndpoint"),
  ;;

  private final String m_validationCode;
  RestApiWebhooksRemoteErrorTypes(final String validationCode) {
    m_validationCode = validationCode;
  }

  @Override
  public String toString() {
    return m_validationCode;
  }

  /**
   * Returns true if an enum contains an entry with a string value equal to the given string.
   */
  public static boolean contains(String test) {
    // Linear scan over all codes. A null or unknown string returns false, because equals(null) is
    // false.
    for (RestApiWebhooksRemoteErrorTypes c : RestApiWebhooksRemoteErrorTypes.values()) {
      if (c.toString().equals(test)) {
        return true;
      }
    }
    return false;
  }

}
