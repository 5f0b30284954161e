/*
 * Base for per-content-type sync token DAOs: a subclass fixes one content type at construction.
 * Each save, delete or read forwards to the shared all-content-type DAO with that type filled in.
 */
package com.elverel.search.jpa;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IAllContentTypeSyncTokenDao;
import com.elverel.search.dao.IContentSyncTokenDao;

import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ContentSyncTokenDaoJpa implements IContentSyncTokenDao
{
    protected static final Pattern SQL_IDENTIFIER_PATTERN = Pattern.compile("^[a-zA-Z0-9_\\$\\- ]*$");
    @PersistenceContext(unitName = "workgroup")
    protected EntityManager m_entityManager;

    /**
     * Stored already cased and passed unchanged to every delegated call.
     */
    protected final String m_contentType;

    @Autowired
    private IAllContentTypeSyncTokenDao m_allContentTypeDao;

    public <T> ContentSyncTokenDaoJpa(String contentType)
    {
        m_contentType = ContentTypeCasing.transform(contentType);
    }

    public void saveSyncToken(long id, long siteId, String syncToken)
    {
        m_allContentTypeDao.saveSyncToken(id, m_contentType, siteId, syncToken);
    }

    /**
     * Each item's own content type is ignored, and the rows are stored under m_contentType.
     */
    public void saveSyncTokenBatch(List<ISearchableContent> contentBatch)
    {
        m_allContentTypeDao.saveSyncTokenBatch(m_contentType, contentBatch);
    }

    public void deleteSyncToken(long id)
    {
        m_allContentTypeDao.deleteSyncToken(id, m_contentType);
    }

    /**
     * Returns null when no token is stored for the id.
     */
    public String getSyncToken(long id)
    {
        return m_allContentTypeDao.getSyncToken(id, m_contentType);
    }
}
