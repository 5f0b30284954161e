/*
 * Turns plain string maps of connection attributes into the registry's protobuf collections and
 * back, and passes both lookups to the injected connectivity client. For additive attributes, the
 * input map becomes a ConnectionAttributeCollection and a PublishedDataSourceInfo is built from
 * the URI, viewer id and operation type. The client's reply is turned back into a map and handed
 * to EdgePoolConnectivityAttributesHelper.fromMap. For extracts, each map in the list is converted
 * in list order and the client's pool id is returned as is. The two public methods fail
 * differently: the attribute lookup turns any exception into an empty Optional, while the extract
 * lookup rethrows it wrapped.
 */
package com.elverel.domain.online.edgepool;

import com.vallalor.edgepoolregistry.v1.ConnectionAttributeProtobuf.ConnectionAttribute;
import com.vallalor.edgepoolregistry.v1.ConnectionAttributeProtobuf.ConnectionAttributeCollection;
import com.vallalor.edgepoolregistry.v1.PublishedDataSourceInfoProtobuf.PdsCallType;
import com.vallalor.edgepoolregistry.v1.PublishedDataSourceInfoProtobuf.PublishedDataSourceInfo;
import com.elverel.domain.online.edgepool.clients.edgepoolregistry.IEdgePoolRegistryConnectivityServiceClient;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EdgePoolConnectivityService implements IEdgePoolConnectivityService {

  private static final Logger LOGGER = LoggerFactory.getLogger(EdgePoolConnectivityService.class);

  /**
   * Set once by constructor injection; every registry call in this class goes through it.
   */
  private final IEdgePoolRegistryConnectivityServiceClient m_edgePoolRegistryConnectivityService;

  @Autowired
  public EdgePoolConnectivityService(IEdgePoolRegistryConnectivityServiceClient edgePoolRegistryConnectivityService) {
    m_edgePoolRegistryConnectivityService = edgePoolRegistryConnectivityService;
  }

  /**
   * Yields empty in two cases: any exception escaping conversion or the remote call, or a null
   * from fromMap, since the result is wrapped with ofNullable. connAttrs must not be null because
   * its entries are iterated inside the try, and a failure there also ends in empty.
   */
  public Optional<IEdgePoolConnectivityAttributes> getAdditiveEdgePoolConnectionAttributes(
      IAuthenticatedUser actor,
      Map<String, String> connAttrs,
      String datasourceUri,
      String viewerId,
      PublishedDataSourceOperationType opType) {

    Map<String, String> result;

    try {
      // The data source info is always sent. When the URI and viewer id are null, it carries only
      // the call type, if any.
      result = connAttrCollectionToMap(
          m_edgePoolRegistryConnectivityService.getAdditiveEdgePoolConnectionAttributes(
              actor,
              mapToConnAttrCollection(connAttrs),
              Optional.of(buildPublishedDataSourceInfo(datasourceUri, viewerId, opType))
          )
      );
    } catch (Exception e) {
      // Logged at warn and not rethrown, so callers carry on without edge pool attributes instead
      // of failing.
      LOGGER.warn("Exception while fetching RQS attributes from EPRS ", e);
      return java.util.Optional.empty();
    }
    return Optional.ofNullable(EdgePoolConnectivityAttributesHelper.fromMap(result));
  }

  @Override
  public String getPoolForExtract(IAuthenticatedUser actor,
                                  List<Map<String, String>> connAttrsList) {

    // Conversion runs outside the try, so a null list, or a null key or value in a map, throws
    // directly without the error log or the wrapping below.
    List<ConnectionAttributeCollection> conAttrsCollectionList =
        connAttrsList.stream().map(this::mapToConnAttrCollection).collect(Collectors.toList());

    try {
      return m_edgePoolRegistryConnectivityService.getPoolForExtract(actor, conAttrsCollectionList);
    } catch (Exception e) {
      LOGGER.error("Exception while fetching poolId for extract ", e);
      // Checked and unchecked exceptions alike are wrapped in a new RuntimeException, which keeps
      // the registry failure as its cause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Copies each entry into one ConnectionAttribute in the map's iteration order; an empty map
   * gives an empty collection. Generated protobuf setters reject null, so a null key or value
   * throws NullPointerException.
   */
  private ConnectionAttributeCollection mapToConnAttrCollection(
      Map<String, String> connAttrs) {

    ConnectionAttributeCollection.Builder builder = ConnectionAttributeCollection.newBuilder();

    for (Map.Entry<String, String> connAttr : connAttrs.entrySet()) {
      ConnectionAttribute connectionAttribute = ConnectionAttribute.newBuilder()
          .setAttributeName(connAttr.getKey())
          .setAttributeValue(connAttr.getValue()).build();
      builder.addAttributes(connectionAttribute);
    }
    return builder.build();
  }

  /**
   * If the reply repeats an attribute name, the later entry wins: [("a","1"), ("a","2")] gives
   * {a=2}. The result is a HashMap, so reply order is not kept.
   */
  private Map<String, String> connAttrCollectionToMap(
      ConnectionAttributeCollection connAttrCollection) {
    Map<String, String> connAttrs = new HashMap<>();

    List<ConnectionAttribute> connAttrList = connAttrCollection.getAttributesList();
    for (ConnectionAttribute attr : connAttrList) {
      connAttrs.put(attr.getAttributeName(), attr.getAttributeValue());
    }

    return connAttrs;
  }

  /**
   * Each field is set only when its input is non-null, because protobuf setters reject null; unset
   * fields keep their proto defaults. For example (null, null, LIVE_QUERY) gives an info carrying
   * only the call type.
   */
  private PublishedDataSourceInfo buildPublishedDataSourceInfo(String datasourceUri,
                                                               String viewerId, PublishedDataSourceOperationType opType) {
    PublishedDataSourceInfo.Builder builder = PublishedDataSourceInfo.newBuilder();
    if (datasourceUri != null) {
      builder.setDatasourceUri(datasourceUri);
    }
    if (viewerId != null) {
      builder.setViewerId(viewerId);
    }
    PdsCallType pdsCallType = getPdsCallType(opType);
    // A generated enum setter throws IllegalArgumentException for UNRECOGNIZED, so this guard is
    // what lets an unknown operation type leave the call type at its default.
    if (pdsCallType != PdsCallType.UNRECOGNIZED) {
      builder.setPdsCallType(pdsCallType);
    }
    return builder.build();

  }

  /**
   * Maps the two supported operation types one to one; any other value, null included, falls
   * through to UNRECOGNIZED.
   */
  private PdsCallType getPdsCallType(PublishedDataSourceOperationType opType) {
    if (opType == PublishedDataSourceOperationType.LIVE_QUERY) {
      return PdsCallType.LIVE_QUERY;
    }
    if (opType == PublishedDataSourceOperationType.EXTRACT_REFRESH) {
      return PdsCallType.EXTRACT_REFRESH;
    }

    // If no valid opType present in PDS info, we return UNRECOGNIZED and the call type is left unset
    return PdsCallType.UNRECOGNIZED;
  }


}
