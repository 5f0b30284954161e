package com.elverel.sos;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ListResultV2;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.reconciler.TypeListHelper;
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implements the interactions between SOS server and TDFS */
public final class TdfsRefresher {

  /**
   * Scratch data for one toReconcileWithExternalSource call. A fresh instance is built on every
   * call, so nothing carries over between refreshes.
   */
  private static class State {
    final List<TdfsProvider> m_tdfsSecondaries = new ArrayList<>();
    final Set<String> m_allIds = new HashSet<>();
    final Set<String> m_leftOverIds = new HashSet<>();
    final Map<AbstractProviderV2, Set<String>> m_providerToIds = new HashMap<>();
    final AbstractProviderV2 m_primary;
    TdfsProvider m_tdfsPrimary;

    State(AbstractProviderV2 primary) {
      m_primary = primary;
    }
  }

  private static int s_listPageSize = 1000;

  private static int s_maxPagesToFetch = 10000000;

  private final Logger m_logger;
  private final Type m_type;
  private final List<AbstractProviderV2> m_providers;
  private final IVirtualFolderManager m_virtualFolderManager;

  /**
   * Create a new refresher object for a type.
   *
   * @param type
   *          the type to refresh
   * @param providers
   *          the providers that support this type
   */
  public TdfsRefresher(Type type, List<AbstractProviderV2> providers,
      IVirtualFolderManager virtualFolderManager) {
    // The providers list must be non-empty because every refresh reads element 0 as the primary.
    Preconditions.checkArgument(type != null, "type is null");
    Preconditions.checkArgument(CollectionUtils.isNotEmpty(providers),
        "providers is null or empty");

    m_type = type;
    // The list is kept by reference, not copied, so later changes the caller makes to it are seen
    // by this refresher.
    m_providers = providers;
    m_virtualFolderManager = virtualFolderManager;

    // Each type gets its own logger name, so the logging for one type can be tuned separately.
    m_logger = LoggerFactory
        .getLogger(getClass().getName() + "." + type.getName());
  }

