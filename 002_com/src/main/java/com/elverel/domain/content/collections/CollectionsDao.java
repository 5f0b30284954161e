/*
 * Gives the generic server-content DAO layer access to collections by passing each call through to
 * ICollectionsService. It answers for ContentType.COLLECTION. fetchStructureInfo pairs each
 * collection id with its owner id.
 */
package com.elverel.domain.content.collections;

import com.google.common.base.Preconditions;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class CollectionsDao implements IServerContentDao {

  private final ICollectionsService m_collectionsService;

  @Autowired
  public CollectionsDao(ICollectionsService collectionsService) {
    m_collectionsService = collectionsService;
  }

  @Override
  public ContentType handledContentType() {
    return ContentType.COLLECTION;
  }

  @Override
  public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
    // A null set fails with NullPointerException, and an empty set fails with
    // IllegalArgumentException.
    Preconditions.checkNotNull(contentIds);
    Preconditions.checkArgument(contentIds.size() > 0);

    // Copying to a list fixes one order, so owner i must belong to collection i; a shorter owner
    // list makes ownerIds.get(i) throw IndexOutOfBoundsException.
    List<Integer> collectionIds = new ArrayList<>(contentIds);

    List<Integer> ownerIds = m_collectionsService.getOwnersForCollections(collectionIds);

    // When no owners come back, the result is empty instead of rows with missing owners.
    if (ownerIds.isEmpty()) {
      return Collections.emptyList();
    }

    // Correlate the returned owner ids to the collection ids
    return IntStream.range(0, collectionIds.size())
        .mapToObj(i -> new Object[] { collectionIds.get(i), ownerIds.get(i) })
        .collect(Collectors.toList());
  }

  @Override
  public List<Integer> findIdsBySitePaged(int siteId, int startId, int maxSize) {
    // A zero or negative page size is rejected before the service is called.
    Preconditions.checkArgument(maxSize > 0);
    return m_collectionsService.findIdsBySitePaged(siteId, startId, maxSize);
  }

  @Override
  public long getCountBySiteId(int siteId) {
    return m_collectionsService.getCountOfCollectionsAcrossSite(siteId);
  }

  @Override
  public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> contentIds) {
    // Every call throws, so callers must not use name lookup for collections.
    throw new NotImplementedException("Collections does not support getContentIdsByNameAndIds");
  }
}
