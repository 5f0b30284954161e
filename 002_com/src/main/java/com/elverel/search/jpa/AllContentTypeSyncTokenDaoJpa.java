/*
 * Reads and writes rows of the content_sync_token table, keyed by id and content type, through
 * native SQL on the workgroup persistence unit. Every method runs the content type through
 * ContentTypeCasing.transform before binding it, so stored and queried types share one casing.
 * Saves are upserts: when a row already exists for the same id and content type, only its
 * sync_token is replaced.
 */
package com.elverel.search.jpa;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IAllContentTypeSyncTokenDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class AllContentTypeSyncTokenDaoJpa implements IAllContentTypeSyncTokenDao
{
    /**
     * On conflict only sync_token changes, so site_id keeps the value from the first insert.
     */
    public void saveSyncToken(long id, String contentType, long siteId, String syncToken)
    {
        final Query q = m_entityManager.createNativeQuery(
//format:off
              " INSERT INTO content_sync_token (id, content_type, site_id, sync_token) "
            + " VALUES (:id, :contentType, :siteId, :syncToken) "
            + " ON CONFLICT (id, content_type) DO UPDATE "
            + "   SET sync_token = excluded.sync_token");
//format:on

        q.setParameter("id", id);
        q.setParameter("contentType", ContentTypeCasing.transform(contentType));
        q.setParameter("siteId", siteId);
        q.setParameter("syncToken", syncToken);

        q.executeUpdate();
    }

    public void saveSyncTokenBatch(String contentType, List<ISearchableContent> contentBatch)
    {
        // An empty or null type throws before any query is built.
        if (StringUtils.isEmpty(contentType))
        {
            throw new TableauRuntimeException("contentType cannot be null or empty",
                    new ServerStatusInfo(
                            new TableauErrorCode(0x4765C303),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Returning here avoids building an INSERT with no VALUES tuples.
        if (contentBatch == null || contentBatch.size() == 0)
        {
            return;
        }

        // Put the batched contents into a consistent/predictable order.
        contentBatch = SyncTokenBatchHelper.putBatchInKeyOrder(contentBatch);

        // The query holds one VALUES tuple per item with placeholders suffixed by position; for
        // three items they run from id0 to syncToken2, and the loop below must build the same
        // names.
        String nativeUpsert = SyncTokenBatchHelper.buildUpsertQuery(contentBatch);

        final Query q = m_entityManager.createNativeQuery(nativeUpsert);

        // Contructing the query parameters. These represent the id, content type, site id and syncToken
        // that will be inserted into the query to form the individual upserts.
        for (int ndx = 0; ndx < contentBatch.size(); ndx++)
        {
            q.setParameter(String.format("id%s", ndx), contentBatch.get(ndx).getId());
            // The type is taken from the argument and not from each item, so every row in the
            // batch is stored under the same type.
            q.setParameter(String.format("contentType%s", ndx), ContentTypeCasing.transform(contentType));
            q.setParameter(String.format("siteId%s", ndx), contentBatch.get(ndx).getSiteId());
            q.setParameter(String.format("syncToken%s", ndx), contentBatch.get(ndx).getSyncToken());
        }

        // Using executeUpdate() to make sure the upsert is performed immediately,
        // e.g. we don't want to call flush() on the entity manager to get the query to
        // "actually" hit the db.
        q.executeUpdate();
    }

    /**
     * Removes the row for this id and type; a missing row is not an error, since the update count
     * is ignored.
     */
    public void deleteSyncToken(long id, String contentType)
    {
        final Query q = m_entityManager.createNativeQuery(
//format:off
              " DELETE FROM content_sync_token "
            + " WHERE content_type = :contentType "
            + " AND id = :id");
//format:on

        q.setParameter("contentType", ContentTypeCasing.transform(contentType));
        q.setParameter("id", id);

        q.executeUpdate();
    }

    public String getSyncToken(long id, String contentType)
    {
        final Query q = m_entityManager.createNativeQuery(
//format:off
              " SELECT w.sync_token "
            + " FROM content_sync_token w "
            + " WHERE w.id = :id "
            + " AND w.content_type = :contentType ");
//format:on

        q.setParameter("id", id);
        q.setParameter("contentType", ContentTypeCasing.transform(contentType));

        List<?> examples = q.getResultList();
        // Returns the token of the first matching row, or null when no row exists.
        if (examples.size() > 0)
        {
            return (String) examples.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Injected by the container for the workgroup persistence unit.
     */
    @PersistenceContext(unitName = "workgroup")
    private EntityManager m_entityManager;
}
