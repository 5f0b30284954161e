/*
 * Supplies a fixed, ordered catalogue of archive file names together with the module name
 * "war-vizql", through the two methods this class provides for IDependencyList. getDependencies
 * rebuilds the catalogue from string literals on every call and returns it as a read-only view,
 * while getModuleName returns a constant. Neither method reads or writes a field, so the class
 * holds no state and the two can be called in any order and any number of times. Nothing in the
 * code links the module name to the list except that both live in this class; a consumer wanting
 * both must call each method.
 */
package com.elverel.vizqlserver.generated;

import com.elverel.service.IDependencyList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no fields and only the implicit no-argument constructor, so every instance behaves
 * identically and all of its output comes from the literals in the two methods below.
 */
public class VizqlserverDependencies implements IDependencyList {

    /**
     * Builds the result in three steps: create an empty list, add one archive name per line in the
     * order written, then wrap the list in an unmodifiable view. Because the list is created
     * inside the call, each invocation allocates and fills it again. Two calls therefore return
     * different list objects whose contents are equal element by element and in the same order. A
     * caller that needs the list repeatedly can keep the returned view, since its contents can
     * never change.
     */
    public List<String> getDependencies() {
    	// A LinkedList keeps entries in insertion order and accepts whatever add is given, repeats
    	// included. Nothing here sorts, deduplicates or validates the names, so the returned
    	// sequence is exactly the sequence of add calls below, and moving a line moves that entry
    	// for every caller. The only reference that leaves this method is the read-only wrapper,
    	// so once the method returns, no code holds a handle that could modify the list.
    	List<String> list = new LinkedList<String>();

        // Names ending in -latest.jar carry no version number, so the literal stays the same
        // whatever file it ends up naming. Every entry from here down to
        // content-draft-metadata-service-client is of this kind and forms one unbroken run.
        list.add("tab-controller-vizql-latest.jar");
        list.add("tab-model-vizql-latest.jar");
        list.add("tab-domain-session-latest.jar");
        list.add("tab-encrypted-assets-latest.jar");
        list.add("tab-domain-content-datarole-latest.jar");
        list.add("tab-domain-content-lens-latest.jar");
        list.add("tab-domain-quota-latest.jar");
        list.add("tab-messagebus-latest.jar");
        list.add("tab-domain-authorization-latest.jar");
        list.add("tab-domain-content-notifications-latest.jar");
        list.add("tab-domain-credentials-latest.jar");
        list.add("tab-domain-keychain-latest.jar");
        list.add("tab-domain-online-latest.jar");
        list.add("tab-model-auditing-latest.jar");
        list.add("tab-domain-content-published-connection-latest.jar");
        list.add("tab-domain-site-export-latest.jar");
        list.add("tab-domain-content-metric-latest.jar");
        list.add("tab-domain-content-flow-latest.jar");
        list.add("tab-domain-content-workbook-latest.jar");
        list.add("tab-domain-site-latest.jar");
        list.add("tab-domain-content-latest.jar");
        list.add("tab-domain-publishing-latest.jar");
        list.add("tab-domain-content-database-latest.jar");
        list.add("tab-domain-content-types-latest.jar");
        list.add("tab-domain-collections-latest.jar");
        list.add("tab-domain-user-latest.jar");
        list.add("tab-saml-latest.jar");
        list.add("tab-war-common-latest.jar");
        list.add("tab-domain-commenting-latest.jar");
        list.add("tab-domain-subscription-latest.jar");
        list.add("tab-domain-data-quality-latest.jar");
        list.add("tab-domain-indexing-latest.jar");
        list.add("tab-domain-materializedviews-latest.jar");
        list.add("tab-domain-vizexport-latest.jar");
        list.add("tab-domain-vizsnapshot-latest.jar");
        list.add("tab-data-caching-policies-latest.jar");
        list.add("tab-domain-vizperf-latest.jar");
        list.add("tab-domain-backgroundjobs-latest.jar");
        list.add("tab-domain-extracts-latest.jar");
        list.add("tab-domain-admin-latest.jar");
        list.add("tab-model-workgroup-latest.jar");
        list.add("tab-domain-hyper-latest.jar");
        list.add("tab-connectors-latest.jar");
        list.add("tab-web-utils-latest.jar");
        list.add("tab-search-latest.jar");
        list.add("tab-domain-solr-latest.jar");
        list.add("tab-domain-common-latest.jar");
        list.add("tab-search-sync-latest.jar");
        list.add("tab-backgroundworker-common-latest.jar");
        list.add("tab-domain-public-latest.jar");
        list.add("tab-domain-notifications-latest.jar");
        list.add("tab-core-latest.jar");
        list.add("tab-domain-transient-session-latest.jar");
        list.add("tab-resource-maps-latest.jar");
        list.add("tab-data-catalog-client-latest.jar");
        list.add("tab-core-i18n-latest.jar");
        list.add("tab-hyper-discovery-latest.jar");
        list.add("tab-resource-usage-latest.jar");
        list.add("tab-domain-asyncjobs-latest.jar");
        list.add("tab-core-worker-legacy-latest.jar");
        list.add("tab-endeavour-boot-latest.jar");
        list.add("tab-encrypted-attribute-latest.jar");
        // Many names from here on are -interfaces counterparts of names listed earlier, for
        // example tab-domain-publishing-latest.jar above. Each pair is two independent strings,
        // and the list enforces no pairing. Adding, renaming or removing one side leaves the other
        // untouched, so a change to a pair has to be made in both places by hand.
        list.add("tab-domain-publishing-interfaces-latest.jar");
        list.add("tab-model-auditing-interfaces-latest.jar");
        list.add("tab-domain-online-interfaces-latest.jar");
        list.add("tab-domain-transient-session-interfaces-latest.jar");
        list.add("tab-domain-vizexport-interfaces-latest.jar");
        list.add("tab-domain-content-project-latest.jar");
        list.add("tab-domain-collections-interfaces-latest.jar");
        list.add("tab-domain-subscription-interfaces-latest.jar");
        list.add("tab-search-interfaces-latest.jar");
        list.add("tab-domain-content-interfaces-latest.jar");
        list.add("tab-domain-public-interfaces-latest.jar");
        list.add("tab-domain-content-published-connection-interfaces-latest.jar");
        list.add("tab-domain-authorization-interfaces-latest.jar");
        list.add("tab-nativeapi-latest.jar");
        list.add("tab-domain-user-interfaces-latest.jar");
        list.add("tab-feature-activation-latest.jar");
        list.add("tab-feature-activation-interfaces-latest.jar");
        list.add("tab-tabadmin-interfaces-latest.jar");
        list.add("tab-domain-site-interfaces-latest.jar");
        list.add("tab-domain-vizsnapshot-interfaces-latest.jar");
        list.add("tab-vizqlworker-latest.jar");
        list.add("tab-domain-caching-latest.jar");
        list.add("tab-domain-observation-latest.jar");
        list.add("tab-core-server-settings-latest.jar");
        list.add("tab-model-repository-latest.jar");
        list.add("tab-core-db-latest.jar");
        list.add("tab-domain-extracts-interfaces-latest.jar");
        list.add("tab-data-caching-policies-interfaces-latest.jar");
        list.add("tab-domain-hyper-interfaces-latest.jar");
        list.add("tab-domain-common-interfaces-latest.jar");
        list.add("tab-domain-keychain-interfaces-latest.jar");
        list.add("tab-domain-commenting-interfaces-latest.jar");
        list.add("tab-domain-notifications-interfaces-latest.jar");
        list.add("tab-domain-data-quality-interfaces-latest.jar");
        list.add("tab-domain-site-export-interfaces-latest.jar");
        list.add("tab-domain-observation-interfaces-latest.jar");
        list.add("tab-domain-materializedviews-interfaces-latest.jar");
        list.add("tab-product-usage-analytics-latest.jar");
        list.add("tab-telemetry-helper-latest.jar");
        list.add("tab-domain-backgroundjobs-interfaces-latest.jar");
        list.add("tab-keychain-latest.jar");
        list.add("tab-auth-latest.jar");
        list.add("tab-domain-indexing-interfaces-latest.jar");
        list.add("tab-domain-solr-interfaces-latest.jar");
        list.add("tab-auditing-latest.jar");
        list.add("tab-auditing-interfaces-latest.jar");
        list.add("tab-domain-usernotifications-interfaces-latest.jar");
        list.add("tab-resource-maps-interfaces-latest.jar");
        list.add("tab-resource-usage-interfaces-latest.jar");
        list.add("tab-domain-credentials-interfaces-latest.jar");
        list.add("tab-ldap-latest.jar");
        list.add("tab-winldap-latest.jar");
        list.add("tab-ldap-interfaces-latest.jar");
        list.add("tab-licensing-interfaces-latest.jar");
        list.add("tab-domain-interfaces-latest.jar");
        list.add("tab-db-config-latest.jar");
        list.add("tab-monitoring-config-latest.jar");
        list.add("tab-service-latest.jar");
        list.add("tab-tdfs-common-latest.jar");
        list.add("tab-tabadmin-servicestate-latest.jar");
        list.add("tab-service-interfaces-latest.jar");
        list.add("tab-core-config-latest.jar");
        list.add("tab-core-solr-latest.jar");
        list.add("tab-environment-latest.jar");
        list.add("tab-utils-latest.jar");
        list.add("tab-vizqlworker-interfaces-latest.jar");
        list.add("tab-aspects-latest.jar");
        list.add("tab-launch-darkly-latest.jar");
        list.add("tab-commandline-jewel-cli-latest.jar");
        list.add("tab-metrics-latest.jar");
        list.add("tab-performancecounter-latest.jar");
        // This is the first entry with an explicit version in its name. A versioned literal pins
        // one exact file name, so moving to another version means editing this string; nothing
        // computes or substitutes versions at run time. A further run of -latest names follows
        // right after tab-smtp-20221.0.20.jar.
        list.add("content-draft-metadata-service-client-20221.0.20.jar");
        list.add("jersey-common-2.32.jar");
        list.add("tab-smtp-20221.0.20.jar");
        list.add("tab-core-grpc-latest.jar");
        list.add("tab-remoteagents-client-latest.jar");
        list.add("tab-certificates-latest.jar");
        list.add("tab-cluster-status-client-latest.jar");
        list.add("tab-cluster-service-interfaces-latest.jar");
        list.add("tab-jmx-latest.jar");
        list.add("tab-blobstorage-s3-latest.jar");
        list.add("tab-solr-interfaces-latest.jar");
        list.add("tab-strings-latest.jar");
        list.add("tab-product-usage-analytics-interfaces-latest.jar");
        list.add("tab-domain-telemetry-interfaces-latest.jar");
        list.add("tab-kerberos-latest.jar");
        list.add("tab-mutualssl-latest.jar");
        // From here on, names with explicit versions make up most of the list. A few -latest names
        // still follow, such as ProductVersion-latest.jar, tab-server-metrics-latest.jar and
        // tab-service-status-latest.jar. The final two entries carry neither a version nor
        // -latest.
        list.add("data-cat-node-lib-20221.0.25.jar");
        list.add("grpc-graphlet-20221.0.21.jar");
        list.add("relationship-provider-interfaces-20221.0.21.jar");
        list.add("jakarta.annotation-api-1.3.5.jar");
        list.add("art-java-spring-http-20221.0.28.jar");
        list.add("art-java-20221.0.27.jar");
        list.add("config-secrets-client-20221.0.20.jar");
        list.add("container-service-impl-20221.0.22.jar");
        list.add("container-service-interfaces-20221.0.22.jar");
        list.add("tab-db-datasource-20221.0.32.jar");
        list.add("prls-test-base-20221.0.23.jar");
        list.add("prls-impl-20221.0.23.jar");
        list.add("messagebus-client-utils-20221.0.20.jar");
        list.add("messagebus-tableau-server-20221.0.24.jar");
        list.add("messagebus-site-isolation-utils-20221.0.23.jar");
        list.add("feature-flag-service-java-3.17.0.jar");
        list.add("authorization-interfaces-20221.0.24.jar");
        list.add("simple-object-storage-lib-20221.0.40.jar");
        list.add("extensions-services-clients-20221.0.20.jar");
        list.add("quota-service-impl-20221.0.23.jar");
        list.add("quota-service-interfaces-20221.0.23.jar");
        list.add("flow-orchestration-java-interface-10.0.0.jar");
        list.add("site-export-import-20221.0.21.jar");
        list.add("metrics-gateway-java-api-20221.0.22.jar");
        list.add("authn-service-client-interface-20221.0.20.jar");
        list.add("permissions-grpc-client-20221.0.24.jar");
        list.add("grpc-helpers-java-20221.0.40.jar");
        list.add("maestro-document-library-4.32.0.jar");
        list.add("maestro-common-2.76.0.jar");
        list.add("endeavour-java-20221.0.27.jar");
        list.add("rtb-service-20221.0.20.jar");
        list.add("allegro-client-1.190.0.jar");
        list.add("messagebus-client-factory-20221.0.21.jar");
        list.add("messagebus-client-sns-sqs-20221.0.20.jar");
        list.add("messagebus-config-tableauserver-20221.0.22.jar");
        list.add("messagebus-assets-20221.0.21.jar");
        list.add("content-model-document-parser-20221.0.23.jar");
        list.add("messagebus-client-activemq-20221.0.21.jar");
        list.add("messagebus-client-common-20221.0.20.jar");
        list.add("instrumentation-java-lib-20221.0.25.jar");
        list.add("prls-interface-20221.0.23.jar");
        list.add("tab-tdfs-client-20221.0.31.jar");
        // Apart from its suffix, this matches tab-tdfs-common-latest.jar listed earlier. Strings
        // are compared exactly, so these are two separate elements and both are returned, each at
        // its own position.
        list.add("tab-tdfs-common-20221.0.28.jar");
        list.add("tab-service-discovery-registry-20221.0.30.jar");
        list.add("key-management-core-20221.0.22.jar");
        list.add("launch-control-client-20221.0.20.jar");
        list.add("launch-darkly-wrapper-java-2.14.0.jar");
        list.add("tab-core-spring-config-20221.0.21.jar");
        list.add("jdbc-query-logger-20221.0.21.jar");
        list.add("tab-db-common-20221.0.27.jar");
        list.add("tab-zookeeper-auth-20221.0.26.jar");
        list.add("tab-core-appconfig-20221.0.21.jar");
        list.add("key-management-interfaces-20221.0.22.jar");
        list.add("tab-core-crypto-20221.0.21.jar");
        list.add("tabnativeapijava-20221.0.20.jar");
        list.add("tab-service-discovery-20221.0.30.jar");
        list.add("tab-service-discovery-interfaces-20221.0.21.jar");
        list.add("tab-tdfs-thrift-interfaces-20221.0.22.jar");
        list.add("tab-slack-interfaces-1.32.0.jar");
        list.add("user-notifications-attachments-20221.0.25.jar");
        list.add("user-notifications-dev-20221.0.25.jar");
        list.add("server-status-reporting-java-20221.0.20.jar");
        list.add("structured-logging-20221.0.20.jar");
        list.add("publishing-orchestration-20221.0.22.jar");
        list.add("publishing-monitoring-20221.0.22.jar");
        list.add("aspectjrt-1.9.5.jar");
        list.add("commons-fileupload-1.4.jar");
        list.add("client-34.71.24.jar");
        list.add("content-types-34.71.24.jar");
        list.add("telemetry-client-20221.0.20.jar");
        list.add("publishing-metrics-20221.0.25.jar");
        list.add("zeus-interface-tableau-server-6.2.12.jar");
        list.add("commons-text-1.8.jar");
        list.add("otel-monitoring-shim-20221.0.20.jar");
        list.add("salesforce-opentelemetry-javaagent-api-0.0.4.jar");
        list.add("client-2022.1.20.jar");
        list.add("solr-client-authentication-20221.0.20.jar");
        list.add("dynamic-keystore-wrapper-1.4.0.jar");
        list.add("cert-management-20221.0.20.jar");
        // Every entry named grpc-<part>-1.32.1.jar shares this version, but they are not adjacent.
        // They appear here, at grpc-services, grpc-grpclb and grpc-protobuf, in the block from
        // grpc-testing to grpc-api, and at grpc-context near the end. grpc-graphlet and
        // grpc-helpers-java carry other versions. No shared constant ties the family together, so
        // a version change has to find each literal.
        list.add("grpc-all-1.32.1.jar");
        list.add("grpc-xds-1.32.1.jar");
        list.add("grpc-alts-1.32.1.jar");
        list.add("commons-lang3-3.9.jar");
        list.add("ehcache-core-2.6.11.jar");
        list.add("freemarker-2.3.30.jar");
        list.add("hibernate-jpa-2.1-api-1.0.0.Final.jar");
        // Another entry further down, json-utils-2.17.66.jar, has the same base name. The list
        // treats the two as unrelated strings and returns both.
        list.add("json-utils-20221.0.23.jar");
        list.add("log-monitoring-shim-20221.0.20.jar");
        list.add("launchdarkly-java-server-sdk-5.4.0.jar");
        list.add("hostedutils-20221.0.22.jar");
        list.add("azure-security-keyvault-keys-4.3.8.jar");
        list.add("azure-identity-1.4.6.jar");
        list.add("azure-core-http-netty-1.11.8.jar");
        list.add("azure-core-1.26.0.jar");
        list.add("maestro-content-models-5.5.0.jar");
        list.add("jackson-datatype-jsr310-2.12.6.jar");
        list.add("jackson-datatype-guava-2.12.6.jar");
        list.add("jackson-datatype-jdk8-2.12.6.jar");
        list.add("jackson-dataformat-xml-2.12.6.jar");
        list.add("msal4j-persistence-extension-1.1.0.jar");
        list.add("msal4j-1.11.0.jar");
        list.add("allegro-common-1.190.0.jar");
        list.add("messagebus-assets-interfaces-20221.0.21.jar");
        list.add("elasticsearch-rest-high-level-client-7.9.3.jar");
        list.add("elasticsearch-7.9.3.jar");
        list.add("elasticsearch-x-content-7.9.3.jar");
        list.add("jackson-dataformat-yaml-2.12.6.jar");
        list.add("jackson-module-jsonSchema-2.12.6.jar");
        list.add("jackson-module-jaxb-annotations-2.12.6.jar");
        list.add("activemq-broker-5.15.14.jar");
        // The aws-java-sdk-* names in this block do not share one version: sts reads 1.12.53,
        // dynamodb reads 1.11.806, and s3, sqs, kms and core, along with jmespath-java, read
        // 1.12.59. Each literal is returned exactly as typed, so this block yields three different
        // version strings.
        list.add("aws-java-sdk-sts-1.12.53.jar");
        list.add("aws-java-sdk-dynamodb-1.11.806.jar");
        list.add("aws-java-sdk-s3-1.12.59.jar");
        list.add("aws-java-sdk-sqs-1.12.59.jar");
        list.add("aws-java-sdk-kms-1.12.59.jar");
        list.add("aws-java-sdk-core-1.12.59.jar");
        list.add("jmespath-java-1.12.59.jar");
        list.add("jackson-dataformat-cbor-2.12.6.jar");
        list.add("jackson-databind-2.12.6.1.jar");
        list.add("jstl-api-1.2.jar");
        list.add("taglibs-standard-impl-1.2.5.jar");
        list.add("tab-thrift-utils-20221.0.22.jar");
        list.add("libthrift-0.14.1.jar");
        list.add("newrelic-monitoring-shim-20221.0.20.jar");
        list.add("newrelic-api-7.5.0.jar");
        list.add("monitoring-shim-20221.0.20.jar");
        list.add("grpc-services-1.32.1.jar");
        list.add("messagebus-commenting-protobuf-20221.0.20.jar");
        list.add("site-user-notification-protobuf-20221.0.20.jar");
        list.add("grpc-grpclb-1.32.1.jar");
        list.add("common-interfaces-20221.0.21.jar");
        list.add("backgrounder-service-java-interface-20221.0.20.jar");
        list.add("flow-grpc-interface-8.13.0.jar");
        list.add("extensions-services-interfaces-20221.0.20.jar");
        list.add("authn-service-java-interface-20221.0.20.jar");
        list.add("opencensus-proto-0.2.0.jar");
        list.add("flow-orchestration-grpc-interface-10.2.0.jar");
        list.add("edge-java-interface-20221.0.21.jar");
        list.add("grpc-protobuf-1.32.1.jar");
        list.add("protobuf-java-util-3.12.0.jar");
        list.add("datatable-java-interface-20221.0.20.jar");
        list.add("models-java-interface-20221.0.20.jar");
        list.add("proto-google-common-protos-2.3.2.jar");
        list.add("protobuf-java-3.17.2.jar");
        list.add("log4j-slf4j-impl-2.17.1.jar");
        // Versions are never parsed here. Extra segments after the usual three, as in this name,
        // are just characters in a literal and must be copied exactly when the entry changes.
        list.add("solr-solrj-8.10.1.211104105500.jar");
        list.add("exec-utils-20221.0.20.jar");
        list.add("system-process-utils-20221.0.20.jar");
        list.add("jna-win32-ext-20221.0.20.jar");
        list.add("network-utils-20221.0.20.jar");
        list.add("curator-recipes-4.0.1.jar");
        list.add("curator-framework-4.0.1.jar");
        list.add("curator-client-4.0.1.jar");
        list.add("jul-to-slf4j-1.7.35.jar");
        list.add("jedis-3.9.0.jar");
        // The opensaml-* names form one contiguous block, all at 3.4.5. A version change is a
        // single local edit only as long as the block stays together; the list itself does not
        // keep it together.
        list.add("opensaml-saml-impl-3.4.5.jar");
        list.add("opensaml-saml-api-3.4.5.jar");
        list.add("opensaml-xmlsec-impl-3.4.5.jar");
        list.add("opensaml-soap-impl-3.4.5.jar");
        list.add("opensaml-soap-api-3.4.5.jar");
        list.add("opensaml-xmlsec-api-3.4.5.jar");
        list.add("opensaml-security-impl-3.4.5.jar");
        list.add("opensaml-security-api-3.4.5.jar");
        list.add("opensaml-profile-api-3.4.5.jar");
        list.add("opensaml-messaging-api-3.4.5.jar");
        list.add("opensaml-core-3.4.5.jar");
        list.add("opensaml-storage-api-3.4.5.jar");
        list.add("java-support-7.5.1.jar");
        list.add("quartz-2.3.2.jar");
        list.add("HikariCP-4.0.3.jar");
        list.add("custom-sql-20221.0.20.jar");
        list.add("metrics-jmx-4.1.24.jar");
        list.add("metrics-core-4.1.5.jar");
        list.add("tab-blobstorage-20221.0.22.jar");
        list.add("slack-api-client-1.10.0.jar");
        list.add("kms-client-wrapper-4.0.0.jar");
        list.add("ehcache-3.0.3.jar");
        list.add("HikariCP-java7-2.4.13.jar");
        list.add("xmlsec-2.3.0.jar");
        list.add("hibernate-ehcache-5.4.27.Final.jar");
        list.add("ehcache-2.10.9.2.jar");
        // Bare names such as sts, sqs, auth, regions and utils carry no family prefix. In the run
        // from here down to utils, most names read 2.17.66 or 2.17.30, and
        // query-expressions-parsers sits in the middle at 2.0.13. annotations-2.17.66.jar and
        // third-party-jackson-core-2.17.66.jar carry the same 2.17.66 but sit near the end of the
        // list.
        list.add("sts-2.17.66.jar");
        list.add("sqs-2.17.30.jar");
        list.add("sns-2.17.30.jar");
        list.add("aws-query-protocol-2.17.66.jar");
        list.add("kms-2.17.30.jar");
        list.add("aws-json-protocol-2.17.30.jar");
        list.add("protocol-core-2.17.66.jar");
        list.add("aws-core-2.17.66.jar");
        list.add("auth-2.17.66.jar");
        list.add("regions-2.17.66.jar");
        list.add("sdk-core-2.17.66.jar");
        list.add("query-expressions-parsers-2.0.13.jar");
        list.add("profiles-2.17.66.jar");
        list.add("apache-client-2.17.66.jar");
        list.add("netty-nio-client-2.17.66.jar");
        list.add("http-client-spi-2.17.66.jar");
        list.add("metrics-spi-2.17.66.jar");
        // Same base name as json-utils-20221.0.23.jar above. Since entries are whole strings,
        // removing or renaming one of the two has no effect on the other.
        list.add("json-utils-2.17.66.jar");
        list.add("utils-2.17.66.jar");
        list.add("activemq-pool-5.15.14.jar");
        list.add("activemq-openwire-legacy-5.15.14.jar");
        list.add("activemq-client-5.15.14.jar");
        list.add("tableau-expression-20221.0.20.jar");
        list.add("activemq-jms-pool-5.15.14.jar");
        list.add("slf4j-api-1.7.35.jar");
        list.add("snakeyaml-1.28.jar");
        // Three separate version lines meet in this block: spring-* framework names at 5.3.18,
        // spring-security-* at 5.5.1 and spring-boot* at 2.5.12. spring-aspects, spring-jcl and
        // spring-security-crypto appear further down with matching versions, so upgrading any of
        // these lines means finding those later literals too.
        list.add("spring-context-support-5.3.18.jar");
        list.add("spring-webmvc-5.3.18.jar");
        list.add("tab-thread-utils-java-20221.0.20.jar");
        list.add("spring-security-config-5.5.1.jar");
        list.add("spring-security-web-5.5.1.jar");
        list.add("spring-security-core-5.5.1.jar");
        list.add("spring-boot-autoconfigure-2.5.12.jar");
        list.add("spring-boot-2.5.12.jar");
        list.add("spring-context-5.3.18.jar");
        list.add("spring-web-5.3.18.jar");
        list.add("spring-orm-5.3.18.jar");
        list.add("spring-jdbc-5.3.18.jar");
        list.add("spring-tx-5.3.18.jar");
        list.add("spring-aop-5.3.18.jar");
        list.add("spring-beans-5.3.18.jar");
        list.add("spring-expression-5.3.18.jar");
        list.add("spring-test-5.3.18.jar");
        list.add("spring-core-5.3.18.jar");
        list.add("tomcat-embed-core-9.0.48.jar");
        list.add("urlrewritefilter-3.1.0.jar");
        list.add("log4j-core-2.17.1.jar");
        list.add("log4j-api-2.17.1.jar");
        list.add("velocity-1.7.jar");
        list.add("commons-lang-2.6.jar");
        list.add("grpc-testing-1.32.1.jar");
        list.add("grpc-stub-1.32.1.jar");
        list.add("grpc-netty-shaded-1.32.1.jar");
        list.add("grpc-netty-1.32.1.jar");
        list.add("grpc-okhttp-1.32.1.jar");
        list.add("grpc-core-1.32.1.jar");
        list.add("grpc-auth-1.32.1.jar");
        list.add("grpc-protobuf-lite-1.32.1.jar");
        list.add("grpc-api-1.32.1.jar");
        list.add("google-api-client-1.27.1.jar");
        list.add("google-oauth-client-1.27.0.jar");
        list.add("google-auth-library-oauth2-http-0.20.0.jar");
        list.add("google-http-client-jackson2-1.34.0.jar");
        list.add("google-http-client-1.34.2.jar");
        list.add("content-sync-20221.0.20.jar");
        list.add("sites-interfaces-20221.0.20.jar");
        list.add("data-catalog-graphql-client-20221.0.21.jar");
        list.add("reflections-0.9.11.jar");
        list.add("opencensus-contrib-http-util-0.24.0.jar");
        list.add("data-quality-subscriptions-20221.0.20.jar");
        list.add("owasp-java-html-sanitizer-20200713.1.jar");
        list.add("guava-30.0-jre.jar");
        list.add("jackson-annotations-2.12.6.jar");
        list.add("jackson-core-2.12.6.jar");
        list.add("jna-platform-5.6.0.jar");
        list.add("jna-5.6.0.jar");
        list.add("zookeeper-3.5.7-tableau-002.jar");
        // Names are case-sensitive strings, and this one starts with capitals while most of the
        // list is lower case. The literal is returned exactly as written, so its casing travels
        // unchanged to every caller.
        list.add("ProductVersion-latest.jar");
        list.add("elasticsearch-rest-client-7.9.3.jar");
        list.add("httpasyncclient-4.1.4.jar");
        list.add("httpclient-4.5.13.jar");
        list.add("signpost-core-1.2.1.2.jar");
        list.add("secrets-hashing-20221.0.20.jar");
        list.add("commons-httpclient-3.1.jar");
        list.add("commons-codec-1.15.jar");
        list.add("commons-exec-1.3.jar");
        list.add("commons-io-2.7.jar");
        list.add("joda-time-2.10.5.jar");
        list.add("failsafe-1.1.1.jar");
        list.add("hibernate-entitymanager-5.4.27.Final.jar");
        list.add("hibernate-core-5.4.27.Final.jar");
        list.add("dom4j-2.1.3.jar");
        list.add("opencensus-api-0.24.0.jar");
        list.add("grpc-context-1.32.1.jar");
        list.add("relationship-type-definitions-20221.0.20.jar");
        list.add("site-context-provider-interface-20221.0.23.jar");
        list.add("esapi-2.2.0.0.jar");
        list.add("slack-api-model-1.10.0.jar");
        list.add("gson-fire-1.0.1.jar");
        list.add("gson-2.8.6.jar");
        list.add("httpcore-nio-4.4.14.jar");
        list.add("httpcore-4.4.14.jar");
        list.add("javax.activation-1.2.0.jar");
        list.add("oauth2-oidc-sdk-7.4.jar");
        list.add("nimbus-jose-jwt-8.19.jar");
        list.add("json-smart-2.4.7.jar");
        list.add("tab-archiver-interfaces-20221.0.22.jar");
        list.add("caffeine-2.8.4.jar");
        list.add("json-20190722.jar");
        list.add("javax.ws.rs-api-2.1.1.jar");
        list.add("spring-aspects-5.3.18.jar");
        list.add("swagger-annotations-1.5.15.jar");
        list.add("publishing-metrics-contracts-20221.0.21.jar");
        list.add("validation-helpers-java-20221.0.1.jar");
        list.add("javax.inject-1.jar");
        list.add("apollo-runtime-1.4.5.jar");
        list.add("logging-interceptor-3.13.1.jar");
        // A second okhttp name, okhttp-2.7.4.jar, appears much further down. Both are kept as
        // independent entries.
        list.add("okhttp-4.9.1.jar");
        list.add("apollo-api-1.4.5.jar");
        list.add("apollo-http-cache-api-1.4.5.jar");
        list.add("okio-2.8.0.jar");
        list.add("kotlin-reflect-1.4.10.jar");
        list.add("kotlinx-html-jvm-0.7.2.jar");
        list.add("kotlin-stdlib-jdk8-1.4.10.jar");
        list.add("kotlin-stdlib-jdk7-1.4.10.jar");
        list.add("kotlin-stdlib-1.4.10.jar");
        list.add("annotations-20.1.0.jar");
        list.add("failureaccess-1.0.1.jar");
        list.add("perfmark-api-0.19.0.jar");
        list.add("cache-2.0.2.jar");
        list.add("jsr305-3.0.2.jar");
        list.add("javax.annotation-api-1.3.2.jar");
        list.add("error_prone_annotations-2.3.4.jar");
        list.add("flatbuffers-java-grpc-1.11.0.jar");
        list.add("flatbuffers-java-1.11.0.jar");
        list.add("auto-value-annotations-1.7.jar");
        list.add("commons-dbcp2-2.8.0.jar");
        list.add("commons-pool2-2.11.1.jar");
        list.add("spring-jcl-5.3.18.jar");
        list.add("tomcat-annotations-api-9.0.48.jar");
        list.add("commons-validator-1.6.jar");
        list.add("commons-beanutils-1.9.4.jar");
        list.add("commons-collections-3.2.2.jar");
        list.add("tab-smtp-interfaces-20221.0.20.jar");
        list.add("hibernate-commons-annotations-5.1.2.Final.jar");
        list.add("messagebus-client-interfaces-20221.0.22.jar");
        list.add("simple-object-storage-id-path-20221.0.22.jar");
        list.add("jakarta.mail-1.6.5.jar");
        list.add("jakarta.validation-api-2.0.2.jar");
        // Some names carry long suffixes after the version, here and in the two tab-sitesaml
        // entries that follow. They are held verbatim and nothing here splits or interprets them,
        // so any change must reproduce the whole string character for character.
        list.add("tab-multiinstance-data-client-4.0.main.cb27de06.21.0511.1934.jar");
        list.add("tab-sitesaml-shared-12.0-tableau-2022-1-dev-22.0919.2239-3ab38cae.jar");
        list.add("tab-sitesaml-webutils-12.0-tableau-2022-1-dev-22.0919.2239-3ab38cae.jar");
        list.add("jakarta.mail-api-1.6.5.jar");
        list.add("bcpkix-jdk15on-1.69.jar");
        list.add("cryptacular-1.2.4.jar");
        list.add("bcutil-jdk15on-1.69.jar");
        list.add("bcprov-jdk15on-1.69.jar");
        list.add("javax.persistence-api-2.2.jar");
        list.add("javax.inject-2.5.0-b42.jar");
        list.add("annotations-12.0.jar");
        list.add("site-context-viewer-interface-20221.0.23.jar");
        list.add("tab-server-metrics-latest.jar");
        list.add("jaxb-runtime-2.3.2.jar");
        list.add("stax-ex-1.8.1.jar");
        list.add("jakarta.xml.bind-api-2.3.3.jar");
        list.add("listenablefuture-9999.0-empty-to-avoid-conflict-with-guava.jar");
        list.add("postgresql-42.2.26.jar");
        list.add("checker-qual-3.5.0.jar");
        list.add("j2objc-annotations-1.3.jar");
        list.add("animal-sniffer-annotations-1.18.jar");
        list.add("woodstox-core-6.0.3.jar");
        // Most netty-* entries in this block carry 4.1.73.Final. The DNS names
        // (netty-resolver-dns, its two macOS variants, and netty-codec-dns) carry 4.1.72.Final
        // instead. netty-reactive-streams follows its own 2.0.5, and netty-tcnative has its own
        // version elsewhere. A family-wide edit therefore has to look at each line.
        list.add("reactor-netty-http-1.0.15.jar");
        list.add("netty-codec-http2-4.1.73.Final.jar");
        list.add("reactor-netty-core-1.0.15.jar");
        list.add("netty-handler-proxy-4.1.73.Final.jar");
        list.add("netty-reactive-streams-http-2.0.5.jar");
        list.add("netty-codec-http-4.1.73.Final.jar");
        list.add("netty-resolver-dns-native-macos-4.1.72.Final.jar");
        list.add("netty-resolver-dns-classes-macos-4.1.72.Final.jar");
        list.add("netty-resolver-dns-4.1.72.Final.jar");
        list.add("netty-reactive-streams-2.0.5.jar");
        list.add("netty-handler-4.1.73.Final.jar");
        list.add("netty-codec-socks-4.1.73.Final.jar");
        list.add("netty-codec-dns-4.1.72.Final.jar");
        list.add("netty-codec-4.1.73.Final.jar");
        list.add("netty-transport-native-epoll-4.1.73.Final.jar");
        list.add("netty-transport-native-kqueue-4.1.73.Final.jar");
        list.add("netty-transport-classes-epoll-4.1.73.Final.jar");
        list.add("netty-transport-classes-kqueue-4.1.73.Final.jar");
        list.add("netty-transport-native-unix-common-4.1.73.Final.jar");
        list.add("netty-transport-4.1.73.Final.jar");
        list.add("netty-buffer-4.1.73.Final.jar");
        list.add("netty-resolver-4.1.73.Final.jar");
        list.add("netty-common-4.1.73.Final.jar");
        list.add("commons-math3-3.6.1.jar");
        list.add("httpmime-4.5.13.jar");
        list.add("stax2-api-4.2.1.jar");
        // The jetty-* and http2-* names in this run all share one version string. They form a
        // single contiguous block, so they can be edited together in place.
        list.add("jetty-alpn-client-9.4.44.v20210927.jar");
        list.add("jetty-alpn-java-client-9.4.44.v20210927.jar");
        list.add("jetty-client-9.4.44.v20210927.jar");
        list.add("jetty-http-9.4.44.v20210927.jar");
        list.add("jetty-io-9.4.44.v20210927.jar");
        list.add("jetty-util-9.4.44.v20210927.jar");
        list.add("http2-client-9.4.44.v20210927.jar");
        list.add("http2-common-9.4.44.v20210927.jar");
        list.add("http2-hpack-9.4.44.v20210927.jar");
        list.add("http2-http-client-transport-9.4.44.v20210927.jar");
        list.add("jcl-over-slf4j-1.7.35.jar");
        list.add("snappy-java-1.1.7.6.jar");
        list.add("jewelcli-0.6.jar");
        list.add("antlr4-4.8.jar");
        list.add("antlr4-runtime-4.8.jar");
        list.add("commons-net-3.3.jar");
        list.add("jaxen-1.2.0.jar");
        list.add("jsch-0.1.55.jar");
        list.add("aspectjweaver-1.9.5.jar");
        list.add("javax.json-1.0.4.jar");
        list.add("hibernate-validator-6.0.20.Final.jar");
        list.add("jboss-logging-3.4.1.Final.jar");
        list.add("javassist-3.27.0-GA.jar");
        list.add("mockito-junit-jupiter-3.0.0.jar");
        list.add("mockito-core-3.0.0.jar");
        list.add("byte-buddy-1.10.3.jar");
        list.add("antlr-2.7.7.jar");
        list.add("jboss-transaction-api_1.2_spec-1.1.1.Final.jar");
        list.add("jandex-2.1.3.Final.jar");
        list.add("classmate-1.5.1.jar");
        list.add("jaxb-api-2.4.0-b180830.0359.jar");
        list.add("javax.activation-api-1.2.0.jar");
        list.add("newrelic-agent-7.5.0.jar");
        list.add("jakarta.ws.rs-api-2.1.6.jar");
        list.add("jakarta.inject-2.6.1.jar");
        list.add("osgi-resource-locator-1.0.3.jar");
        list.add("annotations-4.1.1.4.jar");
        list.add("api-registry-annotation-20221.0.20.jar");
        list.add("commons-collections4-4.2.jar");
        list.add("hashids-1.0.3.jar");
        list.add("tab-service-status-latest.jar");
        list.add("recommendations-loader-interfaces-20221.0.20.jar");
        list.add("icu4j-63.1.jar");
        list.add("zero-allocation-hashing-0.8.jar");
        list.add("javax.el-api-3.0.1-b06.jar");
        list.add("javax.el-3.0.0.jar");
        list.add("validation-api-2.0.1.Final.jar");
        list.add("jakarta.activation-1.2.1.jar");
        list.add("flyway-core-6.0.8.jar");
        list.add("opencsv-2.3.jar");
        list.add("value-2.7.4.jar");
        list.add("c3p0-0.9.5.4.jar");
        list.add("mchange-commons-java-0.2.15.jar");
        list.add("tablicjava-20221.0.20.jar");
        list.add("lang-tag-1.4.4.jar");
        list.add("xercesImpl-2.12.2.jar");
        list.add("xml-resolver-1.2.jar");
        list.add("spring-security-crypto-5.5.1.jar");
        list.add("textile4j-1.2.jar");
        list.add("google-auth-library-credentials-0.20.0.jar");
        list.add("okhttp-2.7.4.jar");
        list.add("junit-4.12.jar");
        list.add("re2j-1.2.jar");
        list.add("ion-java-1.0.2.jar");
        list.add("istack-commons-runtime-3.0.8.jar");
        list.add("jakarta.activation-api-1.2.2.jar");
        list.add("reactor-core-3.4.14.jar");
        list.add("netty-tcnative-boringssl-static-2.0.47.Final.jar");
        list.add("opentelemetry-sdk-1.4.1.jar");
        list.add("commons-digester-1.8.1.jar");
        list.add("eclipse-collections-9.2.0.jar");
        list.add("eclipse-collections-api-9.2.0.jar");
        // These three entries end in .zip rather than .jar. getDependencies does not check
        // extensions, so any file name can be listed, and callers receive these alongside the jars
        // with nothing marking them as different.
        list.add("messagebus-envelope-protobuf-20221.0.20.zip");
        list.add("messagebus-tableau-resource-identifier-protobuf-20221.0.20.zip");
        list.add("messagebus-resource-changed-protobuf-20221.0.20.zip");
        list.add("classgraph-4.8.102.jar");
        list.add("txw2-2.3.2.jar");
        list.add("FastInfoset-1.2.16.jar");
        list.add("messagebus-config-interfaces-20221.0.21.jar");
        // More Elasticsearch module names at 7.9.3 continue here, matching
        // elasticsearch-rest-high-level-client, elasticsearch, elasticsearch-x-content and
        // elasticsearch-rest-client above. The lucene-* run that follows carries its own 8.6.2
        // throughout.
        list.add("mapper-extras-client-7.9.3.jar");
        list.add("parent-join-client-7.9.3.jar");
        list.add("aggs-matrix-stats-client-7.9.3.jar");
        list.add("rank-eval-client-7.9.3.jar");
        list.add("lang-mustache-client-7.9.3.jar");
        list.add("elasticsearch-cli-7.9.3.jar");
        list.add("elasticsearch-core-7.9.3.jar");
        list.add("elasticsearch-secure-sm-7.9.3.jar");
        list.add("elasticsearch-geo-7.9.3.jar");
        list.add("lucene-core-8.6.2.jar");
        list.add("lucene-analyzers-common-8.6.2.jar");
        list.add("lucene-backward-codecs-8.6.2.jar");
        list.add("lucene-grouping-8.6.2.jar");
        list.add("lucene-highlighter-8.6.2.jar");
        list.add("lucene-join-8.6.2.jar");
        list.add("lucene-memory-8.6.2.jar");
        list.add("lucene-misc-8.6.2.jar");
        list.add("lucene-queries-8.6.2.jar");
        list.add("lucene-queryparser-8.6.2.jar");
        list.add("lucene-sandbox-8.6.2.jar");
        list.add("lucene-spatial-extras-8.6.2.jar");
        list.add("lucene-spatial3d-8.6.2.jar");
        list.add("lucene-suggest-8.6.2.jar");
        list.add("hppc-0.8.1.jar");
        list.add("t-digest-3.2.jar");
        list.add("HdrHistogram-2.1.9.jar");
        // A second jna entry, with a different version from jna-5.6.0.jar above. The two strings
        // are distinct, so both are kept and each is returned at its own position.
        list.add("jna-5.5.0.jar");
        list.add("kmsOpenAPIBaseJavaClient-4.5.1.jar");
        list.add("kmsOpenAPIWrappedJavaClient-2.3.1.jar");
        list.add("scprov-jdk15on-1.68.jar");
        // The long suffixes on this and the following pki-security names are part of the literal
        // and are not interpreted anywhere in this code. Copy them whole when editing.
        list.add("dynamic-keystore-impl-2.1.4-20210617.062814-1.jar");
        list.add("dynamic-keystore-api-2.1.4-20210615.233603-1.jar");
        list.add("weak-identity-hash-map-2.0.1.jar");
        list.add("pki-security-mtls-api-2.1.5-20210702.082452-1.jar");
        list.add("pki-security-impl-2.1.5-20210702.082411-1.jar");
        list.add("commons-compress-1.21.jar");
        // The other kotlin-stdlib entries at 1.4.10 sit much higher up. Placement has no effect on
        // the value, only on where the name appears in the returned order.
        list.add("kotlin-stdlib-common-1.4.10.jar");
        list.add("tab-sitesaml-client-12.0-tableau-2022-1-dev-22.0919.2239-3ab38cae.jar");
        list.add("preflight-check-interfaces-20221.0.23.jar");
        list.add("accessors-smart-2.4.7.jar");
        list.add("tabwinldapjava-20221.0.20.jar");
        list.add("hamcrest-core-1.3.jar");
        list.add("conscrypt-openjdk-uber-2.2.1.jar");
        list.add("reactive-streams-1.0.3.jar");
        list.add("netty-tcnative-classes-2.0.47.Final.jar");
        list.add("opentelemetry-sdk-trace-1.4.1.jar");
        list.add("opentelemetry-sdk-common-1.4.1.jar");
        list.add("annotations-2.17.66.jar");
        list.add("ST4-4.3.jar");
        list.add("antlr-runtime-3.5.2.jar");
        list.add("org.abego.treelayout.core-1.0.3.jar");
        list.add("compiler-0.9.6.jar");
        list.add("jackson-dataformat-smile-2.12.6.jar");
        list.add("jopt-simple-5.0.2.jar");
        list.add("byte-buddy-agent-1.9.10.jar");
        list.add("objenesis-2.6.jar");
        list.add("junit-jupiter-api-5.1.1.jar");
        list.add("asm-9.1.jar");
        list.add("jcip-annotations-1.0-1.jar");
        list.add("content-type-2.0.jar");
        list.add("javax.mail-1.6.1.jar");
        list.add("opentelemetry-semconv-1.4.1-alpha.jar");
        list.add("opentelemetry-api-metrics-1.4.1-alpha.jar");
        list.add("eventstream-1.0.1.jar");
        list.add("geronimo-jms_1.1_spec-1.1.1.jar");
        list.add("hawtbuf-1.11.jar");
        list.add("geronimo-j2ee-management_1.1_spec-1.0.1.jar");
        list.add("geronimo-jta_1.1_spec-1.1.1.jar");
        list.add("junit-platform-commons-1.1.1.jar");
        list.add("apiguardian-api-1.0.0.jar");
        list.add("opentest4j-1.0.0.jar");
        list.add("activation-1.1.jar");
        list.add("third-party-jackson-core-2.17.66.jar");
        // The last two entries carry neither a version nor -latest. As the final adds they end the
        // returned sequence, and a name appended after them becomes the new last element.
        list.add("hyperapi.jar");
        list.add("hyperapi-windows.jar");

        // Returns a read-only view over the list just built. get, size and iteration work, while
        // add, remove, set or clear through the view throw UnsupportedOperationException. The
        // method keeps no other reference to the backing list, so the view's contents are fixed
        // from here on. Every element is a non-null literal, so the result is never null, never
        // empty and contains no null entries.
        return Collections.unmodifiableList( list );
    }

    /**
     * Returns the same literal on every call without touching any state. It does not depend on
     * getDependencies having run first, and the two methods can be used in either order.
     */
    public String getModuleName() {
        // A fixed constant. Changing it changes the module name every caller sees, while the
        // dependency list stays exactly as it is.
        return "war-vizql" ;
    }

}
