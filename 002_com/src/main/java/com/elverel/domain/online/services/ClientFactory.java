/*
 * Builds the two remote service clients from application configuration when each is first
 * requested, and returns that same instance on every later call. Each client has a raw supplier
 * that reads its settings from IAppConfig and constructs a new client. A Guava memoizing supplier
 * wraps each raw supplier and runs it at most once. The public accessors only delegate to these
 * memoized wrappers. Configuration is read when a client is first asked for, not when the factory
 * is built, so later configuration changes do not reach a client that already exists.
 */
package com.elverel.domain.online.services;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.vallalor.core.config.IAppConfig;

import java.util.NoSuchElementException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Singleton for accessing SaaS clients
 */
@Component
public class ClientFactory implements IClientFactory {

    private final IAppConfig m_app;

    @Autowired
    public ClientFactory(IAppConfig app) {
        m_app = app;
    }

    /**
     * This anonymous supplier is a field initializer, and field initializers run before the
     * constructor assigns m_app. It reads m_app only inside get(), which is called after
     * construction, so the field is set by then.
     */
    private Supplier<SaaSFulfillmentClient> m_saasFulfillmentClientSupplier = new Supplier<SaaSFulfillmentClient>() {
        @Override
        public SaaSFulfillmentClient get() {
            String baseUrl = m_app.getString("saasfulfillment.baseurl");
            String user = m_app.getString("saasfulfillment.serviceuser");
            String password = m_app.getString("saasfulfillment.servicepassword");
            boolean allowNonHttps = m_app.getBool("saasfulfillment.allownonhttps");
            String logicalServerInstanceId = m_app.getString("saas.logical_server_instance_id");

            // saasfulfillment.connectTimeout may not be set, use 0 as default
            int connectTimeout = 0;
            // getInt reports an absent key with NoSuchElementException. Catching it keeps the
            // connect timeout at 0 instead of failing client creation.
            try {
                connectTimeout = m_app.getInt("saasfulfillment.connectTimeout");
            } catch (NoSuchElementException e) {
                // suppressed
            }

            return new SaaSFulfillmentClient(baseUrl, user, password, allowNonHttps, logicalServerInstanceId,
                    connectTimeout);
        }
    };

    private volatile Supplier<SaaSFulfillmentClient> m_memoisedSaaSFulfillmentClient = Suppliers
            .memoize(m_saasFulfillmentClientSupplier);

    private Supplier<TableauSSOClient> m_tableauSSOClientSupplier = new Supplier<TableauSSOClient>() {
        @Override
        public TableauSSOClient get() {
            String baseUrl = m_app.getString("tsso.baseurl");
            String user = m_app.getString("tsso.serviceuser");
            String password = m_app.getString("tsso.servicepassword");
            boolean allowNonHttps = m_app.getBool("tsso.allownonhttps");
            return new TableauSSOClient(baseUrl, user, password, allowNonHttps);
        }
    };

    private volatile Supplier<TableauSSOClient> m_memoisedTableauSSOClient = Suppliers
            .memoize(m_tableauSSOClientSupplier);

    @Override
    public SaaSFulfillmentClient saaSFulfillmentClientInstance() {
        return m_memoisedSaaSFulfillmentClient.get();
    }

    @Override
    public TableauSSOClient tableauSSOClientInstance() {
        return m_memoisedTableauSSOClient.get();
    }

}
