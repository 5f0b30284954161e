/*
 * Holds the message-bus topic that every extract notification generator returns from getTopic, and
 * the scaling group names for the extract notification events.
 */
package com.elverel.domain.extracts.usernotifications;

public class ExtractUserNotificationsNames {
  // base topic
  public static final String TOPIC = "extract-user-notifications-events";

  // scaling group names
  public static final String SCALING_GROUP_EXTRACT_CREATION_CANCELED = "ExtractCreationCanceledUNG";
  /**
   * All names are distinct, in line with the rule that each notification has its own scaling
   * group.
   */
  public static final String SCALING_GROUP_EXTRACT_CREATION_FAILED = "ExtractCreationFailedUNG";
  public static final String SCALING_GROUP_EXTRACT_CREATION_SUCCEEDED = "ExtractCreationSucceededUNG";
  public static final String SCALING_GROUP_EXTRACT_DECRYPTION_FAILED = "ExtractDecryptionFailedUNG";
  public static final String SCALING_GROUP_EXTRACT_ENCRYPTION_FAILED = "ExtractEncryptionFailedUNG";
  public static final String SCALING_GROUP_EXTRACT_REFRESH_CANCELED = "ExtractRefreshCanceledUNG";
  public static final String SCALING_GROUP_EXTRACT_REFRESH_FAILED = "ExtractRefreshFailedUNG";
  public static final String SCALING_GROUP_EXTRACT_REFRESH_SUSPENDED = "ExtractRefreshSuspendedUNG";
  public static final String SCALING_GROUP_EXTRACT_REKEY_FAILED = "ExtractRekeyFailedUNG";

  // scaling groups for V2 handlers
  public static final String SCALING_GROUP_EXTRACT_CREATION_CANCELED_V2 = "ExtractCreationCanceledUNGV2";
  /**
   * The V2 names are the matching names above with a V2 suffix, giving V2 handlers of the three
   * creation events groups separate from the original ones.
   */
  public static final String SCALING_GROUP_EXTRACT_CREATION_FAILED_V2 = "ExtractCreationFailedUNGV2";
  public static final String SCALING_GROUP_EXTRACT_CREATION_SUCCEEDED_V2 = "ExtractCreationSucceededUNGV2";
}
