/*
 * Turns a content item's or resource's extract-encryption state into a background job and hands it
 * to the background job service. A pending state (encryption, decryption or rekey) maps to an
 * Encrypt, Decrypt or Rekey action. That action maps to a job type, and
 * getBackgrounderJobTypeForEncryptionState picks flow job types for flows and flow drafts.
 * createJob builds the job parameters and adds a serial collection id for workbooks and
 * datasources. Subclasses use these protected helpers, with the admin service answering whether
 * extract encryption is enabled.
 */
package com.elverel.domain.content.extracts;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;

public abstract class ExtractEncryptionServiceBase
{
    /**
     * Package-private, so only subclasses in this package can construct it; the three services are
     * stored in final fields for their use.
     */
    ExtractEncryptionServiceBase(IAppConfig appconfig, IAdminService AdminService, IBackgroundJobService backgroundJobService)
    {
        m_appConfig = appconfig;
        m_adminService = AdminService;
        m_backgroundJobService = backgroundJobService;
    }

    protected boolean isExtractEncryptionEnabled()
    {
        return m_adminService.isExtractEncryptionEnabled();
    }

    /**
     * Only WORKBOOK, DATASOURCE and FLOW are mapped; any other type, FLOW_DRAFT included, leaves
     * the switch and throws IllegalArgumentException.
     */
    protected IPublishedResource.Type getResourceType(IContentItem item)
    {
        switch (item.getType())
        {
            case WORKBOOK:
                return IPublishedResource.Type.Workbook;
            case DATASOURCE:
                return IPublishedResource.Type.Datasource;
            case FLOW:
                return IPublishedResource.Type.Flow;
        }

        throw new IllegalArgumentException("invalid content item type " + item.getType());
    }

    /**
     * Maps to extract job types; the throw is reached only if the action matches none of the three
     * cases.
     */
    protected BackgroundJobType getBgJobTypeFromAction(ExtractEncryptionActionType encryptionAction)
    {
        switch (encryptionAction)
        {
            case Encrypt:
                return BackgroundJobType.EncryptExtracts;
            case Decrypt:
                return BackgroundJobType.DecryptExtracts;
            case Rekey:
                return BackgroundJobType.RekeyExtracts;
        }

        throw new IllegalArgumentException("invalid encryption extract action " + encryptionAction);
    }

    /**
     * Mirrors getBgJobTypeFromAction but yields the flow job types, for example Rekey gives
     * RekeyFlows.
     */
    protected BackgroundJobType getFlowBgJobTypeFromAction(ExtractEncryptionActionType encryptionAction)
    {
        switch (encryptionAction)
        {
            case Encrypt:
                return BackgroundJobType.EncryptFlows;
            case Decrypt:
                return BackgroundJobType.DecryptFlows;
            case Rekey:
                return BackgroundJobType.RekeyFlows;
        }

        throw new IllegalArgumentException("invalid encryption extract action " + encryptionAction);
    }

    /**
     * Only the three pending states yield an action; every other state throws, and
     * doesNeedEncryptionJobQueued relies on that throw to mean no work is pending.
     */
    protected ExtractEncryptionActionType getEncryptionActionFromEncState(ExtractEncryptionState state)
    {
        switch (state)
        {
            case PendingEncryption:
                return ExtractEncryptionActionType.Encrypt;
            case PendingDecryption:
                return ExtractEncryptionActionType.Decrypt;
            case PendingRekey:
                return ExtractEncryptionActionType.Rekey;
        }

        throw new IllegalArgumentException("invalid extract encryption state " + state);
    }

    /**
     * The state is converted first, so a non-pending state throws before the item type is checked;
     * for example PendingRekey gives RekeyFlows for a FLOW_DRAFT and RekeyExtracts for a WORKBOOK.
     */
    protected BackgroundJobType getBackgrounderJobTypeForEncryptionState(IContentItem item, ExtractEncryptionState state)
    {
        ExtractEncryptionActionType encryptionAction = getEncryptionActionFromEncState(state);

        if (item.getType().equals(ContentType.FLOW) || item.getType().equals(ContentType.FLOW_DRAFT))
        {
            return getFlowBgJobTypeFromAction(encryptionAction);
        }
        else
        {
            return getBgJobTypeFromAction(encryptionAction);
        }
    }

