package extensions;

import com.vallalor.extensions.settings.v1.ExtensionsSettingsServiceGrpc;
import com.vallalor.extensions.settings.v1.GetServerSettingsRequest;
import com.vallalor.extensions.settings.v1.GetSiteSettingsRequest;
import com.vallalor.extensions.settings.v1.SafeListItem;
import com.vallalor.extensions.settings.v1.ServerSettings;
import com.vallalor.extensions.settings.v1.SiteSettings;
import com.vallalor.extensions.settings.v1.UpdateSiteSettingsRequest;
import com.vallalor.extensions.settings.v1.ValidateExtensionRequest;
import com.vallalor.extensions.settings.v1.ValidateExtensionResponse;
import com.vallalor.extensions.settings.v1.ValidationStatus;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the extensions service, a service of the server's maker that can't be had here: the gRPC service
 * vallalor.extensions.settings.v1.ExtensionsSettingsService that vizportal's extension settings calls reach
 * (com.vallalor.extensions.grpc.clients, found as service "extensions" at the settings' extensions.host and
 * extensions.port). It keeps, in memory, the server's block list and each site's settings (by site LUID) as they are
 * sent, and answers them back; a site never written has the empty settings. It tells whether an extension may load
 * from those settings.
 * Usage: java -cp ... extensions.ExtensionsService PORT (loopback).
 */
public final class ExtensionsService extends ExtensionsSettingsServiceGrpc.ExtensionsSettingsServiceImplBase {

    private final AtomicReference<ServerSettings> m_server = new AtomicReference<>(ServerSettings.getDefaultInstance());
    private final Map<String, SiteSettings> m_sites = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(new ExtensionsService()).build().start();
    }

    @Override
    public void getServerSettings(GetServerSettingsRequest request, StreamObserver<ServerSettings> answer) {
        reply(answer, m_server.get());
    }

    @Override
    public void updateServerSettings(ServerSettings request, StreamObserver<ServerSettings> answer) {
        m_server.set(request);
        reply(answer, request);
    }

    @Override
    public void getSiteSettings(GetSiteSettingsRequest request, StreamObserver<SiteSettings> answer) {
        reply(answer, m_sites.getOrDefault(request.getSiteLuid(), SiteSettings.getDefaultInstance()));
    }

    @Override
    public void updateSiteSettings(UpdateSiteSettingsRequest request, StreamObserver<SiteSettings> answer) {
        m_sites.put(request.getSiteLuid(), request.getSettings());
        reply(answer, request.getSettings());
    }

    /**
     * Whether an extension may load: blocked where the server's block list names its URL, then as the site's settings say
     * (extensions off; its safe-list entry's full data and prompt; a sandboxed one where the site allows them).
     */
    @Override
    public void validateExtension(ValidateExtensionRequest request, StreamObserver<ValidateExtensionResponse> answer) {
        final SiteSettings site = m_sites.getOrDefault(request.getSiteLuid(), SiteSettings.getDefaultInstance());
        final SafeListItem item = site.getSafeListList().stream().filter(i -> i.getUrl().equals(request.getUrl())).findFirst().orElse(null);
        final ValidationStatus status = m_server.get().getBlockListList().contains(request.getUrl()) ? ValidationStatus.BLOCKED_BY_SERVER
                : !site.getExtensionsEnabled() ? ValidationStatus.DISABLED_ON_SITE
                : item != null ? (request.getRequireFullData() && !item.getFullDataAllowed() ? ValidationStatus.VIOLATES_SAFE_LIST_PERMISSION
                        : item.getPromptNeeded() ? ValidationStatus.PROMPT_USER : ValidationStatus.LOAD)
                : request.getIsSandboxed() && site.getAllowSandboxed() ? ValidationStatus.LOAD : ValidationStatus.NOT_IN_SITE_SAFE_LIST;
        reply(answer, ValidateExtensionResponse.newBuilder().setStatus(status).build());
    }

    private static <T> void reply(StreamObserver<T> answer, T value) {
        answer.onNext(value);
        answer.onCompleted();
    }
}
