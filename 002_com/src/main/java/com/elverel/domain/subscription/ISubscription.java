/*
 * Describes a stored subscription: its ids, schedule, recipient, message, delivery flags and page
 * format, and the content it targets. setMessage is its only mutator. The nested TargetType ties
 * each supported target to a ContentType and offers two lookups that throw SubscriptionException,
 * carrying a "targetType" parameter, for anything other than workbooks, views and flows.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;

public interface ISubscription {
  /**
   * The type of content this subscription is targetting
   */
  enum TargetType {
    /**
     * Each constant carries its ContentType, a display label and a numeric id of 0, 1 or 2.
     */
    WORKBOOK(ContentType.WORKBOOK, "Workbook", 0),
    VIEW(ContentType.VIEW, "View", 1),
    FLOW(ContentType.FLOW, "Flow", 2);

    private final ContentType m_contentType;
    private final String m_label;
    private final int m_id;

    TargetType(ContentType contentType, String label, int id) {
      m_contentType = contentType;
      m_label       = label;
      m_id          = id;
    }

    public ContentType getContentType() {
      return m_contentType;
    }

    public String getLabel() {
      return m_label;
    }

    public int getId() {
      return m_id;
    }

    // Parse a string like "workbook" or "view" into a TargetType
    public static TargetType fromString(String targetType) {
      // Case-insensitive, so "VIEW" and "View" both give VIEW. A null string throws
      // NullPointerException here, before the error branch.
      if (targetType.equalsIgnoreCase("workbook")) {
        return WORKBOOK;
      } else if (targetType.equalsIgnoreCase("view")) {
        return VIEW;
      } else if (targetType.equalsIgnoreCase("flow")) {
        return FLOW;
      } else {
        // Any other text, such as "dashboard", ends here and is raised with the rejected string
        // attached as the "targetType" parameter.
        SubscriptionException except = new SubscriptionException(
            ISubscriptionErrorResult.SubscriptionErrorType.UNKNOWN_SUBSCRIPTION_STRING_TARGET_TYPE, new ServerStatusInfo(
            new TableauErrorCode(-759654502), TableauErrorSource.System,
            TableauStatusCode.UNKNOWN)
        );
        except.addParam("targetType", targetType);
        throw except;
      }
    }

    // Like fromString, but take a ContentType
    public static TargetType fromResourceType(ContentType contentType) {
      // Compares by identity. A null contentType matches no branch and then fails at
      // contentType.toString() below with NullPointerException.
      if (contentType == ContentType.VIEW) {
        return VIEW;
      } else if (contentType == ContentType.WORKBOOK) {
        return WORKBOOK;
      } else if (contentType == ContentType.FLOW) {
        return FLOW;
      } else {
        SubscriptionException except = new SubscriptionException(
            ISubscriptionErrorResult.SubscriptionErrorType.UNKNOWN_SUBSCRIPTION_ENUM_TARGET_TYPE, new ServerStatusInfo(
            new TableauErrorCode(-206006422), TableauErrorSource.System,
            TableauStatusCode.UNKNOWN)
        );
        except.addParam("targetType", contentType.toString());
        throw except;
      }
    }
  }

  /**
   * The data condition a subscription is set to: Always, or DataPresent.
   */
  enum DataConditionType {
    Always,
    DataPresent
  }

  int getId();

  /**
   * Boxed, unlike getId, so a null schedule id is representable.
   */
  Integer getScheduleId();

  int getSiteId();

  int getUserId();

  String getSubject();

  String getMessage();

  void setMessage(String message);

  Date getLastSentAt();

  Date getRunNextAt();

  TargetType getTargetType();

  Integer getTargetId();

  boolean getCanSpecifyDataCondition();

  String getTargetName();

  String getTargetFriendlyName();

  String getTargetPath();

  Integer getCustomizedViewOwnerId();

  Integer getCreatorId();

  String getTargetUrlId();

  String getCustomizedViewLuid();

  String getLuid();

  DataConditionType getDataConditionType();

  /**
   * A Boolean rather than a boolean, so it can also be null.
   */
  Boolean getContentHasUserReferences();

  boolean getAttachImage();

  boolean getAttachPdf();

  boolean getRefreshExtractTriggered();

  PageOrientation getPageOrientation();

  PageSizeOption getPageSizeOption();

}
