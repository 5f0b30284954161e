package com.vallalor.dataalerts.protobuf.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class DataAlertEventOuterClass {

    private DataAlertEventOuterClass() {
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
    static final Descriptors.Descriptor internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_dataalerts_v1_DataAlertEvent_fieldAccessorTable;

    static {
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[] { "\n*tableau/dataalerts/v1/DataAlertEvent.proto\u0012\u0015tableau.dataalerts.v1\"\u00a4\u0001\n\u000eDataAlertEvent\u0012\u000f\n\u0007site_id\u0018\u0001 \u0001(\u0005\u0012\u0017\n\u000fdata_alert_luid\u0018\u0002 \u0001(\t\u0012\u0015\n\rattachment_id\u0018\u0003 \u0001(\t\u0012\u000f\n\u0007measure\u0018\u0004 \u0001(\t\u0012\u0011\n\toperation\u0018\u0005 \u0001(\t\u0012\u0011\n\tthreshold\u0018\u0006 \u0001(\t\u0012\u001a\n\u0012recipient_user_ids\u0018\u0007 \u0003(\u0005B&\n\"com.tableau.dataalerts.protobuf.v1P\u0001b\u0006proto3" },
                                               new Descriptors.FileDescriptor[] { });
        internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_tableau_dataalerts_v1_DataAlertEvent_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor,
            new String[] { "SiteId", "DataAlertLuid", "AttachmentId", "Measure", "Operation", "Threshold",
                           "RecipientUserIds", });
    }
}
