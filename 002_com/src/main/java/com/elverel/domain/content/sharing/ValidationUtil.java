package com.elverel.domain.content.sharing;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.exceptions.errorcodes.ContentErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.utils.UnicodeUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Util class that provide validation methods for the process of shared content.
 *
 */
class ValidationUtil {

  /**
   * Validate the list of share content recipients.
   *
   * @param shareContentRecipients The list of {@link ShareContentRecipient}.
   * @throws NullPointerException if the shareContentRecipients is null.
   * @throws InvalidParameterException if the shareContentRecipients is empty, in this case it has the {@link ContentErrorCode#SHARE_CONTENT_RECIPIENT_EMPTY} error code.
   */
  public static void validateShareContentRecipients(final List<ShareContentRecipient> shareContentRecipients) {
    // A null list fails fast with NullPointerException instead of being reported as empty.
    Preconditions.checkNotNull(shareContentRecipients);
    if (shareContentRecipients.isEmpty()) {
      throw new InvalidParameterException(ContentErrorCode.SHARE_CONTENT_RECIPIENT_EMPTY, "Share content recipients are empty");
    }
  }

  /**
   * Validate the share content type
   *
   * @param shareContentType The {@link ContentType} of shared content.
   * @throws NullPointerException if the {@code shareContentType} is null.
   * @throws InvalidParameterException if the {@code shareContentType} is a content type that we do not support.
   * @deprecated
   */
  @Deprecated
  public static void validateShareContentType(final ContentType shareContentType) {
    Preconditions.checkNotNull(shareContentType);
    // The allowed set is rebuilt on every call. Any type not listed among these five is rejected
    // with SHARE_CONTENT_TYPE_INVALID.
    final Set<ContentType> validContentTypes = new HashSet<>(Arrays.asList(
        ContentType.VIEW, ContentType.WORKBOOK, ContentType.DATASOURCE, ContentType.PROJECT, ContentType.FLOW
    ));
    if (!validContentTypes.contains(shareContentType)) {
      throw new InvalidParameterException(ContentErrorCode.SHARE_CONTENT_TYPE_INVALID,
          "Not a valid share content type. ShareContentType = " + shareContentType.toString());
    }
  }

  /**
   * Validate message to be sent out in the share content.
   *
   * @param message The share message.
   * @param maxlength The maximum length.
   * @throws InvalidParameterException if the {@code message} has more characters longer than the {@code maxlength}
   */
  public static void validateShareMessage(final String message, final int maxlength) {
    // Null, empty or whitespace-only messages are optional and always pass, whatever maxlength is.
    if (StringUtils.isBlank(message)) {
      return;
    }
    // The limit is inclusive: with maxlength 10, a count of 10 passes and 11 throws. A negative
    // maxlength rejects every non-blank message. The count comes from UnicodeUtils, not
    // String.length().
    if (UnicodeUtils.getUnicodeCharacterCount(message) > maxlength) {
      throw new InvalidParameterException(ContentErrorCode.SHARE_CONTENT_MESSAGE_TOO_LONG,
          "Share message cannot be longer than " + maxlength + " characters");
    }
  }

  /**
   * Validate shareUrl for share action.
   *
   * @param shareUrl The URL to share to.
   * @throws InvalidParameterException if the {@code shareUrl} is blank
   */
  public static void validateShareUrl(final String shareUrl) {
    // Unlike the message, a blank URL is an error. Whitespace-only input counts as blank and is
    // rejected too.
    if (StringUtils.isBlank(shareUrl)) {
      throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Share url was either null or empty");
    }
  }

}
