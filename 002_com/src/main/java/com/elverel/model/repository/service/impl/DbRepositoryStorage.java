/*
 * Stores repository content as a Blob on existing RepositoryData records through an
 * IRepositoryDataDao. Each public method is transactional and hands off to a static helper that
 * takes this instance. Every helper that takes an id first loads the record via
 * fetchRepositoryData, which throws when the record is missing. Records are never created or
 * removed here: insert and delete only set or clear the content, and addTrackingId fills in a
 * tracking id.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.base.Preconditions;
import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hibernate.LobHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * An Repository storage implementation for storing objects in the database. Part of the work this class does is
 * handling transactions, which is done via the Spring @Transactional annotations.
 *
 * For more information see com.elverel.model.repository.RepositoryData*.hbm.xml spring configuration files.
 */
public class DbRepositoryStorage implements IRepositoryStorage
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DbRepositoryStorage.class);

    public DbRepositoryStorage( IRepositoryDataDao dao )
    {
        // A null dao fails at construction rather than on first use.
        Preconditions.checkArgument(dao != null, "dao is null");
        m_dao = dao;
    }

    @Override
    @Transactional
    public boolean get(RepositoryDataId id, OutputStream out)
    {
        return getImpl(this, id, out);
    }

    @Override
    @Transactional
    public void insert(RepositoryDataId id, InputStream in)
    {
        insertImpl(this, id, in);
    }

    @Override
    @Transactional
    public void delete(RepositoryDataId id)
    {
        deleteImpl(this, id);
    }

    /**
     * Returns the ids the dao reports for the given migration flag, or an empty list when the dao
     * returns null.
     */
    @Transactional
    public List<RepositoryDataId> getIdsByMigrationStatus( boolean migrated )
    {
        return getIdsByMigrationStatusImpl(this, migrated);
    }

    @Transactional
    public RepositoryDataId addTrackingId(RepositoryDataId id)
    {
        return addTrackingIdImpl(this, id);
    }

    /**
     * Looks up by the numeric id only; a missing record is logged and turned into an unchecked
     * exception, so callers never see null.
     */
    private RepositoryData fetchRepositoryData( RepositoryDataId id )
    {
        RepositoryData entry = m_dao.findById(id.getId());
        if (entry == null)
        {
            S_LOGGER.warn("{} does not exist; it is invalid", id);
            throw new TableauRuntimeException(
                String.format("%s does not exist; it is invalid", id),
                new ServerStatusInfo(new TableauErrorCode(1506859707), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN)
            );
        }
        return entry;
    }

    private static boolean getImpl(DbRepositoryStorage self, RepositoryDataId id, OutputStream out)
    {
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument(out != null, "out is null");

        S_LOGGER.debug("get {}", id);
        RepositoryData entry = self.fetchRepositoryData(id);

        // A record with no content returns false without touching out, so the caller can tell an
        // empty record from a copied one.
        if (entry.getContent() == null)
        {
            S_LOGGER.debug("{} was found, but had no data", id);
            return false;
        }

        InputStream content = null;
        try
        {
            // Reload the entry before reading its blob content.
            self.m_dao.refresh(entry);

            // The content is read after the refresh, so the stream comes from the reloaded entry;
            // the whole stream is copied into out before flushing.
            content = entry.getContent().getBinaryStream();
            IOUtils.copy(content, out);
            self.m_dao.flush();
            return true;
        }
        catch (IOException | SQLException e)
        {
            // Read or copy failures surface as unchecked exceptions wrapping the cause, and bytes
            // already written to out stay there.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1626018379), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        finally
        {
            // Runs on every path; closeQuietly ignores a null stream when the failure came before
            // getBinaryStream.
            IOUtils.closeQuietly(content);
        }
    }

    private static void insertImpl(DbRepositoryStorage self, RepositoryDataId id, InputStream in)
    {
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument(in != null, "in is null");

        S_LOGGER.debug("insert {}", id);
        // The record must already exist: insert only attaches content and throws for an unknown
        // id.
        RepositoryData entry = self.fetchRepositoryData(id);

        try
        {
            LobHelper helper = self.m_dao.getLobHelper();
            // The whole input is read into memory before the Blob is built, and in is left open
            // for the caller to close.
            Blob blob = helper.createBlob(IOUtils.toByteArray(in));
            entry.setContent(blob);
            self.m_dao.persist(entry);
            self.m_dao.flush();
        }
        catch (IOException e)
        {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(510150426), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    private static void deleteImpl(DbRepositoryStorage self, RepositoryDataId id)
    {
        Preconditions.checkArgument(id != null, "id is null");
        S_LOGGER.debug("delete {}", id);
        RepositoryData entry = self.fetchRepositoryData(id);

        // Deleting a record that has no content does nothing, so repeated deletes have no further
        // effect.
        if ( entry.getContent() == null )
        {
            return;
        }

        // Only the content is cleared; the record itself stays, and no flush is done here.
        entry.setContent(null);
        self.m_dao.merge(entry);
    }

    private static List getIdsByMigrationStatusImpl(DbRepositoryStorage self, boolean migrated )
    {
        List result = self.m_dao.getIdsByMigrationStatus(migrated);
        if (result == null)
        {
            result = Collections.emptyList();
        }
        return result;
    }

    private static RepositoryDataId addTrackingIdImpl(DbRepositoryStorage self, RepositoryDataId id)
    {
        Preconditions.checkArgument(id != null, "id is null");
        S_LOGGER.debug("adding trackingId to {}", id);
        RepositoryData entry = self.fetchRepositoryData(id);

        // Reuse an existing tracking id, otherwise generate and store a new one
        String trackingId;
        // Calling this twice on one record returns the same tracking id and writes nothing the
        // second time.
        if (entry.getTrackingId() != null)
        {
            S_LOGGER.warn("{} already has a trackingId; using that", id);
            trackingId = entry.getTrackingId();
        }
        else
        {
            trackingId = RepositoryData.generateTrackingId();
            entry.setTrackingId(trackingId);

            self.m_dao.merge(entry);
            self.m_dao.flush();
        }

        // The returned id pairs the caller's numeric id with the tracking id, whether reused or
        // new.
        return new RepositoryDataId(id.getId(), trackingId);
    }

    private final IRepositoryDataDao m_dao;
}
