/*
 * Resolves type names to their settings, providers and access objects. Type and provider beans are
 * looked up once, on first use, into maps keyed by name. Settings are read from IAppConfig, first
 * from the type's own section and then from the default section. getAccess builds one TypeAccess
 * per type from the merged settings and caches it, sharing one ItemCache and temp root among all
 * types. bind resolves only the parts a BindingSpec asks for. Every public entry point except
 * getVirtualFolderManager checks or applies isEnabled first.
 */
package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

/**
 * The registry of Simple Object Storage: the types are the {@link Type} beans, the providers the
 * {@link AbstractProviderV2} beans. Each type is configured under "sos.type.&lt;name&gt;." and
 * falls back to "sos.type.default.":
 * <ul>
 * <li>enabled (default true), primary (default "fileSystem"), secondaries (comma separated);
 * <li>batchSize, reducedBatchSize, gracePeriod (ms), listBucketNum, listPageSize,
 * reconcilerShouldDeleteFromSecondary, writeToSecondaries;
 * <li>trigger.&lt;job&gt; - a cron expression for the job ("reconcile", "reap"...).
 * </ul>
 * Local copies are cached under "sos.cache.dir" (default: the sos-cache folder of the temp dir).
 */
@Component
public class Registry implements IRegistry {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(Registry.class);
    private static final String PREFIX = "sos.type.";
    private static final String DEFAULTS = "default";
    /**
     * Each key under "sos.type.<section>.trigger." names a job; "sos.type.default.trigger.reap"
     * configures the job "reap".
     */
    private static final String TRIGGER = "trigger.";

    private final IAppConfig m_app;
    private final Supplier<List<Type>> m_typeSupplier;
    private final Supplier<List<AbstractProviderV2>> m_providerSupplier;
    private volatile Map<String, Type> m_types;
    /**
     * types() assigns this map before m_types, so a thread that sees m_types as non-null through
     * the volatile read also sees the providers.
     */
    private volatile Map<String, AbstractProviderV2> m_providers;
    /**
     * One access per type name, created on first use and kept. Settings are not read again for
     * that type once its access exists.
     */
    private final Map<String, IAccess> m_accesses = new ConcurrentHashMap<>();
    private volatile ItemCache m_cache;
    /**
     * Stays null when the context holds no IVirtualFolderManager bean, and with the list
     * constructor unless the setter is called.
     */
    private IVirtualFolderManager m_virtualFolderManager;

    /**
     * The types and providers are whatever beans the context holds, none included. They are
     * looked up on first use, so types may depend on services that use the registry.
     */
    @Autowired
    public Registry(IAppConfig app, ObjectProvider<Type> types, ObjectProvider<AbstractProviderV2> providers) {
        m_app = app;
        // Beans are fetched only when a supplier is called in types(), in the order orderedStream
        // gives. The LinkedHashMap keeps that order for getTypeConfigurations.
        m_typeSupplier = () -> types.orderedStream().collect(Collectors.toList());
        m_providerSupplier = () -> providers.orderedStream().collect(Collectors.toList());
    }

    /**
     * The lists are read on first use, the same way as the bean lookups.
     */
    public Registry(IAppConfig app, List<Type> types, List<AbstractProviderV2> providers) {
        m_app = app;
        m_typeSupplier = () -> types;
        m_providerSupplier = () -> providers;
    }

    private Map<String, Type> types() {
        // Double-checked locking: the second check inside the lock lets only one thread build the
        // maps, and the volatile fields make them visible to the rest.
        if (m_types == null) {
            synchronized (this) {
                if (m_types == null) {
                    Map<String, Type> types = new LinkedHashMap<>();
                    for (Type type : m_typeSupplier.get()) {
                        Type previous = types.put(type.getName(), type);
                        // Two types with the same name fail with IllegalStateException. For
                        // providers, a later bean with the same name replaces the earlier one.
                        Preconditions.checkState(previous == null, "two types are named " + type.getName());
                    }
                    Map<String, AbstractProviderV2> providers = new HashMap<>();
                    for (AbstractProviderV2 provider : m_providerSupplier.get()) {
                        providers.put(provider.getName(), provider);
                    }
                    m_providers = providers;
                    m_types = types;
                }
            }
        }
        return m_types;
    }

