package com.elverel.domain.content.extracts.metadata;

import com.elverel.domain.content.IContentItem;

/**
 * Represents basic details about metadata update for extracts.
 * This class should be updated when new details of extract change needs to be send.
 */
public final class ExtractChangeMetadata implements IExtractChangeMetadata {
    /**
     * Fields stay null until the matching with* method sets them. The class is final but mutable,
     * so every holder of one instance sees each later with* call.
     */
    private ExtractLifeCycleEventType m_changeEventType;

    private IContentItem              m_contentItem;

    private String                    m_siteLuid;


    /**
     * Instantiates a new Extract change metadata.
     */
    public ExtractChangeMetadata() {}


    /* (non-Javadoc)
     * @see com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata#getChangeEventType() */
    @Override
    public ExtractLifeCycleEventType getChangeEventType() {
        return m_changeEventType;
    }


    /* (non-Javadoc)
     * @see com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata#getContentItem() */
    @Override
    public IContentItem getContentItem() {
        return m_contentItem;
    }


    /* (non-Javadoc)
     * @see com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata#getSiteLuid() */
    @Override
    public String getSiteLuid() {
        return m_siteLuid;
    }

    /**
     * Always false. Nothing in this class can make this metadata describe a run-now job.
     */
    public boolean isRunNowJob() {
        return false;
    }


    /**
     * With change event type extract change metadata.
     *
     * @param changeEventType the change event type
     * @return the extract change metadata
     */
    public ExtractChangeMetadata withChangeEventType(ExtractLifeCycleEventType changeEventType) {
        // Sets the field on this instance and returns it, so calls can be chained. Calling it
        // again replaces the earlier value.
        m_changeEventType = changeEventType;

        return this;
    }


    /**
     * With content item extract change metadata.
     *
     * @param contentItem the content item
     * @return the extract change metadata
     */
    public ExtractChangeMetadata withContentItem(IContentItem contentItem) {
        m_contentItem = contentItem;

        return this;
    }


    /**
     * With site luid extract change metadata.
     *
     * @param siteLuid the site luid
     * @return the extract change metadata
     */
    public ExtractChangeMetadata withSiteLuid(String siteLuid) {
        m_siteLuid = siteLuid;

        return this;
    }

}
