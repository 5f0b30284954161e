/*
 * A mutable holder for one extract life-cycle change, made up of the event type, the content item,
 * the site luid and a run-now flag. It is filled through chained with-methods and read through the
 * IExtractChangeMetadata getters.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;

public class ExtractChangeMetadata implements IExtractChangeMetadata {
  
  @Override
  public ExtractLifeCycleEventType getChangeEventType() {
    return m_changeEventType;
  }

  @Override
  public IContentItem getContentItem() {
    return m_contentItem;
  }

  @Override
  public String getSiteLuid() {
    return m_siteLuid;
  }

  @Override
  public boolean isRunNowJob() {
    return m_isRunNowJob;
  }

  /**
   * Each with-method overwrites its field on this same object and returns this, so calls chain.
   * Calling one twice keeps the last value.
   */
  public ExtractChangeMetadata withChangeEventType(ExtractLifeCycleEventType changeEventType) {
    m_changeEventType = changeEventType;
    return this;
  }

  public ExtractChangeMetadata withContentItem(IContentItem contentItem) {
    m_contentItem = contentItem;
    return this;
  }
  
  public ExtractChangeMetadata withSiteLuid(String siteLuid) {
    m_siteLuid = siteLuid;
    return this;
  }  

  public ExtractChangeMetadata withIsRunNowJob(boolean isRunNow) {
    m_isRunNowJob = isRunNow;
    return this;
  }
  
  /**
   * Fields start as null, or false for the run-now flag, until their with-method is called, and
   * the getters return them as they stand.
   */
  private ExtractLifeCycleEventType m_changeEventType;
  private IContentItem m_contentItem;
  private String m_siteLuid;
  private boolean m_isRunNowJob;
}
