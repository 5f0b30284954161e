/*
 * Defines the viz worker's calls into the viz engine, with protobuf messages as most parameters
 * and results. A session is made with createSession, which returns its id. It can then be
 * bootstrapped, given commands, checkpointed, cancelled and cleaned up, and it is ended with
 * destroySession. Connection, OAuth, public-workbook and cache-warming calls stand beside the
 * session calls. Engine failures surface as the exceptions of the exceptions package, and the two
 * validation calls report failure only by throwing.
 */
package com.elverel.nativeapi.transport;

import com.google.protobuf.StringValue;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerApplyCustomizedView;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerDocumentCompatibility;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerOAuth;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerValidatePublicWorkbook;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWarmCacheUsingMaterializedViews;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * The viz worker: runs sessions, commands and connection checks in the viz engine. Failures of
 * the engine arrive as the exceptions of com.elverel.nativeapi.exceptions.
 */
public interface IVizqlWorker {

    /**
     * Unlike the other session calls, this returns the session id type rather than a protobuf
     * message.
     */
    VqlSessionId createSession(Session.CreateSessionParameters params);

    Session.DestroySessionResult destroySession(Session.DestroySessionParams params);

    void checkpointSession(Session.CheckpointSessionParams params);

    VizqlWorkerBootstrap.BootstrapResult bootstrapSession(VizqlWorkerBootstrap.BootstrapWorkerParameters params);

    /**
     * Shares its parameter and result types with bootstrapSession, so either call accepts the same
     * input.
     */
    VizqlWorkerBootstrap.BootstrapResult getOrUpdateCachedBootstrap(VizqlWorkerBootstrap.BootstrapWorkerParameters params);

    void applyCustomizedView(VizqlWorkerApplyCustomizedView.ApplyCustomizedViewParams params);

    /**
     * Runs a command sent by a client.
     */
    VizqlWorkerCommand.CommandResult invokeCommand(VizqlWorkerCommand.CommandParameters params);

    /**
     * Runs a command the server itself issues.
     */
    VizqlWorkerCommand.CommandResult invokeCommandInternal(VizqlWorkerCommand.CommandParameters params);

    Session.CancelForSessionResult cancelForSession(Session.CancelForSessionParameters params);

    /**
     * Pairs with cancelForSession by name; the interface itself imposes no call order.
     */
    Session.CleanupAfterCancelResult cleanupAfterCancel(Session.CleanupAfterCancelParams params);

    /**
     * Returns normally when the connection works; throws a DataSourceException otherwise.
     */
    void checkConnection(VizqlWorkerConnection.CheckConnectionParameters params);

    /**
     * Takes connection attributes rather than the check parameters used by checkConnection.
     */
    VizqlWorkerConnection.NeedsAuthResult needsAuth(VizqlWorkerConnection.ConnectionAttributes params);

    VizqlWorkerOAuth.OAuthSettingsResult getOAuthSettings();

    VizqlWorkerOAuth.OAuthKeychainResult createOAuthKeychainForAuthCode(VizqlWorkerOAuth.OAuthKeychainParameters params);

    VizqlWorkerOAuth.OAuthKeychainResult createOAuthKeychainForServiceAccount(
            VizqlWorkerOAuth.ServiceAccountKeychainParameters params);

    StringValue getOAuthUsername(VizqlWorkerOAuth.OAuthParameters params);

    VizqlWorkerOAuth.RefreshTokenValidityResult isRefreshTokenValid(VizqlWorkerOAuth.RefreshTokenParameters params);

    /**
     * Takes no parameters, so the result depends on no session or document passed in.
     */
    VizqlWorkerDocumentCompatibility.TransformCapabilities getCurrentTransformCapabilities();

    /**
     * Returns normally for a workbook fit for public use; throws a PublicValidationException
     * otherwise.
     */
    void validatePublicWorkbook(VizqlWorkerValidatePublicWorkbook.ValidatePublicWorkbookParameters params);

    /**
     * Returns nothing, so any failure can reach the caller only as an exception.
     */
    void warmCacheUsingMaterializedViews(
            VizqlWorkerWarmCacheUsingMaterializedViews.WarmCacheUsingMaterializedViewsParams params);
}
