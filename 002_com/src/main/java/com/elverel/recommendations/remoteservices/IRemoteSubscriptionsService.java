/*
 * Declares a gRPC client method that lists subscriptions page by page and returns only the ids of
 * their targets. Its request converter packs a page size, a page token, one target type and a
 * collection of target ids into a ListSubscriptionsRequest. Its response converter reduces the
 * reply to a PagedResponse holding those target ids and the next page token.
 */
package com.elverel.recommendations.remoteservices;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.subscriptions.v2.ListSubscriptionsRequest;
import com.vallalor.subscriptions.v2.ListSubscriptionsResponse;
import com.vallalor.subscriptions.v2.Subscription;
import com.vallalor.subscriptions.v2.SubscriptionsServiceGrpc;
import com.vallalor.subscriptions.v2.TargetIdFilter;
import com.elverel.recommendations.service.PagedResponse;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@GrpcRemotableService( serviceName = "monolith_grpc", grpcServiceClass = SubscriptionsServiceGrpc.class )
public interface IRemoteSubscriptionsService
{
    // CHECKSTYLE:OFF
    @GrpcRemotableMethod( requestName = "listSubscriptions", requestConverterFunctionName = "listSubscriptionsRequest", responseConverterFunctionName = "listSubscriptionsResponse" )
    PagedResponse<Integer> listSubscriptions( final Integer pageSize,
                                              final String pageToken,
                                              final String typeFilter,
                                              final Collection<Integer> idFilter );

    static ListSubscriptionsRequest listSubscriptionsRequest( final Integer pageSize, final String pageToken,
                                                              final String typeFilter, final Collection<Integer> idFilter )
    {
        // Unlike the favorites request, the type filter here is a single string set as the target
        // type, not a list. As with any protobuf setter, a null page size or token throws
        // NullPointerException.
        return ListSubscriptionsRequest.newBuilder().setPageSize( pageSize ).setPageToken( pageToken )
                .setTargetType( typeFilter ).setTargetIdFilter( targetIdFilter( idFilter ) ).build();
    }

    static TargetIdFilter targetIdFilter( final Collection<Integer> idFilter )
    {
        // The collection's iteration order becomes the order of the ids in the filter.
        return TargetIdFilter.newBuilder().addAllTargetId( idFilter ).build();
    }

    static PagedResponse<Integer> listSubscriptionsResponse( final ListSubscriptionsResponse response )
    {
        // Only the target id of each subscription is kept. Order follows the response, and a
        // target that appears in several subscriptions appears several times.
        List<Integer> targetIds = response.getSubscriptionsList().stream()
                                      .map( Subscription::getTargetId )
                                      .collect( Collectors.toList() );
        // An empty page still yields a PagedResponse, with an empty id list and whatever token the
        // server returned.
        return new PagedResponse<>( targetIds, response.getNextPageToken() );
    }
    // CHECKSTYLE:ON
}