    protected ExtractEncryptionActionType getEncryptionActionFromEncState(ISiteResourceWithExtracts resource)
    {
        // The resource stores its state as a raw value that fromValue turns into the enum before
        // mapping.
        ExtractEncryptionState state = ExtractEncryptionState.fromValue(resource.getExtractEncryptionState());
        return getEncryptionActionFromEncState(state);
    }

    protected boolean doesNeedEncryptionJobQueued(ISiteResourceWithExtracts resource)
    {
        // Only pending states map to an action; any other state throws.
        try
        {
            getEncryptionActionFromEncState(resource);
        }
        catch (Exception ex)
        {
            // Any exception, not only the IllegalArgumentException for a non-pending state, is
            // read as no job needed.
            return false;
        }

        return true;
    }

    /**
     * Args are passed in the order resource type name, id, name, and the title and subtitle repeat
     * the name and type.
     */
    private BackgroundJobParams createJob(BackgroundJobType jobType, int objectId, String objectName,
                                          IPublishedResource.Type objectType, int siteId)
    {
        BackgroundJobParams.Builder jobBuilder = BackgroundJobParams.builder(jobType)
                                                                    .withTitle(objectName)
                                                                    .withSubtitle(objectType.toString())
                                                                    .withSiteId(siteId)
                                                                    .withArgs(objectType.toString(),
                                                                              objectId,
                                                                              objectName);

        // Flows get no serial collection id; workbooks and datasources get one generated from
        // site, content type and id.
        if (objectType == IPublishedResource.Type.Workbook || objectType == IPublishedResource.Type.Datasource)
        {
            // The ternary only has to pick between two content types, since the enclosing check
            // admits just Workbook and Datasource.
            int serialId = PublishedContentJobSerialIdGenerator.generate(siteId,
                                                                         objectType == IPublishedResource.Type.Workbook ? ContentType.WORKBOOK : ContentType.DATASOURCE,
                                                                         objectId);

            jobBuilder.withSerialCollectionId(serialId);
        }

        return jobBuilder.build();
    }


    protected void queueBackgroundJobCommon(BackgroundJobType bkgJobType, int objId, String objName,
                                            IPublishedResource.Type objectType, int siteId)
    {
        m_backgroundJobService.queueJob(createJob(bkgJobType, objId, objName, objectType, siteId));
    }

    protected void queueBackgroundJobForContentItem(ExtractEncryptionActionType encryptionAction, IContentItem item)
    {
        // The extract job type is used for every item type, so Encrypt on a FLOW item queues
        // EncryptExtracts with a Flow subtitle.
        BackgroundJobType bkgJobType = getBgJobTypeFromAction(encryptionAction);
        // getResourceType throws for unmapped types, so such items are never queued.
        queueBackgroundJobCommon(bkgJobType, item.getId(), item.getName(), getResourceType(item), item.getSiteId());
    }

    /**
     * Builds the parameters without queuing them; unlike queueBackgroundJobForResourceIfNeeded, a
     * non-pending state throws here.
     */
    protected BackgroundJobParams createBackgroundJobForResource(ISiteResourceWithExtracts resource)
    {
        ExtractEncryptionActionType encryptionAction = getEncryptionActionFromEncState(resource);
        BackgroundJobType jobType = getBgJobTypeFromAction(encryptionAction);
        return createJob(jobType, resource.getId(), resource.getName(), resource.getResourceType(), resource.getSiteId());
    }

    protected void queueBackgroundJobForResourceIfNeeded(ISiteResourceWithExtracts resource)
    {
        // Non-pending resources return quietly instead of throwing, making this safe to call on
        // any resource.
        if (!doesNeedEncryptionJobQueued(resource))
        {
            return;
        }

        // The state is read and mapped again after the check, and this second mapping is the one
        // that picks the job type.
        ExtractEncryptionActionType encryptionAction = getEncryptionActionFromEncState(resource);

        BackgroundJobType bkgJobType = getBgJobTypeFromAction(encryptionAction);
        queueBackgroundJobCommon(bkgJobType, resource.getId(), resource.getName(), resource.getResourceType(), resource.getSiteId());
    }

    /**
     * Set once by the constructor and shared with subclasses.
     */
    protected final IAppConfig m_appConfig;
    protected final IAdminService m_adminService;
    protected final IBackgroundJobService m_backgroundJobService;
}
