/*
 * Read-only view of a subscription: its schedule, site, user, subject, send times and target, with
 * TargetType parsing the target kind from text.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Date;

public interface ISubscription {
  int getId();

  int getScheduleId();

  int getSiteId();

  int getUserId();

  String getSubject();

  Date getLastSentAt();

  Date getRunNextAt();

  TargetType getTargetType();

  Integer getTargetId();

  String getTargetName();

  String getTargetPath();

  Integer getTargetCreatorId();

  String getTargetUrlId();

  enum TargetType {
    WORKBOOK,
    VIEW;
    public static TargetType fromString(String targetType) {
      // compareToIgnoreCase returns 0 for text that is equal ignoring case, so "Workbook" and
      // "VIEW" both parse. A null argument throws NullPointerException on this call, and any other
      // text reaches the exception below.
      if (targetType.compareToIgnoreCase("workbook") == 0) {
        return TargetType.WORKBOOK;
      }
      if (targetType.compareToIgnoreCase("view") == 0) {
        return TargetType.VIEW;
      }
      throw new IllegalArgumentException("Unknown subscription targetType: " + targetType);
    }
  }
}
