/*
 * Client for the TDS document service over gRPC. It lists stored SOS ids, streams TDS documents
 * down and up, lists and deletes models by LUID, and deletes everything stored for given sites.
 * Each method takes the tds_service channel from the cache and builds a new stub. Unlike
 * DatasourceModelClientService, it sets no deadline. Server-streamed replies are merged into lists
 * or sets. An upload sends a properties message first, then the file in chunks.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.google.common.collect.Iterators;
import com.google.common.collect.Streams;
import com.google.protobuf.Timestamp;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.tdsdocumentservice.v1.DeleteAllOnSitesRequest;
import com.vallalor.tdsdocumentservice.v1.DeleteTDSModelByLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllKnownSiteLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllKnownSiteLuidsResponse;
import com.vallalor.tdsdocumentservice.v1.GetAllTDSModelLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllTDSModelLuidsResponse;
import com.vallalor.tdsdocumentservice.v1.GetTDSRequest;
import com.vallalor.tdsdocumentservice.v1.GetTDSResponse;
import com.vallalor.tdsdocumentservice.v1.GetTdsXmlSosIdsRequest;
import com.vallalor.tdsdocumentservice.v1.GetTdsXmlSosIdsResponse;
import com.vallalor.tdsdocumentservice.v1.GetTdsXmlSosIdsWithSiteInfoRequest;
import com.vallalor.tdsdocumentservice.v1.GetTdsXmlSosIdsWithSiteInfoResponse;
import com.vallalor.tdsdocumentservice.v1.PutTDSRequest;
import com.vallalor.tdsdocumentservice.v1.PutTDSResponse;
import com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc;
import com.elverel.domain.content.datasources.tdsservice.utils.ByteStringIterator;
import com.elverel.domain.content.datasources.tdsservice.utils.SingleResponseStreamObserver;
import com.elverel.domain.site.ISite;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import io.grpc.Channel;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TdsServiceClientService
{
    /**
     * This is the same channel name that DatasourceModelClientService uses.
     */
    private static final String SERVICE_NAME = "tds_service";

    private final ChannelCache m_channelCache;

    @Autowired
    public TdsServiceClientService(ChannelCache channelCache)
    {
        m_channelCache = channelCache;
    }

    public List<String> getTdsXmlSosIds()
    {
        GetTdsXmlSosIdsRequest request = GetTdsXmlSosIdsRequest.newBuilder().build();

        Iterator<GetTdsXmlSosIdsResponse> responseIterator = TDSDocumentServiceGrpc.newBlockingStub(getChannel())
                .getTdsXmlSosIds(request);

        // The blocking iterator pulls each streamed reply in turn, and the id lists are flattened
        // in arrival order with duplicates kept. The method returns only when the stream ends, and
        // a server error is thrown as a StatusRuntimeException during iteration.
        return Streams.stream(responseIterator)
                .map(GetTdsXmlSosIdsResponse::getTdsXmlSosIdsList)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public List<SosItemIdentifier> getTdsXmlSosIdsWithSiteInfo()
    {
        GetTdsXmlSosIdsWithSiteInfoRequest request = GetTdsXmlSosIdsWithSiteInfoRequest.newBuilder().build();

        Iterator<GetTdsXmlSosIdsWithSiteInfoResponse> responseIterator = TDSDocumentServiceGrpc.newBlockingStub(getChannel())
                .getTdsXmlSosIdsWithSiteInfo(request);

        return Streams.stream(responseIterator)
                .map(GetTdsXmlSosIdsWithSiteInfoResponse::getSosItemIdentifiersList)
                .flatMap(Collection::stream)
                .map(sosItemId -> new SosItemIdentifier(new SosSiteContext(sosItemId.getSiteLuid()), sosItemId.getTdsXmlSosId()))
                .collect(Collectors.toList());
    }

    public InputStream getTdsFileInputStream(String siteLuid, String tdsLuid)
    {
        final GetTDSRequest request = GetTDSRequest.newBuilder()
                .setSiteLuid(siteLuid)
                .setDataSourceLuid(tdsLuid)
                .build();

        final Channel channel = getChannel();
        final Iterator<GetTDSResponse> responseIterator = TDSDocumentServiceGrpc.newBlockingStub(channel).getTDS(request);
        final Iterator<InputStream> responseStreamsIterator = Iterators.transform(responseIterator, response -> response.getData().newInput());

        // SequenceInputStream's constructor pulls the first reply at once, so this call blocks
        // until the first chunk or the end of the stream arrives. Later chunks are fetched only as
        // the caller reads, and their bytes are joined in order. A server error after the first
        // chunk is thrown from read, not from here.
        return new SequenceInputStream(Iterators.asEnumeration(responseStreamsIterator));
    }

    /**
     * A null file is rejected, and an unreadable file throws FileNotFoundException. The returned
     * value is the datasource LUID from the service's reply. The file stays open until that reply
     * has arrived.
     */
    public String putTdsToTdsService(String siteLuid, File tdsFile) throws IOException, ExecutionException, InterruptedException
    {
        if (tdsFile == null) {
            throw new IllegalArgumentException("Missing tds file to save");
        }

        final PutTDSRequest.ContentProperties requestContentProperties = PutTDSRequest.ContentProperties.newBuilder()
                .setSiteLuid(siteLuid)
                .build();
        try (InputStream requestFileStream = new FileInputStream(tdsFile)) {
            final PutTDSResponse response = putTdsInputStream(requestContentProperties, requestFileStream);
            return response.getDataSourceLuid();
        }
    }

    private PutTDSResponse putTdsInputStream(PutTDSRequest.ContentProperties contentProperties, InputStream tdsStream) throws ExecutionException, InterruptedException
    {
        final SingleResponseStreamObserver<PutTDSResponse> streamResponse = new SingleResponseStreamObserver<>();
        final StreamObserver<PutTDSRequest> req = TDSDocumentServiceGrpc.newStub(getChannel()).putTDS(streamResponse);

        // The content properties go out as the first message, ahead of any chunk.
        req.onNext(PutTDSRequest.newBuilder().setContentProperties(contentProperties).build());

        // The chunk-size argument is 1024. Read failures are kept in the iterator instead of being
        // thrown, so the loop simply ends when the iterator stops.
        final ByteStringIterator iterator = new ByteStringIterator(tdsStream, 1024);
        while (iterator.hasNext()) {
            final PutTDSRequest.Content requestContent = PutTDSRequest.Content.newBuilder().setChunk(iterator.next()).build();
            req.onNext(PutTDSRequest.newBuilder().setContent(requestContent).build());
        }

        // If reading the file failed, onError ends the call as failed, so the partial upload is
        // not completed.
        if (iterator.getError().isPresent()) {
            req.onError(iterator.getError().get());
        } else {
            req.onCompleted();
        }

        // Blocks until the observer receives the server's single reply. No timeout applies here.
        return streamResponse.getResponse().get();
    }

    public Set<String> getAllTDSModelLuids(String siteLuid, Instant lastUpdatedBefore)
    {
        // The Instant is split into seconds and nanos. For example, 1.5 seconds after the epoch
        // gives seconds 1 and nanos 500000000.
        Timestamp lastUpdatedBeforeTimestamp = Timestamp.newBuilder()
                                                        .setSeconds(lastUpdatedBefore.getEpochSecond())
                                                        .setNanos(lastUpdatedBefore.getNano())
                                                        .build();
        GetAllTDSModelLuidsRequest request = GetAllTDSModelLuidsRequest.newBuilder()
                                                                       .setSiteLuid(siteLuid)
                                                                       .setLastUpdatedBefore(lastUpdatedBeforeTimestamp)
                                                                       .build();
        Channel channel = getChannel();
        Iterator<GetAllTDSModelLuidsResponse> responseIterator = TDSDocumentServiceGrpc.newBlockingStub(channel)
                                                                                       .getAllTDSModelLuids(request);

        // Collecting into a set merges LUIDs repeated across streamed replies.
        Set<String> tdsModelLuids = new HashSet<>();
        while (responseIterator.hasNext()) {
            tdsModelLuids.addAll(responseIterator.next().getTdsModelLuidsList());
        }

        return tdsModelLuids;
    }

    public void deleteTDSModelByLuids(String siteluid, Set<String> tdsModelLuidsToDelete)
    {
        // A null or empty set returns without any remote call.
        if ((tdsModelLuidsToDelete == null) || (tdsModelLuidsToDelete.isEmpty())) {
            return;
        }

        DeleteTDSModelByLuidsRequest request = DeleteTDSModelByLuidsRequest.newBuilder()
                                                                           .setSiteLuid(siteluid)
                                                                           .addAllTdsModelLuids(tdsModelLuidsToDelete)
                                                                           .build();
        Channel channel = getChannel();
        TDSDocumentServiceGrpc.newBlockingStub(channel).deleteTDSModelByLuids(request);
    }

    public void deleteAllOnSite(ISite site)
    {
        deleteAllOnSites(Arrays.asList(site.getLuid()));
    }

    public void deleteAllOnSites(Collection<String> siteLuids)
    {
        // The same guard applies: nothing is sent for a null or empty collection.
        if (siteLuids == null || siteLuids.isEmpty()) {
            return;
        }

        DeleteAllOnSitesRequest request = DeleteAllOnSitesRequest.newBuilder()
                .addAllSiteLuids(siteLuids)
                .build();
        TDSDocumentServiceGrpc.newBlockingStub(getChannel()).deleteAllOnSites(request);
    }

    public Set<String> getAllKnownSites()
    {
        final GetAllKnownSiteLuidsRequest request = GetAllKnownSiteLuidsRequest.newBuilder().build();
        final Iterator<GetAllKnownSiteLuidsResponse> responses = TDSDocumentServiceGrpc.newBlockingStub(getChannel()).getAllKnownSiteLuids(request);
        // Site LUIDs from all streamed replies are merged into a set, so repeated LUIDs appear
        // once.
        return iteratorToStream(responses)
                .flatMap(resp -> resp.getSiteLuidsList().stream())
                .collect(Collectors.toSet());
    }

    private Channel getChannel()
    {
        return m_channelCache.getNativeChannel(SERVICE_NAME);
    }

    private static <T> Stream<T> iteratorToStream(Iterator<T> iterator)
    {
        // Builds a sequential, ordered stream of unknown size that consumes the iterator lazily,
        // the same as Streams.stream used above.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
    }
}