    @Autowired(required = false)
    public void setVirtualFolderManager(IVirtualFolderManager virtualFolderManager) {
        m_virtualFolderManager = virtualFolderManager;
    }

    @Override
    public IVirtualFolderManager getVirtualFolderManager() {
        return m_virtualFolderManager;
    }

    @Override
    public boolean isEnabled(String typeName) {
        // Resolved as own "enabled", then default "enabled", then true. With
        // sos.type.default.enabled=false and no own value, "docs" is disabled; setting
        // sos.type.docs.enabled=true enables it. An unknown or null name is never enabled.
        return typeName != null && types().containsKey(typeName)
            && getBoolean(typeName, "enabled").orElse(getBoolean(DEFAULTS, "enabled").orElse(true));
    }

    @Override
    public Type getType(String typeName) {
        return isEnabled(typeName) ? types().get(typeName) : null;
    }

    @Override
    public IAccess getAccess(String typeName) {
        Preconditions.checkArgument(isEnabled(typeName), "Simple Object Storage type '" + typeName + "' is not enabled");
        // The enabled check above runs on every call, before the cache is consulted. getProviders
        // always puts the primary first, so subList(1, size) holds the secondaries and is empty
        // when there are none. If building throws, for example on an unavailable provider, nothing
        // is cached and the next call tries again.
        return m_accesses.computeIfAbsent(typeName, name -> {
            TypeConfiguration conf = getCompleteTypeConfiguration(name);
            List<AbstractProviderV2> providers = getProviders(conf);
            return new TypeAccess(types().get(name), providers.get(0), providers.subList(1, providers.size()),
                                  conf.getWriteToSecondaries(), getCache(), getTempRoot(), this);
        });
    }

    @Override
    public Map<String, TypeConfiguration> getTypeConfigurations() {
        Map<String, TypeConfiguration> result = new LinkedHashMap<>();
        for (String typeName : types().keySet()) {
            if (isEnabled(typeName)) {
                // Settings as given, without defaults merged in.
                result.put(typeName, readConfiguration(typeName, typeName));
            }
        }
        return Collections.unmodifiableMap(result);
    }

    @Override
    public TypeConfiguration getCompleteTypeConfiguration(String typeName) {
        Preconditions.checkArgument(isEnabled(typeName), "Simple Object Storage type '" + typeName + "' is not enabled");
        TypeConfiguration own = readConfiguration(typeName, typeName);
        TypeConfiguration defaults = readConfiguration(typeName, DEFAULTS);
        // Triggers are merged per job, with own entries replacing default ones. Default reap and
        // reconcile plus an own reconcile give the own reconcile and the default reap.
        Map<String, Trigger> triggers = new HashMap<>(defaults.getTriggers());
        triggers.putAll(own.getTriggers());
        // Each value is taken from the type's own section, then the default section, then a fixed
        // fallback. The primary falls back to "fileSystem", both booleans to false, and the
        // numbers to null. A non-empty own secondaries list replaces the default list instead of
        // extending it.
        return new TypeConfiguration(
            typeName,
            first(own.getPrimary(), defaults.getPrimary(), FileSystemProvider.NAME),
            !own.getSecondaries().isEmpty() ? own.getSecondaries() : defaults.getSecondaries(),
            first(own.getBatchSize(), defaults.getBatchSize(), null),
            first(own.getReducedBatchSize(), defaults.getReducedBatchSize(), null),
            first(own.getGracePeriod(), defaults.getGracePeriod(), null),
            first(own.getNumOfBuckets(), defaults.getNumOfBuckets(), null),
            first(own.getListPageSize(), defaults.getListPageSize(), null),
            first(own.getReconcilerShouldDeleteFromSecondaryValue(), defaults.getReconcilerShouldDeleteFromSecondaryValue(), false),
            first(own.getWriteToSecondariesValue(), defaults.getWriteToSecondariesValue(), false),
            triggers);
    }

    @Override
    public <T> T bind(BindingSpec spec, Function<Binding, T> factory) {
        Preconditions.checkArgument(spec != null, "spec is null");
        Preconditions.checkArgument(factory != null, "factory is null");
        String typeName = spec.getTypeName();
        Preconditions.checkArgument(isEnabled(typeName), "Simple Object Storage type '" + typeName + "' is not enabled");
        // Providers are looked up and initialized only when the spec asks for them, and the cache
        // is only created when asked for.
        List<AbstractProviderV2> providers = spec.wantsAllProviders()
            ? getProviders(getCompleteTypeConfiguration(typeName))
            : Collections.emptyList();
        ItemCache cache = spec.wantsCache() ? getCache() : null;
        return factory.apply(new Binding(types().get(typeName), providers, cache));
    }

