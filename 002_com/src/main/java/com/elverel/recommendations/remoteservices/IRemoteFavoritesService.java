/*
 * Declares a gRPC client method that lists favorites page by page, plus the static converters that
 * turn its four arguments into a ListFavoritesRequest. listFavorites names listFavoritesRequest as
 * its request converter. That converter takes the same parameters in the same order and nests the
 * type list and the id list in their own filter messages.
 */
package com.elverel.recommendations.remoteservices;

import com.vallalor.favorites.v2.ContentIdFilter;
import com.vallalor.favorites.v2.ContentTypeFilter;
import com.vallalor.favorites.v2.FavoritesServiceGrpc;
import com.vallalor.favorites.v2.ListFavoritesRequest;
import com.vallalor.favorites.v2.ListFavoritesResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

import java.util.List;

@GrpcRemotableService( serviceName = "monolith_grpc", grpcServiceClass = FavoritesServiceGrpc.class )
public interface IRemoteFavoritesService
{
    // CHECKSTYLE:OFF
    @GrpcRemotableMethod( requestName = "listFavorites", requestConverterFunctionName = "listFavoritesRequest" )
    ListFavoritesResponse listFavorites( final Integer pageSize,
                                         final String pageToken,
                                         final List<String> typeFilter,
                                         final List<Integer> idFilter );

    static ListFavoritesRequest listFavoritesRequest( final Integer pageSize, final String pageToken, final List<String> typeFilter, final List<Integer> idFilter )
    {
        // pageSize is unboxed into the builder, so a null page size throws NullPointerException. A
        // null pageToken also throws, because generated protobuf setters reject null.
        return ListFavoritesRequest.newBuilder().setPageSize( pageSize ).setPageToken( pageToken )
                .setTypeFilter( contentTypeFilter( typeFilter ) ).setIdFilter( contentIdFilter( idFilter ) ).build();
    }

    static ContentTypeFilter contentTypeFilter( final List<String> typeFilter )
    {
        // An empty list gives a filter with no content types rather than no filter message.
        return ContentTypeFilter.newBuilder().addAllContentType( typeFilter ).build();
    }

    static ContentIdFilter contentIdFilter( final List<Integer> idFilter )
    {
        return ContentIdFilter.newBuilder().addAllId( idFilter ).build();
    }
    // CHECKSTYLE:ON
}