  /**
   * Refreshes toReconcileWithExternalSource jobs for a type to TDFS. (Suppose
   * all of the TdfsProviders involved are healthy)
   *
   * Scenario 1: The primary is a TdfsProvider
   *
   * A list of all items is obtained from the primary IProvider. The lists of
   * all items in each of the secondaries is also obtained.
   *
   * All items are put on the toReconcileWithExternalSource queue if
   * <ul>
   * <li>it is in the primary; or
   * <li>it is in no provider at all.
   * </ul>
   *
   * Scenario 2: The primary is not a TdfsProvider
   *
   * The primary IProvider does not support toReconcileWithExternalSource job.
   *
   * Items that is in this TdfsProvider but not in the primary are put on the
   * toReconcileWithExternalSource queue.
   *
   */
  public int toReconcileWithExternalSource() {
    // The first provider is always the primary. It counts as the TDFS primary only if it is a
    // TdfsProvider.
    final State state = new State(m_providers.get(0));
    for (final AbstractProviderV2 provider : m_providers) {
      if (!(provider instanceof TdfsProvider)) {
        continue;
      }

      // This compares references, so an equal but distinct provider object would be treated as a
      // secondary.
      if (provider == state.m_primary) {
        state.m_tdfsPrimary = (TdfsProvider) provider;
      } else {
        state.m_tdfsSecondaries.add((TdfsProvider) provider);
      }
    }

    // Nothing is listed when no provider is TDFS, so this path returns 0 without touching the
    // type.
    if (state.m_tdfsPrimary == null && state.m_tdfsSecondaries.isEmpty()) {
      m_logger.debug("no TdfsProviders");
      return 0;
    }

    m_logger.info("refreshing toReconcileWithExternalSource");

    final List<String> origIds = getTypeList(m_type);
    if (origIds == null) {
      throw new TableauRuntimeException(
          m_type + " failed to return a list of items",
          new ServerStatusInfo(new TableauErrorCode(293208956),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }

    m_logger.debug("{} items in total", origIds.size());
    final Set<String> ids = transformVirtualFolderIds(origIds);

    // Scenario 1: The primary is a TdfsProvider
    // Provide the union of ids in all providers. We'll figure out which
    // to sync in TDFS

    state.m_allIds.addAll(ids);
    // This starts as every id and shrinks as each provider's ids are removed. What remains are ids
    // held by no provider at all.
    state.m_leftOverIds.addAll(ids);

    for (final AbstractProviderV2 provider : m_providers) {
      final Set<String> providerIds = getIds(provider);
      m_logger.debug("{} has {} items", provider, providerIds.size());

      // Every provider is listed, including non-TDFS ones. This keeps the primary's and each
      // secondary's entries present for the per-provider calculations below.
      state.m_providerToIds.put(provider, providerIds);

      state.m_leftOverIds.removeAll(providerIds);
    }

    for (final String id : state.m_leftOverIds) {
      m_logger.debug("{}/{} is not present in any provider", m_type.getName(),
          id);
    }

    if (state.m_tdfsPrimary != null) {
      calculateAndSendToReconcileForPrimary(state);
    }

    for (final TdfsProvider tdfsSecondary : state.m_tdfsSecondaries) {
      calculateAndSendToReconcileForSecondary(state, tdfsSecondary);
    }

    // Returns the number of distinct ids after virtual folder expansion, not the number of ids
    // sent.
    return ids.size();
  }

  /**
   * Send the toFetchFolderIds job for a type to TDFS. (Suppose both SOS and
   * TDFS are healthy)
   *
   * This only applies to the primary TdfsProvider
   */
  public int toFetchFolderIds() {
    int folderIds = 0;
    final AbstractProviderV2 provider = m_providers.get(0);
    if (!(provider instanceof TdfsProvider)) {
      m_logger.debug("primary is not a TdfsProvider");
      return folderIds;
    }

    if (!(m_type instanceof ISupportsListRecent)) {
      m_logger.debug("type does not support list recent");
      return folderIds;
    }

    m_logger.info("refreshing toFetchFolderIds");

    final List<String> recentIds = ((ISupportsListRecent) m_type)
        .listRecentlyAdded();
    if (CollectionUtils.isEmpty(recentIds)) {
      m_logger.debug("{} has no recently added ids", m_type.getName());
      return folderIds;
    }

    final TdfsProvider tp = (TdfsProvider) provider;
    m_logger.info("sending a toFetchFolderIds list of {} ids to {}",
        recentIds.size(), tp);
    tp.sendToFetchFolderIds(m_type.getName(), recentIds);
    // This counts the ids handed to the provider, not ids that were confirmed as fetched.
    folderIds += recentIds.size();

    return folderIds;
  }

  /**
   * Send the toDeleteFolderIds job for a type to TDFS. (Suppose both SOS and
   * TDFS are healthy)
   *
   * This only applies to the primary TdfsProvider
   */
  public int toDeleteFolderIds() {
    final AbstractProviderV2 provider = m_providers.get(0);
    if (!(provider instanceof TdfsProvider)) {
      m_logger.debug("primary is not a TdfsProvider");
      return 0;
    }

    if (!(m_type instanceof ISupportsListRecent)) {
      m_logger.debug("type does not support list recent");
      return 0;
    }

    m_logger.info("refreshing toDeleteFolderIds");

    final List<String> recentIds = ((ISupportsListRecent) m_type)
        .listRecentlyDeleted();
    if (CollectionUtils.isEmpty(recentIds)) {
      m_logger.debug("{} has no recently deleted ids", m_type.getName());
      return 0;
    }

    final TdfsProvider tp = (TdfsProvider) provider;
    m_logger.info("sending a toDeleteFolderIds list of {} ids to {}",
        recentIds.size(), tp);
    tp.sendToDeleteFolderIds(m_type.getName(), recentIds);

    return recentIds.size();
  }

  /**
   * Forces a sync of all items of this type into the given host repo.
   *
   * All TDFS servers are triggered to persist all local-only items into the
   * given host repo.
   *
   * Only supported when there is at least one TDFS server configured.
   * 
   * @param host
   *          the host repo to sync all items into
   */
  public int forceSync(String host) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(host),
        "host is null or empty");

    final List<TdfsProvider> tdfsProviders = new ArrayList<>();
    final List<AbstractProviderV2> nonTdfsProviders = new ArrayList<>();

    for (final AbstractProviderV2 provider : m_providers) {
      if (provider instanceof TdfsProvider) {
        tdfsProviders.add((TdfsProvider) provider);
      } else {
        nonTdfsProviders.add(provider);
      }
    }

    if (tdfsProviders.isEmpty()) {
      m_logger.debug("no TdfsProviders");
      return 0;
    }

    m_logger.info("force syncing {}", host);

    final List<String> origIds = getTypeList(m_type);
    if (origIds == null) {
      throw new TableauRuntimeException(
          m_type + " failed to return a list of items",
          new ServerStatusInfo(new TableauErrorCode(-867172100),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }

    final Set<String> ids = transformVirtualFolderIds(origIds);

    // Candidates are ids that no non-TDFS provider holds. Ids already present in a non-TDFS
    // provider are never force-synced.
    final Set<String> toForceSync = new HashSet<>(ids);

    for (final AbstractProviderV2 provider : nonTdfsProviders) {
      final Set<String> providerIds = getIds(provider);
      toForceSync.removeAll(providerIds);
    }

    m_logger.info("{} items in total, {} to force sync", ids.size(),
        toForceSync.size());

    if (toForceSync.isEmpty()) {
      // An empty candidate set returns 0, the same value as zero failures.
      return 0;
    }

    final List<String> idsToSync = new ArrayList<>(toForceSync);

    int failures = 0;
    for (final TdfsProvider tdfsProvider : tdfsProviders) {
      // Every TDFS provider gets the full candidate list. The result is the sum of the failure
      // counts they report.
      failures += tdfsProvider.forceSync(m_type.getName(), idsToSync, host);
    }

    return failures;
  }

  /**
   * Sends the primary TdfsProvider the ids that are in the primary or in no
   * secondary.
   *
   * @param state
   */
  private void calculateAndSendToReconcileForPrimary(State state) {
    final Set<String> idsInPrimary = state.m_providerToIds
        .get(state.m_primary);

    final Set<String> idsInSecondaries = new HashSet<>();
    // The secondaries here include non-TDFS providers. An id held only by any non-primary provider
    // is excluded below.
    state.m_providerToIds.forEach((provider, providerIds) -> {
      if (provider != state.m_primary) {
        idsInSecondaries.addAll(providerIds);
      }
    });

    final List<String> finalIds = new ArrayList<>();
    for (final String id : state.m_allIds) {
      final boolean inPrimary = idsInPrimary.contains(id);
      final boolean inASecondary = idsInSecondaries.contains(id);

      // Only send the ones that are in
      // 1. primary or
      // 2. no provider at all
      if (inASecondary && !inPrimary) {
        // An id in neither the primary nor any secondary falls through and is sent. For example,
        // with all = {a, b, c}, primary = {a} and a secondary = {b}, the list is [a, c].
        continue;
      }

      finalIds.add(id);
    }

    m_logger.info("sending a ToReconcileWithExternalSource list of {} ids to {}",
        finalIds.size(), state.m_tdfsPrimary);
    state.m_tdfsPrimary.sendToReconcileWithExternalSource(m_type.getName(),
        finalIds);
  }

  /**
   * Sends a secondary TdfsProvider the ids it has that the primary lacks,
   * plus the ids present in no provider.
   *
   * @param state
   * @param secondary
   */
  private void calculateAndSendToReconcileForSecondary(State state,
      TdfsProvider secondary) {
    // Both lookups find entries because every provider was listed into m_providerToIds.
    final Set<String> idsInPrimary = state.m_providerToIds
        .get(state.m_primary);
    final Set<String> idsInSecondary = state.m_providerToIds.get(secondary);

    final List<String> finalIds = new ArrayList<>();
    for (final String id : state.m_allIds) {
      final boolean inPrimary = idsInPrimary.contains(id);
      final boolean inSecondary = idsInSecondary.contains(id);

      // Only send the ones that are in the given secondary but not in the
      // primary
      if (!inPrimary && inSecondary) {
        finalIds.add(id);
      }
    }

    // Left-over ids are appended for every secondary, and the primary path also includes them. The
    // same id can therefore go to several TDFS providers. They cannot duplicate within this list,
    // because the loop above only adds ids that the secondary holds.
    if (!state.m_leftOverIds.isEmpty()) {
      m_logger.info(
          "there are {} left-over ids; adding them to the list for {}",
          state.m_leftOverIds.size(), secondary);
      finalIds.addAll(state.m_leftOverIds);
    }

    m_logger.info("sending a ToReconcileWithExternalSource list of {} ids to {}",
        finalIds.size(), secondary);
    secondary.sendToReconcileWithExternalSource(m_type.getName(), finalIds);
  }

  private Set<String> getIds(AbstractProviderV2 provider) {
    final Set<SosItemIdentifier> sosIds = new HashSet<>();

    ListResultV2 page = provider.list(m_type.getName(), null);
    // Each call passes the previous page as the cursor. A null or empty page ends the paging, and
    // the Set collapses identifiers repeated across pages.
    while (page != null && !page.isEmpty()) {
      page.getItems().stream().forEach(sosIds::add);
      page = provider.list(m_type.getName(), page);
    }

    final Set<String> ids = new HashSet<>();
    for (final SosItemIdentifier sosid : sosIds) {
      ids.add(sosid.getId());
    }

    return ids;
  }

  /**
   * Replace virtual folder id by list of flat file ids
   * 
   * @param origIds original ids list
   * @return set of ids with all virtual folder ids replaced by flat file ids
   */
  private Set<String> transformVirtualFolderIds(List<String> origIds) {
    Set<String> ids = new HashSet<>();
    List<FolderIdentifierResponse> virtualFolders = null;

    Map<String, FolderIdentifierResponse> virtualFolderMap = new HashMap<>();
    try {
      virtualFolders = m_virtualFolderManager
          .listVirtualFolderIds(m_type.getName());
    } catch (Exception ex) {
      m_logger.error("Failed to get list of virtual folders, type:{}",
          m_type.getName(), ex);
      throw new TableauRuntimeException(
          new ServerStatusInfo(new TableauErrorCode(1147267584),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN),
          ex);
    }
    // When there are no virtual folders, the ids pass through unchanged except that duplicates
    // collapse.
    if (virtualFolders == null || virtualFolders.isEmpty()) {
      ids.addAll(origIds);
    } else {
      // Collectors.toMap throws IllegalStateException if two folders share an id.
      virtualFolderMap = virtualFolders.stream()
          .collect(Collectors.toMap(x -> x.getId(), x -> x));

      for (String id : origIds) {
        if (!virtualFolderMap.containsKey(id)) {
          ids.add(id);
        } else {
          // The folder's own site id scopes the file lookup.
          int siteId = virtualFolderMap.get(id).getSiteId();
          List<String> fileIds = null;
          try {
            fileIds = m_virtualFolderManager
                .listFileIdsInVirtualFolder(m_type.getName(), id, siteId);
          } catch (Exception ex) {
            m_logger.error(
                "failed to get list of files under the virtual folder, type:{} id:{} siteId:{}",
                m_type.getName(), id, siteId, ex);
            throw new TableauRuntimeException(
                new ServerStatusInfo(new TableauErrorCode(-592881933),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                ex);
          }
          if (fileIds == null) {
            m_logger.error(
                "listFileIdsInVirtualFolder returned null for virtual folder {}",
                id);
            throw new TableauRuntimeException(
                "listFileIdsInVirtualFolder returned null for virtual folder "
                    + id,
                new ServerStatusInfo(new TableauErrorCode(-465436505),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
          }
          m_logger.info("transform virtual folder id {} into list of file ids {}", id, String.join(",", fileIds));
          // Each virtual folder id is replaced by its file ids, and the folder id itself is
          // dropped. A file id reached through several folders, or also listed directly, appears
          // once.
          ids.addAll(fileIds);
        }
      }
    }
    m_logger.info(
        "transformVirtualFolderIds finished, original number of ids:{}, number of ids after transform:{}",
        origIds.size(), ids.size());
    return ids;
  }

  private List<String> getTypeList(Type sostype) {
    final TypeListHelper typeListHelper = new TypeListHelper(sostype,
        s_listPageSize);
    List<String> idList = new ArrayList<>();
    if (typeListHelper.isV2Type()) {
      int numOfPages = 0;
      final Iterator<Collection<SosItemIdentifier>> iter = typeListHelper
          .getV2Iterator();

      // Paging is capped at s_maxPagesToFetch pages. s_listPageSize is the page size handed to
      // TypeListHelper.
      while (numOfPages < s_maxPagesToFetch && iter.hasNext()) {
        numOfPages++;
        final Collection<SosItemIdentifier> ids = iter.next();
        idList.addAll(
            ids.stream().map(x -> x.getId()).collect(Collectors.toList()));
      }
      // This throws once the counter reaches the cap, whether or not the iterator had more pages
      // left.
      if (numOfPages >= s_maxPagesToFetch) {
        m_logger.error(
            "the type {} list contains too many pages, maxPagestoFetch:{}",
            sostype.getName(), s_maxPagesToFetch);
        throw new RuntimeException(
            "the type list contains too many pages, maxPagestoFetch:"
                + s_maxPagesToFetch);
      }
    } else {
      // Non-V2 types return their whole list in one call, with no page cap.
      idList = sostype.list();
    }
    if (idList != null) {
      m_logger.info("{} items in total", idList.size());
    }
    return idList;
  }
}
