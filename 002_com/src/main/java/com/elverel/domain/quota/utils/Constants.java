/*
 * Bounds shared by ValidationUtil's length and value checks and by QuotaCheckUtil's decision
 * whether to enforce a limit.
 */
package com.elverel.domain.quota.utils;

/**
 * Quota Service constants class
 */
public final class Constants {

  public static final int NAMESPACE_DEFAULT_MAX_LENGTH = 256;
  public static final int QUOTA_NAME_DEFAULT_MAX_LENGTH = 512;
  public static final long QUOTA_VALUE_DEFAULT_MIN = 0L;
  public static final long QUOTA_VALUE_DEFAULT_MIN_TO_BE_ENFORCED = 1L;
}
