/*
 * Webhooks live in one map keyed by webhook luid alone, so a create with a luid already held
 * replaces that webhook whatever its site, while get, update, delete and test all go through find,
 * which answers NOT_FOUND when the stored webhook belongs to another site; list instead scans
 * every stored webhook and keeps those of the asked site.
 */
package webhooks;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceGrpc;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.EventType;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookCRUResponse;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookCreateRequest;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookListRequest;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookListResponse;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookRequest;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookTestResponse;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookUpdateRequest;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the webhooks service, a service of the server's maker that can't be had here: the gRPC service
 * vallalor.extensibility.webhooks.v1.WebhooksService that vizportal's REST webhooks calls reach
 * (api/rest/webhooks/IRemoteWebhooksService, found at the settings' webhooks.host and webhooks.port). It keeps each
 * site's webhooks in memory; a test sends the webhook's body template to its URL with an HTTP POST and answers the
 * status and body that came back. A URL that is no http(s) address, or an event that is no EventType, is refused with
 * the validation codes the REST API reads (InvalidEndpoint, InvalidEventType); an unknown webhook is NOT_FOUND.
 * Usage: java -cp ... webhooks.WebhooksService PORT (loopback).
 */
public final class WebhooksService extends WebhooksServiceGrpc.WebhooksServiceImplBase {

    private final Map<String, WebhookCRUResponse> m_webhooks = new ConcurrentHashMap<>();
    private final HttpClient m_http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(new WebhooksService()).build().start();
    }

    @Override
    public void create(WebhookCreateRequest request, StreamObserver<WebhookCRUResponse> answer) {
        if (!isHttpUrl(request.getUrl())) {
            answer.onError(invalid("InvalidEndpoint", request.getUrl()));
        } else if (request.getEventType() == EventType.Unknown && eventType(request.getEvent()) == null) {
            answer.onError(invalid("InvalidEventType", request.getEvent()));
        } else {
            final WebhookCRUResponse webhook = WebhookCRUResponse.newBuilder().setWebhooksLuid(request.getWebhooksLuid())
                    .setSiteLuid(request.getSiteLuid()).setOwnerLuid(request.getOwnerLuid()).setUrl(request.getUrl())
                    .setName(request.getName()).setEventType(request.getEventType() == EventType.Unknown
                            ? eventType(request.getEvent()) : request.getEventType())
                    .setBodyTemplate(request.getBodyTemplate()).setIsEnabled(!request.hasIsEnabled() || request.getIsEnabled().getValue())
                    .setEvent(request.getEvent()).build();
            m_webhooks.put(request.getWebhooksLuid(), webhook);
            reply(answer, webhook);
        }
    }

    @Override
    public void get(WebhookRequest request, StreamObserver<WebhookCRUResponse> answer) {
        final WebhookCRUResponse webhook = find(request.getWebhooksLuid(), request.getSiteLuid(), answer);
        if (webhook != null) {
            reply(answer, webhook);
        }
    }

    @Override
    public void list(WebhookListRequest request, StreamObserver<WebhookListResponse> answer) {
        reply(answer, WebhookListResponse.newBuilder().addAllWebhooks(m_webhooks.values().stream()
                .filter(w -> w.getSiteLuid().equals(request.getSiteLuid())).toList()).build());
    }

    @Override
    public void update(WebhookUpdateRequest request, StreamObserver<WebhookCRUResponse> answer) {
        final WebhookCRUResponse webhook = find(request.getWebhooksLuid(), request.getSiteLuid(), answer);
        if (webhook == null) {
            return;
        }
        if (request.hasUrl() && !isHttpUrl(request.getUrl().getValue())) {
            answer.onError(invalid("InvalidEndpoint", request.getUrl().getValue()));
            return;
        }
        final WebhookCRUResponse.Builder changed = webhook.toBuilder();
        if (request.hasUrl()) {
            changed.setUrl(request.getUrl().getValue());
        }
        if (request.hasName()) {
            changed.setName(request.getName().getValue());
        }
        if (request.hasOwnerLuid()) {
            changed.setOwnerLuid(request.getOwnerLuid().getValue());
        }
        if (request.hasIsEnabled()) {
            changed.setIsEnabled(request.getIsEnabled().getValue());
        }
        if (request.hasStatusChangeReason()) {
            changed.setStatusChangeReason(request.getStatusChangeReason().getValue());
        }
        m_webhooks.put(webhook.getWebhooksLuid(), changed.build());
        reply(answer, changed.build());
    }

    @Override
    public void delete(WebhookRequest request, StreamObserver<Empty> answer) {
        if (find(request.getWebhooksLuid(), request.getSiteLuid(), answer) != null) {
            m_webhooks.remove(request.getWebhooksLuid());
            reply(answer, Empty.getDefaultInstance());
        }
    }

    @Override
    public void test(WebhookRequest request, StreamObserver<WebhookTestResponse> answer) {
        final WebhookCRUResponse webhook = find(request.getWebhooksLuid(), request.getSiteLuid(), answer);
        if (webhook == null) {
            return;
        }
        try {
            final HttpResponse<byte[]> sent = m_http.send(HttpRequest.newBuilder(URI.create(webhook.getUrl()))
                    .timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(webhook.getBodyTemplate())).build(), HttpResponse.BodyHandlers.ofByteArray());
            reply(answer, WebhookTestResponse.newBuilder().setWebhooksLuid(webhook.getWebhooksLuid())
                    .setResponseCode(sent.statusCode()).setResponseBody(ByteString.copyFrom(sent.body())).build());
        } catch (IOException e) {
            answer.onError(Status.UNAVAILABLE.withDescription(webhook.getUrl() + ": " + e).asRuntimeException());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            answer.onError(Status.CANCELLED.asRuntimeException());
        }
    }

    /** The site's webhook of that luid, or null after answering NOT_FOUND. */
    private WebhookCRUResponse find(String luid, String siteLuid, StreamObserver<?> answer) {
        final WebhookCRUResponse webhook = m_webhooks.get(luid);
        if (webhook == null || !webhook.getSiteLuid().equals(siteLuid)) {
            answer.onError(Status.NOT_FOUND.withDescription("webhook " + luid).asRuntimeException());
            return null;
        }
        return webhook;
    }

    private static <T> void reply(StreamObserver<T> answer, T value) {
        answer.onNext(value);
        answer.onCompleted();
    }

    private static RuntimeException invalid(String validationCode, String value) {
        final Metadata trailers = new Metadata();
        trailers.put(StatusException.VALIDATION_CODE_KEY, validationCode);
        return Status.INVALID_ARGUMENT.withDescription(validationCode + ": " + value).asRuntimeException(trailers);
    }

    private static boolean isHttpUrl(String url) {
        try {
            final URI uri = URI.create(url);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The event type an event names (WorkbookCreated, workbook-created, webhook-source-event-workbook-created), or null. */
    private static EventType eventType(String event) {
        final String name = event == null ? "" : event.replace("webhook-source-event-", "").replace("-", "").toLowerCase();
        return Arrays.stream(EventType.values()).filter(t -> t != EventType.Unknown && t != EventType.UNRECOGNIZED
                && t.name().toLowerCase().equals(name)).findFirst().orElse(null);
    }
}
