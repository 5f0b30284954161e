/*
 * Shared string constants naming the data server service and its gRPC access feature flag.
 */
package com.elverel.controller.dataserver.appconfig;

public class ConfigurationSupport {

   static public final String FEATURES_PREFIX = "features.";

   static public final String DATASERVER_GRPC_ACCESS_FLAG = "DataserverGrpcAccess";
   static public final String SERVICE_NAME = "dataServerService";
   /**
    * Concatenates to "features.DataserverGrpcAccess".
    */
   static public final String DATASERVER_GRPC_FEATURE_FLAG = FEATURES_PREFIX + DATASERVER_GRPC_ACCESS_FLAG;
}
