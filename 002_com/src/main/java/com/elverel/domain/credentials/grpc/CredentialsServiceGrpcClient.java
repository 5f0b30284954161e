/*
 * Gives domain code a client for the remote credentials service. Each public method builds a
 * protobuf request, runs the call on the ICredentialsServiceGrpc proxy inside a gRPC Context that
 * carries the calling user as an actor, and turns the reply into a domain value. Secrets travel as
 * a serialized keychain string, and the owner of each created or updated credential is set to the
 * user's site. Any exception thrown along the way, local or remote, is logged and rethrown as the
 * TableauServerException subtype that grpcToDomainException picks.
 */
package com.elverel.domain.credentials.grpc;

import com.google.protobuf.Empty;
import com.vallalor.credentials.v1.CredentialsServiceProtobuf;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.microservices.status.client.RemoteResourceAlreadyExistsException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.OperationNotImplementedException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.domain.credentials.CredentialSummary;
import com.elverel.domain.credentials.ICredentialSummary;
import com.elverel.domain.credentials.ICredentialTarget;
import com.elverel.domain.credentials.ISecrets;
import com.elverel.domain.credentials.exceptions.errorcodes.CredentialsServiceErrorCode;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import io.grpc.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CredentialsServiceGrpcClient
{
    /**
     * Sent as the user LUID for service process users, in place of a real user LUID.
     */
    private static final String SERVICE_PROCESS_USER_LUID = "00000000-0000-0000-0000-000000000000";
    private final Logger m_logger;
    /**
     * Every remote call goes through this proxy, which is set once in either constructor.
     */
    private ICredentialsServiceGrpc m_credentialsServiceGrpc;
    private ISiteService m_siteService;

    /**
     * This is the Spring path, where the factory generates the proxy from the
     * ICredentialsServiceGrpc interface.
     */
    @Autowired
    public CredentialsServiceGrpcClient(ProxyClientFactory proxyClientFactory, ISiteService siteService)
    {
        m_logger = LoggerFactory.getLogger(getClass());
        m_credentialsServiceGrpc = proxyClientFactory.createClient(ICredentialsServiceGrpc.class);
        m_siteService = siteService;
    }
    
    /**
     * Takes an already built proxy, so a caller can supply any ICredentialsServiceGrpc
     * implementation.
     */
    public CredentialsServiceGrpcClient(ICredentialsServiceGrpc proxyClient, ISiteService siteService)
    {
        m_logger = LoggerFactory.getLogger(getClass());
        m_credentialsServiceGrpc = proxyClient;
        m_siteService = siteService;
    }

    /**
     * Returns the LUID the service reports for the new credential, read from the name of the
     * returned CredentialId. The request carries no name, because the four-argument builder is
     * reached with a null LUID.
     */
    public String createCredential(IAuthenticatedUser user, ICredentialTarget target, ISecrets credentialData)
    {
        try
        {
            CredentialsServiceProtobuf.CredentialMessage credentialMessage = buildCredentialMessageProtobuf(user, target, credentialData.asStringMap());

            // Context.call attaches the actor context only while the lambda runs and restores the
            // previous context afterwards.
            CredentialsServiceProtobuf.CredentialId responseLuid = withActor(user).call(() -> m_credentialsServiceGrpc.createCredential(credentialMessage));

            return responseLuid.getName();
        }
        catch (Exception e)
        {
            throw grpcToDomainException("createCredential", e);
        }
    }

    /**
     * Builds the same message as create, but with the summary name set to credentialLuid so the
     * request names the existing credential; the Empty reply is discarded.
     */
    public void updateCredential(IAuthenticatedUser user, String credentialLuid, ICredentialTarget target, ISecrets credentialData)
    {
        try
        {
            CredentialsServiceProtobuf.CredentialMessage credentialMessage = buildCredentialMessageProtobuf(user, target, credentialData.asStringMap(), credentialLuid);

            withActor(user).call(() -> m_credentialsServiceGrpc.updateCredential(credentialMessage));
        }
        catch (Exception e)
        {
            throw grpcToDomainException("updateCredential", e);
        }
    }

    /**
     * Names the credential only by its LUID, wrapped in a CredentialId.
     */
    public void deleteCredential(IAuthenticatedUser user, String luid)
    {
        try
        {
            withActor(user).call(() -> m_credentialsServiceGrpc.deleteCredential(CredentialsServiceProtobuf.CredentialId.newBuilder().setName(luid).build()));
        }
        catch (Exception e)
        {
            throw grpcToDomainException("deleteCredential", e);
        }
    }

    /**
     * The request carries no filter, so filtering happens here: only summaries whose target class
     * equals targetClass exactly, case included, are kept. For example, with targets "x" and "X"
     * and targetClass "x", one summary comes back, and a null targetClass matches none and yields
     * an empty list.
     */
    public List<ICredentialSummary> listCredentials(IAuthenticatedUser user, String targetClass)
    {
        try
        {
            CredentialsServiceProtobuf.ListCredentialsResponse response = withActor(user).call(() -> m_credentialsServiceGrpc.listCredentials(Empty.getDefaultInstance()));

            List<ICredentialSummary> credentialSummaries = new ArrayList<>();

            for (CredentialsServiceProtobuf.CredentialSummary protoSummary : response.getSummariesList())
            {
                if (protoSummary.getCredentialTarget().getTargetClass().equals(targetClass))
                {
                    credentialSummaries.add(new CredentialSummary(protoSummary));
                }
            }

            return credentialSummaries;
        }
        catch (Exception e)
        {
            throw grpcToDomainException("listCredentials", e);
        }
    }

    /**
     * Returns the raw data string of the returned message without parsing it; for messages this
     * class builds, that string is a serialized keychain.
     */
    public String getCredential(IAuthenticatedUser user, String credentialLuid)
    {
        try
        {
            return withActor(user).call(() ->
                    m_credentialsServiceGrpc.getCredential(CredentialsServiceProtobuf.CredentialId.newBuilder().setName(credentialLuid).build())
            ).getData();
        }
        catch (Exception e)
        {
            throw grpcToDomainException("getCredential", e);
        }
    }

    /**
     * Unlike getCredential, only the summary is requested, and it is wrapped in a domain
     * CredentialSummary.
     */
    public CredentialSummary getCredentialSummary(IAuthenticatedUser user, String credentialLuid)
    {
        try
        {
            CredentialsServiceProtobuf.CredentialSummary resultSummary = withActor(user).call(() ->
                    m_credentialsServiceGrpc.getCredentialSummary(CredentialsServiceProtobuf.CredentialId.newBuilder().setName(credentialLuid).build())
            );

            return new CredentialSummary(resultSummary);
        }
        catch (Exception e)
        {
            throw grpcToDomainException("getCredentialSummary", e);
        }
    }

    private CredentialsServiceProtobuf.CredentialMessage buildCredentialMessageProtobuf(
            IAuthenticatedUser user, ICredentialTarget target, Map<String, String> credentialData)
    {
        return buildCredentialMessageProtobuf(user, target, credentialData, null);
    }

    /**
     * The owner is always a SITE principal named by the user's site LUID, looked up through the
     * site service when the user carries none. In that case this lookup and the one in withActor
     * both run, so one call costs two site lookups.
     */
    private CredentialsServiceProtobuf.CredentialMessage buildCredentialMessageProtobuf(
        IAuthenticatedUser user, ICredentialTarget target, Map<String, String> credentialData, String credentialLuid)
    {
        // the message data is the serialized form of a keychain holding the secrets
        Keychain keychain = new Keychain();
        // The keychain gets a single connection from an empty first map and the secrets map, and
        // its string form becomes the message data.
        keychain.replaceOrPrependConnection(new HashMap<>(), credentialData);

        CredentialsServiceProtobuf.CredentialSummary.Builder credentialSummaryBuilder =
                CredentialsServiceProtobuf.CredentialSummary.newBuilder()
                        .setCredentialTarget(CredentialsServiceProtoConverter.credentialTargetToProtobufCredentialTarget(target))
                        .setOwner(CredentialsServiceProtobuf.Principal.newBuilder()
                                        .setPrincipalType(CredentialsServiceProtobuf.Principal.PrincipalType.SITE)
                                        .setName(StringUtils.isEmpty(user.getSiteLuid()) ? m_siteService.getSite(user.getSiteId()).getLuid() : user.getSiteLuid()));

        if (credentialLuid != null)
        {
            credentialSummaryBuilder.setName(credentialLuid);
        }

        return CredentialsServiceProtobuf.CredentialMessage.newBuilder()
                .setData(keychain.getString())
                .setSummary(credentialSummaryBuilder.build())
                .build();
    }

    /**
     * Builds the actor that identifies the caller and returns a context carrying it; the public
     * methods run their request through call on that context.
     */
    private Context withActor(IAuthenticatedUser user)
    {
        String siteLuid = user.getSiteLuid();
        // StringUtils.isEmpty treats both null and "" as missing, so either one triggers a site
        // lookup by numeric site ID.
        if (StringUtils.isEmpty(siteLuid))
        {
            siteLuid = m_siteService.getSite(user.getSiteId()).getLuid();
        }

        // Service process users get SERVICE_PROCESS_USER_LUID; anyone else gets their own LUID if
        // it is non-empty, and otherwise this stays "". For example, a regular user whose
        // getUser() is null is sent with an empty user LUID.
        String userLuid = "";
        if (user.isServiceProcessUser())
        {
            // an easily distinguishable and clearly bogus internal value
            userLuid = SERVICE_PROCESS_USER_LUID;
        }
        else if (user.getUser() != null && StringUtils.isNotEmpty(user.getUser().getLuid()))
        {
            userLuid = user.getUser().getLuid();
        }

        ProtobufActor actor = ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setUserLuid(userLuid)
                .setSiteId(user.getSiteId())
                .setSiteLuid(siteLuid)
                .setUsername(user.getName())
                .setSessionId(user.getSessionId())
                .build();

        return ActorV1Context.with(actor);
    }

    /**
     * Convert a grpc exception into a TableauServerException, so that callers see a domain exception.
     *
     * @param operationName The name of the operation, included in the logged error message
     * @param grpcException The exception being converted
     * @return the properly mapped domain exception
     */
    private TableauServerException grpcToDomainException(String operationName, Exception grpcException)
    {
        // The failure is logged here with the operation name, and the original exception is passed
        // to the new domain exception.
        m_logger.error("GRPC call " + operationName + " failed with exception: ", grpcException);
        // Each known remote status maps to a matching domain exception and
        // CredentialsServiceErrorCode. The checks use instanceof, so subclasses map like their
        // parents and the first matching branch wins.
        if (grpcException instanceof RemoteResourceNotFoundException)
        {
            return new NotFoundException(CredentialsServiceErrorCode.CREDENTIAL_NOT_FOUND, grpcException);
        }
        else if (grpcException instanceof RemoteResourceAlreadyExistsException)
        {
            return new AlreadyExistsException(CredentialsServiceErrorCode.CREDENTIAL_ALREADY_EXISTS, grpcException);
        }
        else if (grpcException instanceof RemoteOperationPermissionDeniedException)
        {
            return new PermissionDeniedException(CredentialsServiceErrorCode.PERMISSION_DENIED, grpcException);
        }
        else if (grpcException instanceof RemoteOperationArgumentInvalidException)
        {
            return new InvalidParameterException(CredentialsServiceErrorCode.INVALID_ARGUMENT, grpcException);
        }
        else if (grpcException instanceof ServiceInternalErrorException || grpcException instanceof OperationNotImplementedException)
        {
            // Internal errors and unimplemented operations both become
            // InternalServerErrorException with no error code.
            return new InternalServerErrorException(grpcException);
        }
        else
        {
            // Anything else lands here, including local failures such as a NullPointerException
            // while building the request; it is logged again as unmapped and reported as an
            // internal server error.
            m_logger.warn("Remote exception type {} not mapped.", grpcException.getClass());
            return new InternalServerErrorException(grpcException);
        }
    }

}
