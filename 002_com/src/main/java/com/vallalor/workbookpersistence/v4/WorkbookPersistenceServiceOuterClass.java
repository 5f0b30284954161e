package com.vallalor.workbookpersistence.v4;

import com.google.protobuf.Descriptors;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.TimestampProto;

public final class WorkbookPersistenceServiceOuterClass {

    private WorkbookPersistenceServiceOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_ExtractsList_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_ExtractsList_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_ExtractsList_ExtractListItem_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_ExtractsList_ExtractListItem_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_StoreRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_StoreRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_StoreRequest_Metadata_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_StoreRequest_Metadata_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_StoreResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_StoreResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_RetrieveRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_RetrieveRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_RetrieveResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_RetrieveResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_FindRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_FindRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_FindResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_FindResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_DeleteRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_DeleteRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_SosItemIdentifier_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_SosItemIdentifier_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_workbookpersistence_v4_WorkbookPersisted_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_workbookpersistence_v4_WorkbookPersisted_fieldAccessorTable;

    static {
        java.lang.String[] descriptorData = {
                "\n?tableau/workbookpersistence/v4/WorkbookPersistenceService.proto\u0012\u001Etab" +
                        "leau.workbookpersistence.v4\u001A\u001Bgoogle/protobuf/empty.proto\u001A" +
                        "\u001Fgoogle/protobuf/timestamp.proto\"\u009E\u0002\n\fExtractsList\u0012N\n" +
                        "\bextracts\u0018\u0001 \u0003(\u000B2<.tableau.workbookpersistence.v4.Extr" +
                        "actsList.ExtractListItem\u001A\u0083\u0001\n\u000FExtractListItem\u0012F" +
                        "\n\u0004type\u0018\u0001 \u0001(\u000E28.tableau.workbookpersistence.v4.Ex" +
                        "tractsList.ExtractType\u0012\u0012\n\nextract_id\u0018\u0002 \u0001(\u0005" +
                        "\u0012\u0014\n\fextract_guid\u0018\u0003 \u0001(\t\"8\n\u000BExtractType\u0012\u000B\n\u0007UNKNOW" +
                        "N\u0010\u0000\u0012\b\n\u0004FILE\u0010\u0001\u0012\u0007\n\u0003TDE\u0010\u0002\u0012\t\n\u0005" +
                        "HYPER\u0010\u0003\"\u00D3\u0003\n\fStoreRequest\u0012I\n\bmetadata\u0018\u0001 " +
                        "\u0001(\u000B25.tableau.workbookpersistence.v4.StoreRequest.MetadataH" +
                        "\u0000\u0012\u0014\n\ncheckpoint\u0018\u0002 \u0001(\fH\u0000\u001A\u00D8\u0002\n\bMetadata\u0012\u001B" +
                        "\n\u0013parent_content_luid\u0018\u0001 \u0001(\t\u0012\u001F\n\u0017parent" +
                        "_content_revision\u0018\u0002 \u0001(\u0005\u0012?\n\u001Bcheckpoint_prod" +
                        "uced_at_time\u0018\u0003 \u0001(\u000B2\u001A.google.protobuf.Timestamp\u0012" +
                        "\u001E\n\u0016checkpoint_producer_id\u0018\u0004 \u0001(\t\u0012\u001B\n\u0013checkp" +
                        "oint_metadata\u0018\u0005 \u0001(\t\u0012K\n\u0011checkpoint_format\u0018\u0006" +
                        " \u0001(\u000E20.tableau.workbookpersistence.v4.CheckpointFormat\u0012C" +
                        "\n\rextracts_list\u0018\u0007 \u0001(\u000B2,.tableau.workbookpersistence." +
                        "v4.ExtractsListB\u0007\n\u0005Union\"2\n\rStoreResponse\u0012!\n\u0019workbo" +
                        "ok_persistence_luid\u0018\u0001 \u0001(\t\".\n\u000FRetrieveRequest\u0012\u001B" +
                        "\n\u0013parent_content_luid\u0018\u0001 \u0001(\t\"\u0080\u0001\n\u0010RetrieveRespo" +
                        "nse\u0012\u0014\n\ncheckpoint\u0018\u0001 \u0001(\fH\u0000\u0012M\n\u0011checkpoint_fo" +
                        "rmat\u0018\u0002 \u0001(\u000E20.tableau.workbookpersistence.v4.Checkpoi" +
                        "ntFormatH\u0000B\u0007\n\u0005Union\"*\n\u000BFindRequest\u0012\u001B\n\u0013paren" +
                        "t_content_luid\u0018\u0001 \u0001(\t\"\u00FF\u0001\n\fFindResponse\u0012!\n\u0019wo" +
                        "rkbook_persistence_luid\u0018\u0001 \u0001(\t\u0012\u0010\n\brevision\u0018" +
                        "\u0002 \u0001(\u0005\u0012\u001B\n\u0013parent_content_luid\u0018\u0003 \u0001(\t\u0012\u001F" +
                        "\n\u0017parent_content_revision\u0018\u0004 \u0001(\u0005\u0012?\n\u001Bchec" +
                        "kpoint_produced_at_time\u0018\u0005 \u0001(\u000B2\u001A.google.protobu" +
                        "f.Timestamp\u0012\u001E\n\u0016checkpoint_producer_id\u0018\u0006 \u0001(\t\u0012" +
                        "\u001B\n\u0013checkpoint_metadata\u0018\u0007 \u0001(\t\"2\n\rDeleteRequest\u0012!\n" +
                        "\u0019workbook_persistence_luid\u0018\u0001 \u0001(\t\"\u00E9\u0001\n(GetAllSn" +
                        "apshotSosIdsWithSiteInfoResponse\u0012x\n\u0014sos_item_identifiers\u0018" +
                        "\u0001 \u0003(\u000B2Z.tableau.workbookpersistence.v4.GetAllSnapshotSosId" +
                        "sWithSiteInfoResponse.SosItemIdentifier\u001AC\n\u0011SosItemIdentifie" +
                        "r\u0012\u001B\n\u0013wps_snapshot_sos_id\u0018\u0001 \u0001(\t\u0012\u0011\n\tsite_luid\u0018" +
                        "\u0002 \u0001(\t\"\u00A7\u0002\n\u0011WorkbookPersisted\u0012!\n\u0019workbook_persiste" +
                        "nce_luid\u0018\u0001 \u0001(\t\u0012\u0010\n\brevision\u0018\u0002 \u0001(\u0005\u0012\u0013\n\u000B" +
                        "author_luid\u0018\u0003 \u0001(\t\u0012\u0011\n\tsite_luid\u0018\u0004 \u0001(\t\u0012\u001B\n\u0013pa" +
                        "rent_content_luid\u0018\u0005 \u0001(\t\u0012\u001F\n\u0017parent_content_re" +
                        "vision\u0018\u0006 \u0001(\u0005\u0012:\n\u0016checkpoint_produced_at\u0018\u0007 \u0001" +
                        "(\u000B2\u001A.google.protobuf.Timestamp\u0012\u001E\n\u0016checkpoint_produc" +
                        "er_id\u0018\b \u0001(\t\u0012\u001B\n\u0013checkpoint_metadata\u0018\t \u0001(\t*a\n" +
                        "\u0010CheckpointFormat\u0012\u000B\n\u0007UNKNOWN\u0010\u0000\u0012 \n\u001CPOR" +
                        "TABLE_SESSIONS_CHECKPOINT\u0010\u0001\u0012\u001E\n\u001ACOMPRESSED_CHECKP" +
                        "OINT_ZLIB\u0010\u00022\u00BA\u0004\n\u001AWorkbookPersistenceService\u0012h\n" +
                        "\u0005Store\u0012,.tableau.workbookpersistence.v4.StoreReque" +
                        "st\u001A-.tableau.workbookpersistence.v4.StoreResponse\"\u0000(\u0001\u0012" +
                        "q\n\bRetrieve\u0012/.tableau.workbookpersistence.v4.Retriev" +
                        "eRequest\u001A0.tableau.workbookpersistence.v4.RetrieveRespo" +
                        "nse\"\u00000\u0001\u0012c\n\u0004Find\u0012+.tableau.workbookpersistence.v4" +
                        ".FindRequest\u001A,.tableau.workbookpersistence.v4.FindRespons" +
                        "e\"\u0000\u0012Q\n\u0006Delete\u0012-.tableau.workbookpersistence.v4.DeleteR" +
                        "equest\u001A\u0016.google.protobuf.Empty\"\u0000\u0012\u0086\u0001\n GetAllSnapsho" +
                        "tSosIdsWithSiteInfo\u0012\u0016.google.protobuf.Empty\u001AH.tableau." +
                        "workbookpersistence.v4.GetAllSnapshotSosIdsWithSiteInfoResponse\"" +
                        "\u0000B&\n\"com.tableau.workbookpersistence.v4P\u0001b\u0006proto3"
        };
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                        EmptyProto.getDescriptor(),
                        TimestampProto.getDescriptor(),
                });
        internal_static_tableau_workbookpersistence_v4_ExtractsList_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_tableau_workbookpersistence_v4_ExtractsList_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_ExtractsList_descriptor,
                new java.lang.String[]{"Extracts",});
        internal_static_tableau_workbookpersistence_v4_ExtractsList_ExtractListItem_descriptor =
                internal_static_tableau_workbookpersistence_v4_ExtractsList_descriptor.getNestedTypes().get(0);
        internal_static_tableau_workbookpersistence_v4_ExtractsList_ExtractListItem_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_ExtractsList_ExtractListItem_descriptor,
                new java.lang.String[]{"Type", "ExtractId", "ExtractGuid",});
        internal_static_tableau_workbookpersistence_v4_StoreRequest_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_tableau_workbookpersistence_v4_StoreRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_StoreRequest_descriptor,
                new java.lang.String[]{"Metadata", "Checkpoint", "Union",});
        internal_static_tableau_workbookpersistence_v4_StoreRequest_Metadata_descriptor =
                internal_static_tableau_workbookpersistence_v4_StoreRequest_descriptor.getNestedTypes().get(0);
        internal_static_tableau_workbookpersistence_v4_StoreRequest_Metadata_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_StoreRequest_Metadata_descriptor,
                new java.lang.String[]{"ParentContentLuid", "ParentContentRevision", "CheckpointProducedAtTime",
                        "CheckpointProducerId", "CheckpointMetadata", "CheckpointFormat", "ExtractsList",});
        internal_static_tableau_workbookpersistence_v4_StoreResponse_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_tableau_workbookpersistence_v4_StoreResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_StoreResponse_descriptor,
                new java.lang.String[]{"WorkbookPersistenceLuid",});
        internal_static_tableau_workbookpersistence_v4_RetrieveRequest_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_tableau_workbookpersistence_v4_RetrieveRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_RetrieveRequest_descriptor,
                new java.lang.String[]{"ParentContentLuid",});
        internal_static_tableau_workbookpersistence_v4_RetrieveResponse_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_tableau_workbookpersistence_v4_RetrieveResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_RetrieveResponse_descriptor,
                new java.lang.String[]{"Checkpoint", "CheckpointFormat", "Union",});
        internal_static_tableau_workbookpersistence_v4_FindRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_tableau_workbookpersistence_v4_FindRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_FindRequest_descriptor,
                new java.lang.String[]{"ParentContentLuid",});
        internal_static_tableau_workbookpersistence_v4_FindResponse_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_tableau_workbookpersistence_v4_FindResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_FindResponse_descriptor,
                new java.lang.String[]{"WorkbookPersistenceLuid", "Revision", "ParentContentLuid",
                        "ParentContentRevision", "CheckpointProducedAtTime", "CheckpointProducerId",
                        "CheckpointMetadata",});
        internal_static_tableau_workbookpersistence_v4_DeleteRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_tableau_workbookpersistence_v4_DeleteRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_DeleteRequest_descriptor,
                new java.lang.String[]{"WorkbookPersistenceLuid",});
        internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_descriptor,
                new java.lang.String[]{"SosItemIdentifiers",});
        internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_SosItemIdentifier_descriptor =
                internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_descriptor.getNestedTypes().get(0);
        internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_SosItemIdentifier_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_GetAllSnapshotSosIdsWithSiteInfoResponse_SosItemIdentifier_descriptor,
                new java.lang.String[]{"WpsSnapshotSosId", "SiteLuid",});
        internal_static_tableau_workbookpersistence_v4_WorkbookPersisted_descriptor =
                getDescriptor().getMessageTypes().get(9);
        internal_static_tableau_workbookpersistence_v4_WorkbookPersisted_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_workbookpersistence_v4_WorkbookPersisted_descriptor,
                new java.lang.String[]{"WorkbookPersistenceLuid", "Revision", "AuthorLuid", "SiteLuid",
                        "ParentContentLuid", "ParentContentRevision", "CheckpointProducedAt", "CheckpointProducerId",
                        "CheckpointMetadata",});
        EmptyProto.getDescriptor();
        TimestampProto.getDescriptor();
    }

}
