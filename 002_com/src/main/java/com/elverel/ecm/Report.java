/*
 * Holds the outcome of an extract consistency monitor run: a disabled flag with its reason,
 * several counters and two lists of problem resources. The nested Builder is the only way to make
 * one; its counters are AtomicInteger and its list adds are synchronized on the list, so callers
 * on several threads can feed it before build() copies out the counter values. The two lists are
 * handed to the Report by reference rather than copied, so adds made through the builder after
 * build() are still visible in that report.
 */
package com.elverel.ecm;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.publishing.IPublishedResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@VisibleForTesting
/** Used internally to report the result of the extract consistency monitor operation. */
public final class Report {

  private final boolean m_disabled;

  private final String m_disabledReason;

  private final int m_failedCheckCount;

  private final int m_modifiedDuringCheckCount;

  private final int m_workbookCount;

  private final int m_datasourceCount;

  private final int m_extractFileCount;

  private final List<ResourceWithMissingExtracts> m_resourcesWithMissingExtracts;

  private final List<PreSOSResource> m_preSOSResources;

  /**
   * One resource whose extract references point at files that are missing; m_missingExtractPaths
   * lists just those paths.
   */
  public static class ResourceWithMissingExtracts {
    public final IPublishedResource.Type m_resourceType;
    public final int m_resourceId;
    public final String m_extractsDescriptor;
    public final List<String> m_missingExtractPaths;

    ResourceWithMissingExtracts(
        final IPublishedResource.Type resourceType,
        final int resourceId,
        final String extractsDescriptor,
        final List<String> missingExtractPaths) {
      m_resourceType = resourceType;
      m_resourceId = resourceId;
      m_extractsDescriptor = extractsDescriptor;
      m_missingExtractPaths = missingExtractPaths;
    }
  }

  /** Information about resources which use PreSOS extract connections. */
  public static class PreSOSResource {
    public final IPublishedResource.Type m_resourceType;
    public final int m_resourceId;
    public final String m_extractsDescriptor;
    public final List<String> m_extractPaths;

    PreSOSResource(
        final IPublishedResource.Type resourceType,
        final int resourceId,
        final String extractsDescriptor,
        final List<String> extractPaths) {
      m_resourceType = resourceType;
      m_resourceId = resourceId;
      m_extractsDescriptor = extractsDescriptor;
      m_extractPaths = extractPaths;
    }
  }

  /**
   * Accumulates results during a run; build() can be called more than once, and each call yields a
   * report sharing the same two lists.
   */
  static class Builder {
    /**
     * Plain fields with no synchronization, unlike the counters, so setDisabled is not guarded for
     * concurrent callers.
     */
    private boolean m_disabled;
    private String m_disabledReason;
    private final AtomicInteger m_failedCheckCount = new AtomicInteger();
    private final AtomicInteger m_modifiedDuringCheckCount = new AtomicInteger();
    private final AtomicInteger m_workbookCount = new AtomicInteger();
    private final AtomicInteger m_datasourceCount = new AtomicInteger();
    private final AtomicInteger m_extractFileCount = new AtomicInteger();
    private final List<ResourceWithMissingExtracts> m_resourcesWithMissingExtracts =
        new ArrayList<>();
    private final List<PreSOSResource> m_preSOSResources = new ArrayList<>();

    /**
     * Setting a reason also sets the flag, so getDisabledReason is non-null only after this call,
     * unless a null reason was passed.
     */
    void setDisabled(final String reason) {
      m_disabled = true;
      m_disabledReason = reason;
    }

    void incrementFailedCheckCount() {
      m_failedCheckCount.incrementAndGet();
    }

    void incrementModifiedDuringCheckCount() {
      m_modifiedDuringCheckCount.incrementAndGet();
    }

    void incrementWorkbookCount() {
      m_workbookCount.incrementAndGet();
    }

    void incrementDatasourceCount() {
      m_datasourceCount.incrementAndGet();
    }

    /**
     * Adds a batch count rather than one; for example, two calls with 3 and 2 give 5.
     */
    void addExtractFileCount(final int count) {
      m_extractFileCount.addAndGet(count);
    }

    void addResourceWithMissingExtracts(final ResourceWithMissingExtracts resource) {
      synchronized (m_resourcesWithMissingExtracts) {
        m_resourcesWithMissingExtracts.add(resource);
      }
    }

    void addPreSOSResource(final PreSOSResource resource) {
      synchronized (m_preSOSResources) {
        m_preSOSResources.add(resource);
      }
    }

    /**
     * Counter values are read one at a time, so a build running alongside increments may mix
     * counts from slightly different moments.
     */
    Report build() {
      return new Report(
          m_disabled,
          m_disabledReason,
          m_failedCheckCount.get(),
          m_modifiedDuringCheckCount.get(),
          m_workbookCount.get(),
          m_datasourceCount.get(),
          m_extractFileCount.get(),
          m_resourcesWithMissingExtracts,
          m_preSOSResources);
    }
  }

  /**
   * Private so that Builder.build is the only way to create a report.
   */
  private Report(
      final boolean disabled,
      final String disabledReason,
      final int failedCheckCount,
      final int modifiedDuringCheckCount,
      final int workbookCount,
      final int datasourceCount,
      final int extractFileCount,
      final List<ResourceWithMissingExtracts> resourcesWithMissingExtracts,
      final List<PreSOSResource> preSOSResources) {
    m_disabled = disabled;
    m_disabledReason = disabledReason;
    m_failedCheckCount = failedCheckCount;
    m_modifiedDuringCheckCount = modifiedDuringCheckCount;
    m_workbookCount = workbookCount;
    m_datasourceCount = datasourceCount;
    m_extractFileCount = extractFileCount;
    m_resourcesWithMissingExtracts = resourcesWithMissingExtracts;
    m_preSOSResources = preSOSResources;
  }

  /** Returns true if the consistency monitor is disabled. */
  public boolean isDisabled() {
    return m_disabled;
  }

  /**
   * Returns the reason for disabling the consistency monitor or null if the consistency monitor
   * isn't disabled.
   */
  String getDisabledReason() {
    return m_disabledReason;
  }

  /** Returns the number of files which failed checks. */
  public int getFailedCheckCount() {
    return m_failedCheckCount;
  }

  /** Returns the number of files modified while we checked them. */
  public int getModifiedDuringCheckCount() {
    return m_modifiedDuringCheckCount;
  }

  /** Returns the number of workbooks found. */
  public int getWorkbookCount() {
    return m_workbookCount;
  }

  /** Returns the number of datasources found. */
  public int getDatasourceCount() {
    return m_datasourceCount;
  }

  /** Returns the number of extract files found. */
  public int getExtractFileCount() {
    return m_extractFileCount;
  }

  /** Returns descriptions of resources with references to missing extract files. */
  public List<ResourceWithMissingExtracts> getResourcesWithMissingExtracts() {
    return m_resourcesWithMissingExtracts;
  }

  /** Returns the list of PreSOS resources found. */
  public List<PreSOSResource> getPreSOSResources() {
    return m_preSOSResources;
  }
}
