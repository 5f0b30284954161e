/*
 * Runs the recommendations server as a separate process through its start script, waits for its
 * startup line in a log, and calls its gRPC services through generated blocking stubs on a
 * plaintext channel. Each call runs inside ActorV1Context.with(actor), and the channel's client
 * interceptor carries that actor to the server. Dismissals are checked by counting rows straight
 * in the repository with JDBC. The later part inserts a data source row and a model row, checks
 * the factor services read them, and deletes them again; the outer finally stops the channel and
 * the server whatever happens.
 */
package com.elverel.recommendations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.recommendations.protobuf.DismissalServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DismissalServiceOuterClass.VizRecDismissalRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceOuterClass.GetDatasourceRelevanceRequest;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceGrpc;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceOuterClass.GetRelatedViewRecsRequest;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass.GetTableRelevanceRequest;
import com.elverel.domain.recommendations.protobuf.VizRecServiceGrpc;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass.GetVizRecsRequest;
import com.elverel.recommendations.ml.domain.FactorizationModelEntity;
import com.elverel.recommendations.ml.factorization.PersistableDatasourceRecommendationsModel;
import com.elverel.testsupport.RepositoryRows;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.MatrixUtils;
import org.junit.jupiter.api.Test;

/**
 * The recommendations server started as the README starts it (`server.sh recommendations`: its web server on 19110,
 * its gRPC server on the node settings' port 19111), on the repository and ZooKeeper that .ci/run starts (PostgreSQL
 * 127.0.0.1:15432, ZooKeeper 127.0.0.1:12181). A client of the tree's generated stubs, acting as a site user, dismisses
 * a recommended view and shows it again: the dismissal is kept in the repository and a second removal finds none.
 */
class RecommendationsServerIT {

    private static final int SITE = 1;
    private static final int USER = 7;
    /**
     * The view the dismissal names, and the published data source id the inserted row points to.
     */
    private static final int VIEW = 424242;
    private static final int DATASOURCE = 424243;

