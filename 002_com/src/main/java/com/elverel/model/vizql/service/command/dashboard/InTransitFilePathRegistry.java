package com.elverel.model.vizql.service.command.dashboard;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This singleton maintains a thread-safe map of in-transit file paths, keyed by the owning user and a generated id.
 *
 * The access pattern for this map is to register a file path when it's moved to an "in-transit" location, and to
 * retrieve and remove it when that file is to be used at its destination.
 */
public final class InTransitFilePathRegistry
{
    private static final Logger LOGGER = LoggerFactory.getLogger(InTransitFilePathRegistry.class);

    /**
     * Registry for tracking existing entries. Key = user + file id, value = file path
     */
    private Map<Credentials, String> m_inTransitFilePathRegistry;

    /**
     * Holder class: the JVM initializes it on the first getInstance call, and class initialization
     * is thread-safe, so one instance is created without locking.
     */
    private static final class ThreadSafeLazyInitializedInTransitFilePathRegistry
    {
        private static final InTransitFilePathRegistry SINGLE_INSTANCE = new InTransitFilePathRegistry();
    }

    public static InTransitFilePathRegistry getInstance()
    {
        return ThreadSafeLazyInitializedInTransitFilePathRegistry.SINGLE_INSTANCE;
    }

    private InTransitFilePathRegistry()
    {
        m_inTransitFilePathRegistry = new ConcurrentHashMap<Credentials, String>();
    }

    /**
     * Creates an id (UUID) for the file, registers the in-transit file path with the registry, and returns the id as a handle that allows for future retrieval
     * of the file path.
     */
    public String registerFilePath(IAuthenticatedUser user, String filePath)
    {
        // A random UUID with hyphens stripped, so a handle is 32 hex characters.
        String id = UUID.randomUUID().toString().replace("-", "");
        // Keyed by user and id, so a handle only resolves for the same user and site.
        m_inTransitFilePathRegistry.put(new Credentials(user, id), filePath);
        // Checked after each insert; entries leave the map only through
        // getAndDeleteFilePathByUserAndId.
        assessSize();
        return id;
    }

    /**
     * Retrieves the in-transit file path by its handle, removes it from the registry and returns it. If no file can be found
     * for the given handle, then the function fails.
     */
    public String getAndDeleteFilePathByUserAndId(IAuthenticatedUser user, String id)
    {
        Credentials key = new Credentials(user, id);
        // remove makes each handle single-use, so a second call with the same handle throws.
        String filePath = m_inTransitFilePathRegistry.remove(key);
        if (filePath == null)
        {
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(1925228222), // "Could not find file to delete"
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException("Could not find file to delete", serverStatusInfo);
        }
        return filePath;
    }

    /**
     * To prevent accidental memory bloat, we assess the size of the in-transit file path registry.
     */
    private void assessSize()
    {
        int size = m_inTransitFilePathRegistry.size();
        // Warns only above 5000 entries and only at multiples of 50, e.g. 5050 and 5100, which
        // keeps log volume down while the map keeps growing.
        if (size > 5000 && size % 50 == 0)
        {
            LOGGER.warn("File path registry has over 1000 entries");
        }
    }

    /**
     * Inner class that represents the user + the file id as a combined key to a map
     */
    public class Credentials
    {
        private IAuthenticatedUser m_user;
        private String m_id;
        private Integer m_hashCode = null;

        public Credentials(IAuthenticatedUser user, String id)
        {
            m_user = user;
            m_id = id;
        }

        /**
         * Compares id, user id and site id rather than user objects, so a fresh IAuthenticatedUser
         * for the same user and site finds the entry.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o instanceof Credentials)
            {
                Credentials other = (Credentials) o;
                return (m_id.equals(other.m_id) && m_user.getUserId() == other.m_user.getUserId() && m_user.getSiteId() == other.m_user.getSiteId());
            }
            else
            {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // The hash is cached on first use. That holds because the fields are never reassigned
            // after construction, and it uses the same three values as equals.
            if (m_hashCode == null)
            {
                m_hashCode = new HashCodeBuilder().append(m_id).append(m_user.getUserId()).append(m_user.getSiteId()).toHashCode();
            }

            return m_hashCode;
        }
    }

}
