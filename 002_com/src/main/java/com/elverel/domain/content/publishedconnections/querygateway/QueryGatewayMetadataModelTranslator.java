/*
 * Converts between the connection-attribute and column models and their query gateway protobuf
 * messages, one element at a time, keeping list order. Attribute conversion puts the value in the
 * secured or unsecured field according to the isSecure flag. Column conversion copies each field
 * onto a PhysicalColumnMetadata builder.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

import com.vallalor.datacomposition.querygateway.v1.ColumnProtobuf;
import com.vallalor.datacomposition.querygateway.v1.ConnectionInfoProtobuf;
import com.elverel.domain.content.publishedconnections.entity.metadata.PhysicalColumnMetadata;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class QueryGatewayMetadataModelTranslator {
  public Collection<ConnectionInfoProtobuf.ConnectionAttribute> translateConnectionAttributesModelToProtobuf(
      Collection<IConnectionAttribute> model) {
    return model.stream()
        .map(this::translateConnectionAttributeModelToProtobuf)
        .collect(Collectors.toList());
  }

  private ConnectionInfoProtobuf.ConnectionAttribute translateConnectionAttributeModelToProtobuf(
      IConnectionAttribute model) {
    ConnectionInfoProtobuf.ConnectionAttribute.Builder builder =
        ConnectionInfoProtobuf.ConnectionAttribute.newBuilder();

    // The secured and unsecured values are alternative cases of the protobuf attribute value, and
    // the fetcher's log masking relies on secure attributes landing in the secured case.
    if (model.isSecure()) {
      builder.setSecuredValue(model.getAttributeValue());
    } else {
      builder.setUnsecuredValue(model.getAttributeValue());
    }
    builder.setAttributeName(model.getAttributeName());

    return builder.build();
  }

  public List<PhysicalColumnMetadata> translateColumnsProtobufToModel(
      List<ColumnProtobuf.Column> protobuf) {
    return protobuf.stream().map(this::translateColumnProtobufToModel).collect(Collectors.toList());
  }

  private PhysicalColumnMetadata translateColumnProtobufToModel(
      ColumnProtobuf.Column protobuf) {
    // Enum fields are read through their numeric getters, so raw protobuf numbers, including ones
    // the generated enum does not know, are passed to the model builder's ByValue setters.
    return PhysicalColumnMetadata.newBuilder()
        .withName(protobuf.getName())
        .withDataTypeByValue(protobuf.getDataTypeValue())
        .withPrimaryKey(protobuf.getPrimaryKey())
        .withPrimaryKeyTableName(protobuf.getPrimaryKeyTableName())
        .withPrimaryKeyFieldName(protobuf.getPrimaryKeyFieldName())
        .withCollation(protobuf.getCollation())
        .withWidth(protobuf.getWidth())
        .withRemoteDataTypeByValue(protobuf.getRemoteTypeValue())
        .withAggTypeByValue(protobuf.getAggTypeValue())
        .withOrdinal(protobuf.getOrdinal())
        .build();
  }

  private boolean isDefaultProtobufValue(int val) {
    return val == 0;
  }

  private boolean isDefaultProtobufValue(String val) {
    return "".equals(val);
  }
}