    @Test
    void dismissesAViewForTheCallingUserInTheRepository() throws Exception {
        final Path log = Paths.get("target/recommendations-it.log");
        // The script path is relative to the working directory; all server output goes to the log
        // that the wait loop below reads.
        final Process server = new ProcessBuilder("bash", "002_com/src/main/node/server.sh", "recommendations")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Plaintext channel to the gRPC port; the interceptor passes the actor of each
        // ActorV1Context call on to the server.
        final ManagedChannel channel = NettyChannelBuilder.forAddress("127.0.0.1", 19111).usePlaintext()
                .intercept(ActorV1Context.clientInterceptor()).build();
        try {
            // Polls the log once a second for the startup line, up to 300 tries, and fails with
            // the whole log if the server dies or the tries run out.
            for (int i = 0; !Files.readString(log).contains("Started RecommendationsServerApplication"); i++) {
                if (!server.isAlive() || i == 300) {
                    throw new IllegalStateException("The recommendations server did not start:\n" + Files.readString(log));
                }
                Thread.sleep(1000);
            }
            final DismissalServiceGrpc.DismissalServiceBlockingStub stub = DismissalServiceGrpc.newBlockingStub(channel);
            final VizRecDismissalRequest request = VizRecDismissalRequest.newBuilder().setVizId(VIEW).build();
            final ProtobufActor actor = ProtobufActor.newBuilder().setSiteId(SITE).setUserId(USER).build();

            // A dismissal creates exactly one repository row for this site, user and view.
            ActorV1Context.with(actor).call(() -> stub.createVizRecDismissal(request));
            assertEquals(1, dismissals());

            // Removing it deletes the row; a second removal finds nothing and gets NOT_FOUND.
            ActorV1Context.with(actor).call(() -> stub.deleteVizRecDismissal(request));
            assertEquals(0, dismissals());
            final StatusRuntimeException none = assertThrows(StatusRuntimeException.class,
                    () -> ActorV1Context.with(actor).call(() -> stub.deleteVizRecDismissal(request)));
            assertEquals(Status.Code.NOT_FOUND, none.getStatus().getCode());

            // no model is trained yet: no recommended or related views; without an actor the call is refused
            final VizRecServiceGrpc.VizRecServiceBlockingStub vizRecs = VizRecServiceGrpc.newBlockingStub(channel);
            // Without a trained model the actor gets no recommended views; the same call outside
            // an actor context is refused.
            assertEquals(0, ActorV1Context.with(actor).call(() -> vizRecs.getVizRecs(GetVizRecsRequest.getDefaultInstance())).getVizzesCount());
            assertThrows(StatusRuntimeException.class, () -> vizRecs.getVizRecs(GetVizRecsRequest.getDefaultInstance()));
            final RelatedViewRecsServiceGrpc.RelatedViewRecsServiceBlockingStub related = RelatedViewRecsServiceGrpc.newBlockingStub(channel);
            // Related views of the dismissed view: none either.
            assertEquals(0, ActorV1Context.with(actor).call(() -> related.getRelatedViewRecs(
                    GetRelatedViewRecsRequest.newBuilder().setViewId(VIEW).build())).getViewsCount());
            final DatasourceRelevanceFactorsServiceGrpc.DatasourceRelevanceFactorsServiceBlockingStub factors =
                    DatasourceRelevanceFactorsServiceGrpc.newBlockingStub(channel);
            // No factorized data sources yet for a page of 10.
            assertEquals(0, ActorV1Context.with(actor).call(() -> factors.getFactorizedDatasources(
                    GetFactorizedDatasourcesRequest.newBuilder().setPageSize(10).build())).getDatasourceIdsCount());
            // the page token is a start index: another one is refused
            final Status badToken = assertThrows(StatusRuntimeException.class, () -> ActorV1Context.with(actor).call(() ->
                    factors.getFactorizedDatasources(GetFactorizedDatasourcesRequest.newBuilder().setPageSize(10).setPageToken("next").build())))
                    .getStatus();
            // The refusal comes back as INVALID_ARGUMENT, and the status itself is the failure
            // message.
            assertEquals(Status.Code.INVALID_ARGUMENT, badToken.getCode(), badToken.toString());
            // Two users asked for, no factors for either while no model exists.
            assertEquals(0, ActorV1Context.with(actor).call(() -> factors.getUserFactors(GetUserFactorsRequest.newBuilder()
                    .addUsers(DatasourceRelevanceFactorsServiceOuterClass.User.newBuilder().setUserId(USER))
                    .addUsers(DatasourceRelevanceFactorsServiceOuterClass.User.newBuilder().setUserId(USER + 1)).build())).getIdToFactorsCount());
            // The same for two data source ids.
            assertEquals(0, ActorV1Context.with(actor).call(() -> factors.getDatasourceFactors(GetDatasourceFactorsRequest.newBuilder()
                    .addDatasources(DatasourceRelevanceFactorsServiceOuterClass.Datasource.newBuilder().setDatasourceId(1))
                    .addDatasources(DatasourceRelevanceFactorsServiceOuterClass.Datasource.newBuilder().setDatasourceId(2)).build()))
                    .getIdToFactorsCount());
            // a connection's data sources and tables: none published in the graph
            final Map<String, String> connection = Map.of("class", "postgres", "server", "db.example.com", "port", "5432", "dbname", "sales");
            final DatasourceRelevanceServiceGrpc.DatasourceRelevanceServiceBlockingStub relevance =
                    DatasourceRelevanceServiceGrpc.newBlockingStub(channel);
            // The ranked list is typed datasource even when it ranks nothing.
            assertEquals("datasource", ActorV1Context.with(actor).call(() -> relevance.getDatasourceRelevance(
                    GetDatasourceRelevanceRequest.newBuilder().putAllQueryValueMap(connection).build())).getRankedList().getType());
            final TableRelevanceServiceGrpc.TableRelevanceServiceBlockingStub tables = TableRelevanceServiceGrpc.newBlockingStub(channel);
            // The two known tables of the connection are ranked; the reply names the algorithm
            // used and is printed whole on failure.
            final TableRelevanceServiceOuterClass.TableRelevanceResponse ranked = ActorV1Context.with(actor).call(() -> tables.getTableRelevance(
                    GetTableRelevanceRequest.newBuilder().putAllQueryValueMap(connection).addKnownTables("[public].[orders]")
                            .addKnownTables("[public].[customers]").build())).getTableRelevanceResponse();
            assertEquals("TableRankingByTableAssociation", ranked.getAlgorithm(), ranked.toString());
            // a trained model of the site (as the trainer persists it) over one published data source of the graph: its factors
            final FactorizationModelEntity model = new PersistableDatasourceRecommendationsModel(SITE, MatrixUtils.createRealMatrix(
                    new double[][] {{0.5}}), MatrixUtils.createRealMatrix(new double[][] {{0.25}}), List.of(1.0), List.of(USER), List.of("ItOrders"))
                    .createEntity();
            try (Connection db = RepositoryRows.connect()) {
                // The data source row ties the model's data source name, ItOrders, to the
                // published id DATASOURCE on this site; RETURNING id gives the sequence-assigned
                // key the cleanup needs.
                final int datasource = RepositoryRows.insert(db, "INSERT INTO recommendations.datasources (id, name, datasources_id, repository_url,"
                        + " site_id) VALUES (nextval('recommendations.datasources_id_seq'), ?, ?, ?, ?) RETURNING id", "ItOrders", DATASOURCE, "ItOrders", SITE);
                // The model row holds the entity's contents and creation time for the site; its
                // key too is kept for the cleanup.
                final int modelId = RepositoryRows.insert(db, "INSERT INTO recommendations.ml_factorization_models (id, contents, created_at, site_id)"
                        + " VALUES (nextval('recommendations.ml_factorization_models_id_seq'), ?, ?, ?) RETURNING id", model.getContents(),
                        new Timestamp(model.getCreatedAt().getTime()), SITE);
                try {
                    // With the model stored, the site's factorized data sources are exactly
                    // DATASOURCE.
                    assertEquals(List.of(DATASOURCE), ActorV1Context.with(actor).call(() -> factors.getFactorizedDatasources(
                            GetFactorizedDatasourcesRequest.newBuilder().setPageSize(10).build())).getDatasourceIdsList());
                    // Its factors are the single value 0.25 from the model.
                    assertEquals(List.of(0.25), ActorV1Context.with(actor).call(() -> factors.getDatasourceFactors(GetDatasourceFactorsRequest
                            .newBuilder().addDatasources(DatasourceRelevanceFactorsServiceOuterClass.Datasource.newBuilder().setDatasourceId(DATASOURCE))
                            .build())).getIdToFactorsMap().get(DATASOURCE).getFactorsList());
                } finally {
                    // Deletes both inserted rows even when an assertion fails, so a rerun starts
                    // from the same repository state.
                    RepositoryRows.update(db, "DELETE FROM recommendations.ml_factorization_models WHERE id = ?", modelId);
                    RepositoryRows.update(db, "DELETE FROM recommendations.datasources WHERE id = ?", datasource);
                }
            }
        } finally {
            // Stops the channel and the server process and waits for the process to exit, also
            // when startup or any check failed.
            channel.shutdownNow();
            server.destroy();
            server.waitFor();
        }
    }

    private static int dismissals() throws Exception {
        // Counts the dismissal rows for this site, user and view directly in the repository
        // database.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:15432/workgroup", "rails", "rails");
             PreparedStatement s = c.prepareStatement("SELECT count(*) FROM recommendations_dismissed_views"
                     + " WHERE site_id = ? AND user_id = ? AND view_id = ?")) {
            s.setInt(1, SITE);
            s.setInt(2, USER);
            s.setInt(3, VIEW);
            try (ResultSet r = s.executeQuery()) {
                // A count query always returns exactly one row, so the result of next() is not
                // checked.
                r.next();
                return r.getInt(1);
            }
        }
    }
}
