// Stand-in for the viz worker, the native viz engine's side of IVizqlWorker, which can't be had
// here. It lets the server processes that wire a viz worker start: the engine's capability lists
// (OAuth credential types, document transforms) are empty, and every operation that needs the
// engine (sessions, commands, connection checks, OAuth exchanges, validation, cache warming)
// fails with a TableauException whose error info says the engine is unavailable.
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
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.ErrorInfo;
import com.elverel.nativeapi.error.ErrorSource;
import com.elverel.nativeapi.error.StatusCode;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.session.VqlSessionId;

import org.springframework.stereotype.Component;

@Component
public class UnavailableVizqlWorker implements IVizqlWorker {

    private static TableauException unavailable(String operation) {
        return new TableauException("The viz engine is not available; cannot " + operation + ".",
                new ErrorInfo(ErrorSource.SYSTEM, StatusCode.UNAVAILABLE, new ErrorCode(0, "viz-engine-unavailable")));
    }

    @Override
    public VqlSessionId createSession(Session.CreateSessionParameters params) {
        throw unavailable("create a session");
    }

    @Override
    public Session.DestroySessionResult destroySession(Session.DestroySessionParams params) {
        throw unavailable("destroy a session");
    }

    @Override
    public void checkpointSession(Session.CheckpointSessionParams params) {
        throw unavailable("checkpoint a session");
    }

    @Override
    public VizqlWorkerBootstrap.BootstrapResult bootstrapSession(VizqlWorkerBootstrap.BootstrapWorkerParameters params) {
        throw unavailable("bootstrap a session");
    }

    @Override
    public VizqlWorkerBootstrap.BootstrapResult getOrUpdateCachedBootstrap(VizqlWorkerBootstrap.BootstrapWorkerParameters params) {
        throw unavailable("bootstrap a session");
    }

    @Override
    public void applyCustomizedView(VizqlWorkerApplyCustomizedView.ApplyCustomizedViewParams params) {
        throw unavailable("apply a custom view");
    }

    @Override
    public VizqlWorkerCommand.CommandResult invokeCommand(VizqlWorkerCommand.CommandParameters params) {
        throw unavailable("run a command");
    }

    @Override
    public VizqlWorkerCommand.CommandResult invokeCommandInternal(VizqlWorkerCommand.CommandParameters params) {
        throw unavailable("run a command");
    }

    @Override
    public Session.CancelForSessionResult cancelForSession(Session.CancelForSessionParameters params) {
        throw unavailable("cancel a command");
    }

    @Override
    public Session.CleanupAfterCancelResult cleanupAfterCancel(Session.CleanupAfterCancelParams params) {
        throw unavailable("clean up after a cancel");
    }

    @Override
    public void checkConnection(VizqlWorkerConnection.CheckConnectionParameters params) {
        throw unavailable("check a connection");
    }

    @Override
    public VizqlWorkerConnection.NeedsAuthResult needsAuth(VizqlWorkerConnection.ConnectionAttributes params) {
        throw unavailable("check a connection");
    }

    @Override
    public VizqlWorkerOAuth.OAuthSettingsResult getOAuthSettings() {
        return VizqlWorkerOAuth.OAuthSettingsResult.getDefaultInstance();
    }

    @Override
    public VizqlWorkerOAuth.OAuthKeychainResult createOAuthKeychainForAuthCode(VizqlWorkerOAuth.OAuthKeychainParameters params) {
        throw unavailable("exchange an OAuth code");
    }

    @Override
    public VizqlWorkerOAuth.OAuthKeychainResult createOAuthKeychainForServiceAccount(
            VizqlWorkerOAuth.ServiceAccountKeychainParameters params) {
        throw unavailable("sign in a service account");
    }

    @Override
    public StringValue getOAuthUsername(VizqlWorkerOAuth.OAuthParameters params) {
        throw unavailable("look up an OAuth user name");
    }

    @Override
    public VizqlWorkerOAuth.RefreshTokenValidityResult isRefreshTokenValid(VizqlWorkerOAuth.RefreshTokenParameters params) {
        throw unavailable("check a refresh token");
    }

    @Override
    public VizqlWorkerDocumentCompatibility.TransformCapabilities getCurrentTransformCapabilities() {
        return VizqlWorkerDocumentCompatibility.TransformCapabilities.getDefaultInstance();
    }

    @Override
    public void validatePublicWorkbook(VizqlWorkerValidatePublicWorkbook.ValidatePublicWorkbookParameters params) {
        throw unavailable("validate a workbook");
    }

    @Override
    public void warmCacheUsingMaterializedViews(
            VizqlWorkerWarmCacheUsingMaterializedViews.WarmCacheUsingMaterializedViewsParams params) {
        throw unavailable("warm a cache");
    }
}
