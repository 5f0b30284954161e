/*
 * Maps each internal asynchronous job type to the name the REST API shows for it, with a map built
 * once at class load for the reverse lookup from job type to constant.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.asyncjobs.IAsyncJob;

import java.util.Map;

public enum RestApiJobType {

  GROUP_IMPORT(IAsyncJob.Type.IMPORT_ACTIVE_DIRECTORY_GROUP, "GroupImport"),

  GROUP_SYNC(IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP, "GroupSync"),

  PUBLISH_WORKBOOK(IAsyncJob.Type.PUBLISH_WORKBOOK, "PublishWorkbook"),

  PUBLISH_DATASOURCE(IAsyncJob.Type.PUBLISH_DATASOURCE, "PublishDatasource"),

  PUBLISH_BUNDLES(IAsyncJob.Type.PUBLISH_BUNDLES, "PublishBundles"),

  USER_IMPORT(IAsyncJob.Type.IMPORT_USERS, "UserImport"),

  USER_DELETE(IAsyncJob.Type.DELETE_USERS, "UserDelete");

  private final IAsyncJob.Type m_asyncJobType;

  private final String m_name;

  /**
   * Filled from values() in the static block, with one entry per constant keyed by its job type,
   * so job types with no constant here have no entry.
   */
  private static final Map<IAsyncJob.Type, RestApiJobType> ASYNC_JOB_TYPE_TO_REST_API_JOB;

  static {
    ASYNC_JOB_TYPE_TO_REST_API_JOB = Maps.newHashMap();
    for (final RestApiJobType restApiJobType : values()) {
      ASYNC_JOB_TYPE_TO_REST_API_JOB.put(restApiJobType.getAsyncJobType(), restApiJobType);
    }
  }

  private RestApiJobType(final IAsyncJob.Type asyncJobType, final String name) {
    m_asyncJobType = asyncJobType;
    m_name = name;
  }

  /**
   * Returns null for a job type with no matching constant, so callers need to handle that case.
   */
  public static RestApiJobType fromAsyncJobType(IAsyncJob.Type asyncJobType) {
    return ASYNC_JOB_TYPE_TO_REST_API_JOB.get(asyncJobType);
  }

  public IAsyncJob.Type getAsyncJobType() {
    return m_asyncJobType;
  }

  public String getName() {
    return m_name;
  }
}
