/*
 * Builds the protobuf file descriptor behind the service's five message types and exposes a
 * descriptor and field accessor table for each. A static initializer parses the serialized
 * descriptor data with the well-known Timestamp file as its one dependency. It then takes the
 * message types by position and pairs each with the camel-case field names used for reflective
 * access. Message classes and the gRPC binding class reach this data through getDescriptor and the
 * package-private fields, all of which are set once when the class loads.
 */
package com.vallalor.dataacceleration.v1;

public final class DataAccelerationServiceOuterClass {
  private DataAccelerationServiceOuterClass() {}
  /**
   * Adds nothing to the registry, because the file declares no extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Full-registry overload that widens to the lite type and delegates, so both registry kinds
   * behave the same.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor and accessor-table fields are final and assigned only in the static block, so they
   * are ready before any other class can read them.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tableau_dataacceleration_v1_SaveRefreshedAtRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tableau_dataacceleration_v1_SaveRefreshedAtResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_fieldAccessorTable;

  /**
   * Returns the file descriptor; the first call triggers class initialization, so the static block
   * has finished before a value comes back.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, split into string pieces that are concatenated and parsed
    // below; any edit that breaks its encoding makes class loading fail.
    String[] descriptorData = {
      "\n9tableau/dataacceleration/v1/DataAcceler" +
      "ationService.proto\022\033tableau.dataaccelera" +
      "tion.v1\032\037google/protobuf/timestamp.proto\"" +
      "V\n\026SaveRefreshedAtRequest\022\022\n\nsheet_luid\030" +
      "\001 \001(\t\022\027\n\017refreshed_at_ms\030\002 \001(\003\022\017\n\007view_" +
      "id\030\003 \001(\005\"*\n\027SaveRefreshedAtResponse\022\017\n\007s" +
      "uccess\030\001 \001(\b\"\221\001\n-PrefetchMaterializedVie" +
      "wCatalogEntriesRequest\022\023\n\013workbook_id\030\001 " +
      "\001(\005\022\017\n\007view_id\030\002 \001(\005\022:\n\026lowest_query_tim" +
      "estamp\030\003 \001(\0132\032.google.protobuf.Timestamp" +
      "\"|\n.PrefetchMaterializedViewCatalogEntrie" +
      "sResponse\022J\n\007entries\030\001 \003(\01329.tableau.dat" +
      "aacceleration.v1.MaterializedViewCatalogE" +
      "ntry\"\221\002\n\034MaterializedViewCatalogEntry\022\025\n\r" +
      "logical_query\030\001 \001(\t\022\020\n\010metadata\030\002 \001(\t\022$\n" +
      "\034source_connection_attributes\030\003 \001(\t\022 \n\030mv" +
      "_connection_attributes\030\004 \001(\t\022\024\n\frelation_" +
      "xml\030\005 \001(\t\022\022\n\ntable_name\030\006 \001(\t\022=\n\031query_ex" +
      "ecution_timestamp\030\007 \001(\0132\032.google.protobu" +
      "f.Timestamp\022\027\n\017mv_indexing_key\030\010 \001(\t2\337\002\n" +
      "\027DataAccelerationService\022~\n\017SaveRefreshed" +
      "At\0223.tableau.dataacceleration.v1.SaveRefr" +
      "eshedAtRequest\0324.tableau.dataacceleration" +
      ".v1.SaveRefreshedAtResponse\"\000\022\303\001\n&Prefet" +
      "chMaterializedViewCatalogEntries\022J.tablea" +
      "u.dataacceleration.v1.PrefetchMaterialize" +
      "dViewCatalogEntriesRequest\032K.tableau.data" +
      "acceleration.v1.PrefetchMaterializedViewC" +
      "atalogEntriesResponse\"\000B\211\001\n\037com.tableau." +
      "dataacceleration.v1P\001Zdrepos.internal-vcs" +
      ".example/data-acceleration/data-accelerat" +
      "ion-service-go-interface/dataaccelerationb" +
      "\006proto3"
    };
    // The dependency array must hold the Timestamp file descriptor because fields in this file use
    // that type; parsing fails if a needed dependency is absent.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.TimestampProto.getDescriptor(),
        });
    // Message types are picked by declaration order, indexes 0 to 4, so reordering messages in the
    // schema would pair these fields with the wrong types.
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Camel-case field names in field order, used to find accessors reflectively; for example
    // "SheetLuid" resolves to getSheetLuid and setSheetLuid on the message and its builder.
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tableau_dataacceleration_v1_SaveRefreshedAtRequest_descriptor,
        new String[] { "SheetLuid", "RefreshedAtMs", "ViewId", });
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_tableau_dataacceleration_v1_SaveRefreshedAtResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tableau_dataacceleration_v1_SaveRefreshedAtResponse_descriptor,
        new String[] { "Success", });
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesRequest_descriptor,
        new String[] { "WorkbookId", "ViewId", "LowestQueryTimestamp", });
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tableau_dataacceleration_v1_PrefetchMaterializedViewCatalogEntriesResponse_descriptor,
        new String[] { "Entries", });
    internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor,
        new String[] { "LogicalQuery", "Metadata", "SourceConnectionAttributes", "MvConnectionAttributes", "RelationXml", "TableName", "QueryExecutionTimestamp", "MvIndexingKey", });
    // Calls the dependency's getter once more so its class is initialized by the time this class
    // finishes loading.
    com.google.protobuf.TimestampProto.getDescriptor();
  }
}
