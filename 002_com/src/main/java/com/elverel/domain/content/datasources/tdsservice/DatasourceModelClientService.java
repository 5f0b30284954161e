/*
 * Sends datasource published, deleted and modified notifications to the datasource model service
 * over gRPC. Each request identifies the datasource by a URI built from its site id and id. Every
 * call creates a fresh blocking stub on the tds_service channel with a 30-second deadline, so the
 * caller's thread waits for each reply.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.vallalor.datasourcemodel.v1.DataSourceModelServiceGrpc;
import com.vallalor.datasourcemodel.v1.DataSourceModelServiceProtobuf;
import com.vallalor.grpc.channels.ChannelCache;
import com.elverel.domain.content.datasources.IDatasource;

import io.grpc.Channel;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceModelClientService
{
    private final ChannelCache m_channelCache;

    /**
     * Sent in place of a null TDS LUID, because protobuf builder setters throw
     * NullPointerException when given null.
     */
    private static final String MISSING_TDS_LUID = "";

    @Autowired
    public DatasourceModelClientService(ChannelCache channelCache)
    {
        m_channelCache = channelCache;
    }

    public void notifyDatasourcePublished(IDatasource datasource)
    {
        String datasourceUri = toDatasourceUri(datasource);
        DataSourceModelServiceProtobuf.DataSourcePublishedRequest request =  DataSourceModelServiceProtobuf.DataSourcePublishedRequest.newBuilder()
                                                                        .setDatasourceUri(datasourceUri)
                                                                        .build();

        // The reply is discarded; a failed or timed-out call throws from the blocking stub to the
        // caller.
        getStub().dataSourcePublished(request);
    }

    public void notifyDatasourceDeleted(IDatasource datasource)
    {
        String datasourceUri = toDatasourceUri(datasource);
        // Of the three notifications, only the delete request also carries the TDS LUID alongside
        // the URI.
        DataSourceModelServiceProtobuf.DataSourceDeletedRequest request = DataSourceModelServiceProtobuf.DataSourceDeletedRequest.newBuilder()
                                                                   .setTdsLuid(datasource.getTdsLuid() == null ? MISSING_TDS_LUID : datasource.getTdsLuid())
                                                                   .setDatasourceUri(datasourceUri)
                                                                   .build();

        getStub().dataSourceDeleted(request);
    }

    public void notifyDatasourceModified(IDatasource datasource)
    {
        String datasourceUri = toDatasourceUri(datasource);
        DataSourceModelServiceProtobuf.DataSourceModifiedRequest request = DataSourceModelServiceProtobuf.DataSourceModifiedRequest.newBuilder()
            .setDatasourceUri(datasourceUri)
            .build();

        getStub().dataSourceModified(request);
    }

    private String toDatasourceUri(IDatasource datasource)
    {
        // For example, site id 7 and datasource id 42 give "sites/7/datasources/42"; because the
        // format uses %s, a null id appears as the text "null".
        return String.format("sites/%s/datasources/%s", datasource.getSiteId(), datasource.getId());
    }

    private DataSourceModelServiceGrpc.DataSourceModelServiceBlockingStub getStub()
    {
        // The channel is looked up by name on every call rather than being held in a field.
        Channel channel = m_channelCache.getNativeChannel("tds_service");

        // The deadline is attached to each new stub, so every request gets its own 30 seconds,
        // counted from this call. A slower reply fails with a DEADLINE_EXCEEDED status.
        return DataSourceModelServiceGrpc.newBlockingStub(channel)
                                         .withDeadlineAfter(30, TimeUnit.SECONDS);
    }
}
