package remotequery;

import com.elverel.remotequery.CreateSessionRequest;
import com.elverel.remotequery.CreateSessionResponse;
import com.elverel.remotequery.DeleteSessionRequest;
import com.elverel.remotequery.RemoteOperationRequest;
import com.elverel.remotequery.RemoteOperationResponse;
import com.elverel.remotequery.RemoteQueryService;
import com.elverel.services.remoteagents.thrift.ServiceErrorCategory;
import com.elverel.services.remoteagents.thrift.ServiceException;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Stand-in for the remote query service of the remote agent (bridge) server, a service of the server's maker that
 * can't be had here: the Thrift service com.elverel.remotequery.RemoteQueryService over HTTP (JSON protocol) that the
 * backgrounder's extract refreshes via bridge reach (domain/online/remoteagents/RemoteQueryServiceThriftClientProvider,
 * at the settings' remoteQueryService.url, with saas.bridge.enabled). The real service hands a session to a bridge agent
 * of the site connected to it; no agent can connect to this one, so: a request whose credentials are not the ones it was
 * started with is refused (AUTHENTICATION_FAILED); a session is refused as no agent of the site is connected
 * (REMOTE_AGENT_NOT_CONNECTED, 330201); an operation or deletion names a session it does not hold (NOT_FOUND).
 * Usage: java -cp ... remotequery.RemoteQueryServer PORT USERNAME PASSWORD (loopback, any path).
 */
public final class RemoteQueryServer implements RemoteQueryService.Iface {

    private final String m_username;
    private final String m_password;

    private RemoteQueryServer(String username, String password) {
        m_username = username;
        m_password = password;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2]);
    }

    /** The service on 127.0.0.1:port (0: any free port), started. */
    public static HttpServer start(int port, String username, String password) throws IOException {
        final TProcessor processor = new RemoteQueryService.Processor<>(new RemoteQueryServer(username, password));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                processor.process(new TJSONProtocol(new TIOStreamTransport(in)), new TJSONProtocol(new TIOStreamTransport(answer)));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
            exchange.sendResponseHeaders(200, answer.size());
            exchange.getResponseBody().write(answer.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Override
    public CreateSessionResponse createSession(CreateSessionRequest request) throws ServiceException {
        checkAuth(request.getAuth());
        throw refusal(ServiceErrorCategory.UNAVAILABLE, 330201, "No remote agent of site '" + request.getSiteUri()
            + "' is connected (data source '" + request.getDatasourceUri() + "')");
    }

    @Override
    public void deleteSession(DeleteSessionRequest request) throws ServiceException {
        checkAuth(request.getAuth());
        throw refusal(ServiceErrorCategory.NOT_FOUND, 0, "No session " + request.getSessionId());
    }

    @Override
    public RemoteOperationResponse remoteOperation(RemoteOperationRequest request) throws ServiceException {
        checkAuth(request.getAuth());
        throw refusal(ServiceErrorCategory.NOT_FOUND, 0, "No session " + request.getSessionId());
    }

    private void checkAuth(TableauServerAuth auth) throws ServiceException {
        if (auth == null || !auth.isSetServiceAuth() || !auth.getServiceAuth().isSetBasicAuth()
            || !m_username.equals(auth.getServiceAuth().getBasicAuth().getUserName())
            || !m_password.equals(auth.getServiceAuth().getBasicAuth().getPassword())) {
            throw refusal(ServiceErrorCategory.AUTHENTICATION_FAILED, 0, "Invalid service credentials");
        }
    }

    private static ServiceException refusal(ServiceErrorCategory category, int code, String message) {
        return new ServiceException().setErrorCategory(category).setDomainErrorCode(code).setErrorMessage(message);
    }
}
