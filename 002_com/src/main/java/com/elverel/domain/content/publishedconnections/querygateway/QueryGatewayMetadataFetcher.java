/*
 * Fetches column metadata and the list of supported connection classes from the query gateway
 * service. fetchTableColumnMetadata builds connection attributes from a revision and translates
 * them to protobuf. It then opens a gateway session and a connection in it, sends one
 * describe-columns request and translates the returned columns back into model objects. Every
 * gateway call runs inside a session that a finally block deletes, with the connection deleted
 * first. Secured values are sent in the secured protobuf field and masked in log output.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

import com.vallalor.datacomposition.querygateway.v1.ConnectionInfoProtobuf;
import com.vallalor.datacomposition.querygateway.v1.QueryGatewayServiceProtobuf;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.content.publishedconnections.crypto.EncryptedAttributeCodec;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.metadata.PhysicalColumnMetadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueryGatewayMetadataFetcher {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * Proxy built once in the constructor; every gateway call from this class goes through it.
   */
  private final IQueryGatewayGrpcService m_client;
  private final QueryGatewayMetadataModelTranslator m_modelTranslator;
  private final EncryptedAttributeCodec m_encryptedAttributeCodec;

  @Autowired
  public QueryGatewayMetadataFetcher(
      ProxyClientFactory clientFactory,
      EncryptedAttributeCodec encryptedAttributeCodec,
      QueryGatewayMetadataModelTranslator modelTranslator) {
    m_client = clientFactory.createClient(IQueryGatewayGrpcService.class);
    m_encryptedAttributeCodec = encryptedAttributeCodec;
    m_modelTranslator = modelTranslator;
  }

  /**
   * Throws IllegalStateException if the revision has no table for pconnTableLuid, and
   * RuntimeException carrying the gateway's error text when the response reports an error.
   */
  public List<PhysicalColumnMetadata> fetchTableColumnMetadata(
      Revision revision,
      UUID pconnTableLuid) {
    Collection<IConnectionAttribute> connectionAttributes =
        getConnectionAttributes(revision, pconnTableLuid, m_encryptedAttributeCodec);
    Collection<ConnectionInfoProtobuf.ConnectionAttribute> protobufConnectionAttributes =
        m_modelTranslator.translateConnectionAttributesModelToProtobuf(connectionAttributes);

    // Kept null until creation succeeds, so the finally block deletes only what was actually
    // created; if session creation throws, nothing is deleted.
    String sessionId = null;
    String connectionId = null;
    try {
      sessionId = createQgsSession();
      connectionId = createQgsConnection(
          sessionId,
          protobufConnectionAttributes);

      RevisionTable table = revision.getTableForLuid(pconnTableLuid)
          .orElseThrow(() -> new IllegalStateException(
              "expected revision table for pconn table luid " + pconnTableLuid));
      QueryGatewayServiceProtobuf.DescribeColumnsWithSessionRequest.Builder requestBuilder =
          QueryGatewayServiceProtobuf.DescribeColumnsWithSessionRequest.newBuilder()
              .setSessionId(sessionId)
              .setConnectionId(connectionId);
      // The request names either the custom SQL or the qualified table name, never both, and
      // custom SQL wins when the table has it.
      if (table.hasCustomSql()) {
        requestBuilder.setCustomSql(table.getCustomSqlQuery());
      } else {
        requestBuilder.setTable(table.getQualifiedName());
      }
      QueryGatewayServiceProtobuf.DescribeColumnsWithSessionRequest request = requestBuilder.build();

      // Logged through the local toString, which masks secured values as *****.
      m_logger.info(
          "Fetching table metadata for table {}: {}",
          pconnTableLuid,
          toString(protobufConnectionAttributes));
      QueryGatewayServiceProtobuf.DescribeColumnsWithSessionResponse response =
          m_client.describeColumnsWithSession(request);
      m_logger.info("Fetched table metadata for table {}", pconnTableLuid);
      m_logger.info("");
      // This checks the error reported inside a returned response; a call that throws propagates
      // directly, and the finally cleanup still runs.
      if (response.hasError()) {
        throw new RuntimeException(response.getError().toString());
      }

      return m_modelTranslator.translateColumnsProtobufToModel(response.getColumnsList());
    } finally {
      // The connection belongs to the session, so it is deleted before the session; a session
      // whose connection creation failed is still deleted.
      if (sessionId != null) {
        if (connectionId != null) {
          deleteQgsConnection(sessionId, connectionId);
        }
        deleteQgsSession(sessionId);
      }
    }
  }

  /**
   * Opens a session only to ask for the supported connection types, and returns their db classes
   * with duplicates merged by the Set.
   */
  public Set<String> fetchSupportedConnectionDbClasses() {
    String sessionId = null;
    try {
      sessionId = createQgsSession();

      QueryGatewayServiceProtobuf.ListSupportedConnectionTypesResponse response =
          m_client.listSupportedConnectionTypes(
              QueryGatewayServiceProtobuf.ListSupportedConnectionTypesRequest.newBuilder()
                  .setSessionId(sessionId)
                  .build());

      return response.getSupportedConnectionsList().stream().map(descriptor -> descriptor.getDbClass()).collect(Collectors.toSet());
    } finally {
      if (sessionId != null) {
        deleteQgsSession(sessionId);
      }
    }
  }

  /**
   * Returns the connection attributes to pass to QGS, built from the revision's unsecured and
   * decrypted secured attributes.
   */
  public static Collection<IConnectionAttribute> getConnectionAttributes(
      Revision revision,
      UUID pconnTableLuid,
      EncryptedAttributeCodec encryptedAttributeCodec) {
    Map<String, String> unsecuredConnectionAttributes = revision.getUnsecuredConnectionAttributes();
    // Keyed by attribute name, so secured entries added below replace unsecured ones with the same
    // name.
    Map<String, IConnectionAttribute> ret =
        unsecuredConnectionAttributes.entrySet()
            .stream()
            .collect(
                Collectors.toMap(
                    e -> e.getKey(),
                    e-> ConnectionAttributeImpl.newBuilder()
                        .setName(e.getKey())
                        .setValue(e.getValue())
                        .setHasSecureValue(false)
                        .build()));

    // Add any secured values. These take precedence over unsecured values with the same name.
    Map<String, String> securedConnectionAttributes =
        encryptedAttributeCodec.decrypt(revision.getEncryptedValueAndAssetKey().orElse(null));
    // A null decrypt result adds no secured attributes and leaves the unsecured ones as they are.
    if (securedConnectionAttributes != null) {
      ret.putAll(
          securedConnectionAttributes.entrySet()
              .stream()
              .collect(
                  Collectors.toMap(
                      e -> e.getKey(),
                      e-> ConnectionAttributeImpl.newBuilder()
                          .setName(e.getKey())
                          .setValue(e.getValue())
                          .setHasSecureValue(true)
                          .build())));
    }

    // Only an unset or empty connection dbname is filled in from the pconn table.
    IConnectionAttribute dbName = ret.get(ConnectionAttributeNames.DBNAME);
    // A non-empty dbname, secured or not, is kept. The table is looked up only when dbname is
    // missing or empty, so only then can a missing table throw. Example: unsecured {server=h,
    // dbname=""} plus secured {password=p} gives server, password, and dbname taken from the table
    // if the table's name is non-empty, and otherwise dbname stays "".
    if (dbName == null || dbName.getAttributeValue().isEmpty()) {
      RevisionTable table = revision.getTableForLuid(pconnTableLuid)
          .orElseThrow(() -> new IllegalStateException(
              "expected revision table for pconn table luid " + pconnTableLuid));
      String dbNameFromTable = table.getDatabaseName();
      if (dbNameFromTable != null && !dbNameFromTable.equals("")) {
        // The filled-in dbname is built without setHasSecureValue, so it is sent as an unsecured
        // value.
        ret.put(
            ConnectionAttributeNames.DBNAME,
            ConnectionAttributeImpl.newBuilder()
                .setName(ConnectionAttributeNames.DBNAME)
                .setValue(table.getDatabaseName())
                .build());
      }
    }

    // Collectors.toMap gives no ordering guarantee, so the order of the attributes sent to the
    // gateway is not fixed.
    return ret.values();
  }

  private String createQgsSession() {
    // The session is created from an empty default request, and the returned id scopes every later
    // call.
    QueryGatewayServiceProtobuf.CreateSessionResponse response = m_client.createSession(
        QueryGatewayServiceProtobuf.CreateSessionRequest.getDefaultInstance());
    return response.getSessionId();
  }

  private void deleteQgsSession(String sessionId) {
    QueryGatewayServiceProtobuf.DeleteSessionRequest request =
        QueryGatewayServiceProtobuf.DeleteSessionRequest.newBuilder()
            .setSessionId(sessionId)
            .build();
    m_client.deleteSession(request);
  }

  private String createQgsConnection(
      String sessionId,
      Collection<ConnectionInfoProtobuf.ConnectionAttribute> connectionAttributes) {
    QueryGatewayServiceProtobuf.CreateConnectionRequest request =
        QueryGatewayServiceProtobuf.CreateConnectionRequest
            .newBuilder()
            .setSessionId(sessionId)
            .addAllConnectionAttributes(connectionAttributes)
            .build();
    QueryGatewayServiceProtobuf.CreateConnectionResponse response = m_client.createConnection(request);
    // The returned id identifies the connection within its session and is needed both for
    // describing columns and for deleting the connection.
    return response.getConnectionId();
  }

  private void deleteQgsConnection(String sessionId, String connectionId) {
    QueryGatewayServiceProtobuf.DeleteConnectionRequest request =
        QueryGatewayServiceProtobuf.DeleteConnectionRequest.newBuilder()
            .setSessionId(sessionId)
            .setConnectionId(connectionId)
            .build();
    m_client.deleteConnection(request);
  }

  /**
   * Renders the list in short-prefix style, with a single field holding the array of name=value
   * entries produced by the method below.
   */
  private static String toString(Collection<ConnectionInfoProtobuf.ConnectionAttribute> attributesProtobuf) {
    return new ToStringBuilder(attributesProtobuf, ToStringStyle.SHORT_PREFIX_STYLE)
        .append(
            attributesProtobuf.stream()
                .map(QueryGatewayMetadataFetcher::toString)
                .toArray())
        .toString();
  }

  private static String toString(ConnectionInfoProtobuf.ConnectionAttribute attributeProtobuf) {
    String value;
    // Checks which oneof case is set rather than reading the secured field, so a secured value is
    // replaced by ***** and is never formatted.
    if (attributeProtobuf.getAttributeValueCase()
        .equals(ConnectionInfoProtobuf.ConnectionAttribute.AttributeValueCase.SECURED_VALUE)) {
      value = "*****";
    } else {
      value = attributeProtobuf.getUnsecuredValue();
    }
    return String.format("%s=%s", attributeProtobuf.getAttributeName(), value);
  }
}
