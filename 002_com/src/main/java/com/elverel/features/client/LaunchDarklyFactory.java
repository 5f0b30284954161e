package com.elverel.features.client;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating a concrete instance of the launch darkly wrapper
 * client class. It sets up the static instance through a builder. In addition,
 * it hands out a proxy client that can be used before the client has been initialized.
 */
public class LaunchDarklyFactory {
    private static final Logger LOG = LoggerFactory.getLogger(LaunchDarklyFactory.class);
    /**
     * Stays null until Builder.build() runs. A later build replaces it, and the proxy forwards to
     * whichever instance is current.
     */
    private static volatile LaunchDarklyClientImpl client;

    // The builder lets the consumer specify custom parameters, the pod and the wrapped client
    // before the static client instance is created.
    public static class Builder {
        String m_pod;
        Map<String, String> m_customParameters;
        LDClientWrapper m_ldClient = null;

        protected Builder() {
        }

        public Builder withPod(String pod) {
            m_pod = pod;
            return this;
        }

        public Builder withCustomParameteres(Map<String, String> customParameters) {
            m_customParameters = customParameters;
            return this;
        }

        public Builder withLDClient(LDClientWrapper ldClient) {
            m_ldClient = ldClient;
            return this;
        }

        public void build() {

            // A missing parameter map becomes empty so that LaunchDarklyContext can iterate it.
            if (null == m_customParameters) {
                LOG.info("No custom parameters were specified so we'll use an empty map.");
                m_customParameters = new HashMap<>();
            }
            // If pod or client is null, this throws NullPointerException and leaves any previously
            // built client in place.
            Preconditions.checkNotNull(m_pod, "A valid pod is required for the launch darkly wrapper.");
            Preconditions.checkNotNull(m_ldClient, "A valid launch control client is required for the launch darkly wrapper.");
            LOG.info("Initializing LaunchControl with: pod=" + m_pod + " and customer_params=" + m_customParameters);
            LaunchDarklyFactory.client = new LaunchDarklyClientImpl(m_ldClient, m_pod, m_customParameters);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    // Until the client is built, the consumer can continue using the proxy
    // and it will simply return null for any method call
    private static InvocationHandler handler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Before build(), every call returns null, so callers get a null context and must
            // handle it.
            if (null == client) {
                return null;
            }
            return method.invoke(client, args);
        }
    };

    /**
     * Created once when the class loads. getClient always returns this same proxy, so callers can
     * hold it before the real client exists.
     */
    private static ILaunchDarklyClient proxyClient =
            (ILaunchDarklyClient) Proxy.newProxyInstance(
                    ILaunchDarklyClient.class.getClassLoader(),
                    new Class[]{ILaunchDarklyClient.class},
                    handler);

    public static ILaunchDarklyClient getClient() {
        return proxyClient;
    }

    public static boolean isClientConfigured() {
        if (client == null) {
            return false;
        }
        return true;
    }
}
