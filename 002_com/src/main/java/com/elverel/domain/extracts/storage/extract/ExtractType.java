/*
 * Exposes extracts to the sos framework under the type name "extract". It lists descriptors of
 * non-orphaned extracts (all, recent, or paged with site ids) and removes orphaned extracts from
 * the database. Listing recent items and each deletion pass first purge extract sessions created
 * before the last database start. Orphans come in two groups, shared and unshared. Both groups are
 * deleted, but only the unshared ones are reported back, as descriptors or as site-scoped
 * identifiers. A failed deletion is logged and skipped, not thrown.
 */
package com.elverel.domain.extracts.storage.extract;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.sos.ISupportsListRecent;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class ExtractType extends Type implements ISupportsListPaged, ISupportsListToDeleteItems, ISupportsListRecent
{
    public static final String TYPENAME = "extract";
    private final IExtractService m_extractService;
    private final IExtractSessionService m_extractSessionService;

    @Autowired
    public ExtractType(IExtractService extractService, IExtractSessionService extractSessionService) {
        super(TYPENAME);
        m_extractService = extractService;
        m_extractSessionService = extractSessionService;
    }

    @Override
    public String generateId() {
        // Produces a braced, upper-case random UUID, such as
        // "{3F2504E0-4F89-11D3-9A0C-0305E82C3301}".
        return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
    }

    @Override
    public List<String> list() {
        // The result passes through dedupe, so its order is not that of the service's list.
        return dedupe( m_extractService.getAllNonOrphans() );
    }

    @Override
    public List<String> listRecentlyAdded() {
        // Stale sessions are purged before the recent extracts are fetched, and the purge count is
        // logged.
        int count = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        getLogger().info( "Deleted {} extract_sessions created prior to last DB start time", count );
        return dedupe( m_extractService.getRecentNonOrphans() );
    }

    @Override
    public List<String> listRecentlyDeleted() {
        // Despite its name, this call deletes orphaned extracts and returns the descriptors it
        // removed.
        return reapItems();
    }

    private List<String> reapItems() {
        int count = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        getLogger().info("Deleted {} extract_sessions created prior to last DB start time", count);

        IExtractService.IOrphanedExtracts orphans = m_extractService.getOrphans();
        // With no orphan data, nothing is deleted, though the session purge above has already run.
        if ( orphans == null ) {
            return Collections.emptyList();
        }

        // Shared orphans are deleted but never returned; if one deletion fails, the loop moves on
        // to the next.
        for ( IExtract orphan : orphans.getSharedOrphans() ) {
            // An empty or null descriptor is only logged here; the deletion is still attempted.
            if( orphan.getDescriptor() == null || orphan.getDescriptor().isEmpty() ) {
                getLogger().error( "Null Descriptor for the shared orphan with id {}", orphan.getId() );
            }
            getLogger().info( "Deleting shared orphan from database {}", orphan.getDescriptor() );
            try {
                m_extractService.deleteExtract( orphan );
            } catch (Exception ex) {
                getLogger().warn( "Deleting shared orphan from database failed", ex );
            }
        }

        // A set, so the same descriptor is reported only once; sized from the unshared count.
        Set<String> recentlyDeleted = Sets.newHashSetWithExpectedSize( orphans.getUnsharedOrphans().size() );
        for ( IExtract orphan : orphans.getUnsharedOrphans() ) {
            if( orphan.getDescriptor() == null || orphan.getDescriptor().isEmpty() ) {
                getLogger().error( "Null Descriptor for the unshared orphan with id {}", orphan.getId() );
            }
            getLogger().info( "Deleting unshared orphan from database {}", orphan.getDescriptor() );
            try {
                m_extractService.deleteExtract( orphan );
            } catch (Exception ex) {
                getLogger().warn( "Deleting unshared orphan from database failed", ex );
                // An extract whose deletion failed is left out of the result.
                continue;
            }
            // Orphans with a null or empty descriptor are still deleted but cannot be reported.
            if( !Strings.isNullOrEmpty( orphan.getDescriptor() ) ) {
                recentlyDeleted.add( orphan.getDescriptor() );
            }
        }

        return new ArrayList<>( recentlyDeleted );
    }

    @SuppressFBWarnings("CLI_CONSTANT_LIST_INDEX")
    private List<String> dedupe( List<String> in ) {
        final Set<String> deduped = in.stream().collect( Collectors.toSet() );
        if ( deduped.contains( null ) ) {
            deduped.remove( null );
            getLogger().warn( "The database has one or more extracts with null descriptor IDs. " +
                    "Linked resources using these extracts will not be included in the backup." );
            List<Object[]> dbResult = m_extractService.getLinkedResourcesWithNullDescriptor();
            for ( Object[] resourceInfo : dbResult ) {
                getLogger().warn( "A linked resource has an extract with null descriptor. " +
                        "Extract id: {} - {} id: {} : name: {}",
                        resourceInfo[0], resourceInfo[1], resourceInfo[2], resourceInfo[3]);
            }
        }
        return new ArrayList<>( deduped );
    }

    @Override
    public SortedMap<Comparable, SosItemIdentifier> listPaged( Comparable lastEndIndex, int pageSize ) {
        return (SortedMap) m_extractService
                .getAllNonOrphansPagedWithSiteInfo( (Integer) lastEndIndex, pageSize )
                .stream()
                .collect( Collectors.toMap(
                        result -> ((Integer)result[2]),
                        result -> new SosItemIdentifier(new SosSiteContext((Integer)result[1]), (String)result[0]),
                    (v1, v2) -> { throw new RuntimeException(String.format("Duplicate key for values %s and %s", v1, v2)); },
                    TreeMap::new) );
    }

    @Override
    public Comparable getInitialIndex() {
        // Integer zero, matching the Integer cast in listPaged.
        return 0;
    }

    @Override
    public Collection<SosItemIdentifier> listToDeleteItems() {
        // Same deletion pass as reapItems, but it returns site-scoped identifiers and does not
        // merge duplicate descriptors.
        int count = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        getLogger().info("Deleted {} extract_sessions created prior to last DB start time", count);

        IExtractService.IOrphanedExtracts orphans = m_extractService.getOrphans();
        if ( orphans == null ) {
            return Collections.emptyList();
        }

        orphans.getSharedOrphans().forEach( orphan -> {
            if( Strings.isNullOrEmpty( orphan.getDescriptor() ) ) {
                getLogger().error( "Null Descriptor for the shared orphan with id {}", orphan.getId() );
            }
            getLogger().info( "Deleting shared orphan from database {}", orphan.getDescriptor() );
            try {
                m_extractService.deleteExtract( orphan );
            } catch (Exception ex) {
                getLogger().warn( "Deleting shared orphan from database failed", ex );
            }
        } );

        // The filter deletes each unshared orphan as a side effect, one at a time, while the
        // stream is collected. An orphan is kept only if its descriptor is non-empty and its
        // deletion did not throw.
        return orphans.getUnsharedOrphans().stream().filter( orphan -> {
            boolean res = true;
            // An empty descriptor drops the orphan from the result, but the deletion below still
            // runs.
            if( Strings.isNullOrEmpty( orphan.getDescriptor() )) {
                getLogger().error( "Null Descriptor for the unshared orphan with id {}", orphan.getId() );
                res = false;
            }
            getLogger().info( "Deleting unshared orphan from database {}", orphan.getDescriptor() );
            try {
                m_extractService.deleteExtract( orphan );
            } catch (Exception ex) {
                getLogger().warn( "Deleting unshared orphan from database failed", ex );
                res = false;
            }
            // Only kept orphans reach this map, and each becomes an identifier built from the
            // orphan's own site id.
            return res;
        } ).map( orphan ->  new SosItemIdentifier( new SosSiteContext( orphan.getSiteId() ), orphan.getDescriptor() ))
            .collect( Collectors.toList() );
    }
}
