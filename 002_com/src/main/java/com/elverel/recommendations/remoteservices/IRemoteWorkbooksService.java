/*
 * Declares a gRPC client that resolves view ids to the URIs of their parent workbooks. The request
 * converter sends the ids as strings. The response converter parses each returned sheet's id back
 * into an integer and keys it to the sheet's workbook URI.
 */
package com.elverel.recommendations.remoteservices;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceGrpc;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@GrpcRemotableService( serviceName = "monolith_grpc", grpcServiceClass = WorkbookContentServiceGrpc.class )
public interface IRemoteWorkbooksService
{
    // CHECKSTYLE:OFF
    @GrpcRemotableMethod( requestName = "listViews", requestConverterFunctionName = "listViewsRequest", responseConverterFunctionName = "buildViewToWorkbookMap" )
    Map<Integer, String> getWorkbookUriForViews( final Collection<Integer> viewIds );

    static WorkbookContentServiceOuterClass.ListViewsRequest listViewsRequest( final Collection<Integer> viewIds )
    {
        // Ids are sent as decimal strings, so 42 becomes "42". Collecting into a set removes
        // duplicates and fixes no order.
        Set<String> viewsIdsAsStrings = viewIds.stream().map( String::valueOf ).collect( Collectors.toSet() );
        return WorkbookContentServiceOuterClass.ListViewsRequest.newBuilder().addAllVizportalId( viewsIdsAsStrings ).build();
    }

    static Map<Integer, String> buildViewToWorkbookMap( final WorkbookContentServiceOuterClass.ListViewsResponse response )
    {
        Map<Integer, String> viewMap = new HashMap<>();
        for( WorkbookContentServiceOuterClass.Sheet sheet : response.getSheetsList() )
        {
            // Integer.parseInt throws NumberFormatException for a non-numeric id, which fails the
            // whole conversion. If two sheets carry the same id, the later one wins, and requested
            // views the server did not return are simply absent from the map.
            viewMap.put( Integer.parseInt( sheet.getVizportalId() ), sheet.getParentWorkbookUri() );
        }
        return viewMap;
    }
    // CHECKSTYLE:ON
}
