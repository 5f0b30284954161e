/*
 * Wraps a workbook id and an encrypted asset keychain so code expecting an IPublishedResource can
 * read them. The static get factory builds an instance only when all three inputs are present.
 * Four accessors return values: getId, getEmbeddedAndAssetKey, getResourceType and getSiteId. All
 * other getters and every setter throw, so a caller must not touch other resource details on this
 * object.
 */
package com.elverel.model.vizql.service.session;

import com.google.common.base.Strings;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;

/**
 * Presents a workbook's embedded asset keychain as an IPublishedResource.
 * Only the id, the embedded keychain, the resource type and the site id are supported.
 */
public final class WorkbookCredentialRepresentationFromVQLSession implements IPublishedResource
{
    /**
     * Holds the asset key id and keychain together. It is set once and cannot be replaced, because
     * setEmbeddedAndAssetKey throws.
     */
    private final EncryptedAttribute m_embedded;
    /**
     * Holds the workbook id that getId returns.
     */
    private final Integer m_id;
    
    public WorkbookCredentialRepresentationFromVQLSession(EncryptedAttribute embedded, Integer id)
    {
        m_embedded = embedded;
        m_id = id;
    }
    
    /** 
     * @param workbookId Workbook id.
     * @param assetId Asset key id.
     * @param embeddedKeychain Encrypted asset keychain.
     * @return null if any argument is missing.
     */
    public static WorkbookCredentialRepresentationFromVQLSession get(Integer workbookId, Integer assetId, String embeddedKeychain)
    {
        if ( Strings.isNullOrEmpty(embeddedKeychain) || workbookId == null || assetId == null )
            return null;
        // assetId goes into EncryptedAttribute while workbookId becomes the wrapper's id. get(3,
        // 7, keychain) gives getId() 3 and an attribute built from 7 and the keychain, while
        // get(3, null, keychain) returns null.
        EncryptedAttribute embedded = new EncryptedAttribute(assetId, embeddedKeychain);
        return new WorkbookCredentialRepresentationFromVQLSession(embedded, workbookId);
    }
    
    @Override
    public Integer getId()
    {
        return m_id;
    }
    
    @Override
    public EncryptedAttribute getEmbeddedAndAssetKey()
    {
        return m_embedded;
    }

    /**
     * Unlike the other unsupported members, this one throws a TableauRuntimeException carrying a
     * ServerStatusInfo with an error code, the NeedsClassification source and UNKNOWN status.
     */
    public String getRepositoryUrl()
    {
        throw new TableauRuntimeException("not implemented", new ServerStatusInfo(new TableauErrorCode(811503915), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
    /**
     * This getter and the others that follow, except getResourceType and getSiteId, throw a bare
     * RuntimeException with no message.
     */
    public Long getRepositoryDataId()
    {
        throw new RuntimeException();
    }
    public Long getRepositoryExtractDataId()
    {
        throw new RuntimeException();
    }
    public Integer getContentVersion()
    {
        throw new RuntimeException();
    }
    public Long getSize()
    {
        throw new RuntimeException();
    }
    public Date getUpdatedAt()
    {
        throw new RuntimeException();
    }
    public Date getLastPublishedAt()
    {
        throw new RuntimeException();
    }
    public String getRevision()
    {
        throw new RuntimeException();
    }
    /**
     * The type is fixed to Workbook whatever values were passed in.
     */
    public IPublishedResource.Type getResourceType()
    {
        return IPublishedResource.Type.Workbook;
    }
    public void setRepositoryDataId(Long repositoryDataId)
    {
        throw new RuntimeException();
    }
    public void setRepositoryExtractDataId(Long repositoryExtractDataId)
    {
        throw new RuntimeException();
    }
    public void setEmbeddedAndAssetKey(EncryptedAttribute encryptedItemSet)
    {
        throw new RuntimeException();
    }
    public String getName()
    {
        throw new RuntimeException();
    }
    public Integer getOwnerId()
    {
        throw new RuntimeException();
    }
    /**
     * Returns null instead of throwing, so reading the site id is safe to call but always yields
     * null.
     */
    public Integer getSiteId()
    {
        return null;
    }
    public Integer getProjectId()
    {
        throw new RuntimeException();
    }
    public String getSosType()
    {
        throw new RuntimeException();
    }
    public String getReducedSosType()
    {
        throw new RuntimeException();
    }
    /**
     * The data id setters and getters throw just like the repository ones.
     */
    public void setDataId(String dataID) {
        throw new RuntimeException();
    }

    public String getDataId() {
        throw new RuntimeException();
    }

    public void setReducedDataId(String reducedDataId) {
        throw new RuntimeException();
    }

    public String getReducedDataId() {
        throw new RuntimeException();
    }
    
}
