/*
 * Static input checks that return normally on valid input and throw IllegalArgumentException
 * otherwise, with their bounds taken from Constants. Each method checks a single value, so callers
 * invoke whichever checks apply before using a namespace, quota name, UUID or quota value.
 */
package com.elverel.domain.quota.utils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for validating input values
 */

public class ValidationUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(ValidationUtil.class);

  public static void validateUUID(UUID uuid) {
    LOGGER.trace("validating uuid provided: {}", uuid);
    if (uuid == null) {
      throw new IllegalArgumentException("uuid is null");
    }
    LOGGER.trace("uuid provided is valid: {}", uuid);
  }

  public static void validateNamespace(String namespace) {
    // isBlank rejects null, empty and whitespace-only strings before the value is logged or its
    // length read, so the length call below never sees null.
    if (StringUtils.isBlank(namespace)) {
      throw new IllegalArgumentException("namespace is null or empty");
    }

    LOGGER.debug("validating namespace provided: {}", namespace);

    int length = namespace.length();
    // Length counts UTF-16 chars, so 256 characters pass and 257 throw.
    if (length > Constants.NAMESPACE_DEFAULT_MAX_LENGTH) {
      LOGGER.error("namespace exceeds allowed length: {}. Provided length: {}", Constants.NAMESPACE_DEFAULT_MAX_LENGTH, length);
      throw new IllegalArgumentException("namespace exceeds allowed length: " + Constants.NAMESPACE_DEFAULT_MAX_LENGTH);
    }

    LOGGER.debug("namespace provided is valid: {}", namespace);
  }

  public static void validateQuotaName(String quotaName) {
    if (StringUtils.isBlank(quotaName)) {
      throw new IllegalArgumentException("quotaName is null or empty");
    }

    LOGGER.debug("validating quotaName provided: {}", quotaName);

    int length = quotaName.length();
    // Same rule as for the namespace, with a bound of 512: 512 characters pass and 513 throw.
    if (length > Constants.QUOTA_NAME_DEFAULT_MAX_LENGTH) {
      LOGGER.error("quotaName exceeds allowed length: {}. Provided length: {}", Constants.QUOTA_NAME_DEFAULT_MAX_LENGTH, length);
      throw new IllegalArgumentException("quotaName exceeds allowed length: " + Constants.QUOTA_NAME_DEFAULT_MAX_LENGTH);
    }

    LOGGER.debug("quotaName provided is valid: {}", quotaName);
  }

  public static void validateQuotaValue(long value) {
    LOGGER.trace("validating value provided: {}", value);
    // Zero passes here, although QuotaCheckUtil treats a limit of 0 as not enforced; -1 throws.
    if (value < Constants.QUOTA_VALUE_DEFAULT_MIN) {
      throw new IllegalArgumentException("value cannot be less than: " + Constants.QUOTA_VALUE_DEFAULT_MIN);
    }
    LOGGER.trace("value provided is valid: {}", value);
  }
}