    /** The primary provider of the type first, then its secondaries. */
    private List<AbstractProviderV2> getProviders(TypeConfiguration conf) {
        List<AbstractProviderV2> providers = new ArrayList<>();
        providers.add(getProvider(conf.getType(), conf.getPrimary()));
        for (String secondary : conf.getSecondaries()) {
            // A secondary equal to the primary is skipped. Primary fileSystem with secondaries
            // "fileSystem,backup" gives [fileSystem, backup]. Repeats among the secondaries are
            // kept.
            if (!secondary.equals(conf.getPrimary())) {
                providers.add(getProvider(conf.getType(), secondary));
            }
        }
        return Collections.unmodifiableList(providers);
    }

    private AbstractProviderV2 getProvider(String typeName, String providerName) {
        // Called to fill m_providers, which stays null until types() has run.
        types();
        AbstractProviderV2 provider = m_providers.get(providerName);
        Preconditions.checkState(provider != null,
            "Simple Object Storage provider '" + providerName + "' of type '" + typeName + "' is not available");
        // init() is called on every lookup, before the provider is handed out.
        provider.init();
        return provider;
    }

    ItemCache getCache() {
        // Double-checked like types(): one cache, created lazily and shared by every access and
        // binding.
        if (m_cache == null) {
            synchronized (this) {
                if (m_cache == null) {
                    Path root = m_app.getProperty("sos.cache.dir", String.class)
                                     .map(dir -> Paths.get(dir))
                                     .orElseGet(() -> getTempRoot().resolve("sos-cache"));
                    S_LOGGER.info("Simple Object Storage cache in {}", root);
                    m_cache = new ItemCache(root);
                }
            }
        }
        return m_cache;
    }

    Path getTempRoot() {
        // Uses service.temp.dir, or the JVM's java.io.tmpdir when that setting is unset.
        return Paths.get(m_app.getProperty("service.temp.dir", String.class).orElse(System.getProperty("java.io.tmpdir")));
    }

    private TypeConfiguration readConfiguration(String typeName, String section) {
        String prefix = PREFIX + section + ".";
        Map<String, Trigger> triggers = new HashMap<>();
        for (String key : m_app.getMatchingKeys(k -> k.startsWith(prefix + TRIGGER))) {
            String expression = m_app.getProperty(key, String.class).orElse("").trim();
            // A blank expression adds no trigger, so after merging the default trigger of that job
            // still applies. An invalid expression makes CronTrigger throw
            // IllegalArgumentException.
            if (!expression.isEmpty()) {
                triggers.put(key.substring((prefix + TRIGGER).length()), new CronTrigger(expression));
            }
        }
        // Values are returned raw, with null for anything unset. The type name is recorded even
        // when the default section is read.
        return new TypeConfiguration(
            typeName,
            m_app.getProperty(prefix + "primary", String.class).map(String::trim).filter(s -> !s.isEmpty()).orElse(null),
            m_app.getPropertyAsList(prefix + "secondaries", String.class),
            m_app.getProperty(prefix + "batchSize", Integer.class).orElse(null),
            m_app.getProperty(prefix + "reducedBatchSize", Integer.class).orElse(null),
            m_app.getProperty(prefix + "gracePeriod", Integer.class).orElse(null),
            m_app.getProperty(prefix + "listBucketNum", Integer.class).orElse(null),
            m_app.getProperty(prefix + "listPageSize", Integer.class).orElse(null),
            getBoolean(section, "reconcilerShouldDeleteFromSecondary").orElse(null),
            getBoolean(section, "writeToSecondaries").orElse(null),
            triggers);
    }

    private java.util.Optional<Boolean> getBoolean(String section, String name) {
        return m_app.getProperty(PREFIX + section + "." + name, Boolean.class);
    }

    private static <V> V first(V value, V fallback, V last) {
        // Returns the first non-null of the three values: first(null, 500, null) gives 500, and
        // first(null, null, false) gives false.
        return value != null ? value : (fallback != null ? fallback : last);
    }
}
