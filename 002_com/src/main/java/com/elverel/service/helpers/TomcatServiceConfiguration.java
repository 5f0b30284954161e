package com.elverel.service.helpers;

import com.google.common.collect.ImmutableList;
import com.elverel.service.RunJavaServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.List;

/**
 * The run configuration of a service that runs in its own Tomcat: the JVM starts Tomcat's
 * bootstrap from the Tomcat installation in the service directory (tomcat), with the service's
 * data directory as the Tomcat base, where the configuration deployer prepared conf and webapps.
 */
public class TomcatServiceConfiguration extends JavaServiceConfiguration {
    static final String TOMCAT_HOME_DIR = "tomcat";
    static final String BOOTSTRAP_CLASS = "org.apache.catalina.startup.Bootstrap";
    /** How often an idle JVM collects and gives its unused heap back to the system. */
    static final long RELEASE_FREE_HEAP_INTERVAL_MS = 60_000L;

    private boolean m_releaseFreeHeap = true;

    public TomcatServiceConfiguration(ServiceEnvironment env, IConfigurationSettings settings,
                                      Iterable<IJavaServiceConfigurationProvider> providers) {
        super(env, settings, providers);
    }

    /** Whether the JVM gives unused heap back to the system while idle; on unless turned off. */
    public void setReleaseFreeHeap(boolean releaseFreeHeap) {
        m_releaseFreeHeap = releaseFreeHeap;
    }

    private Path getTomcatHome() {
        return m_env.getServiceDir().resolve(TOMCAT_HOME_DIR);
    }

    @Override
    protected List<String> getExtraJVMOptions() {
        List<String> options = super.getExtraJVMOptions();
        options.add("-Dcatalina.home=" + getTomcatHome());
        options.add("-Dcatalina.base=" + m_env.getDataDir());
        options.add("-Djava.io.tmpdir=" + m_env.getTempDir());
        options.add("-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager");
        if (m_releaseFreeHeap) {
            options.add("-XX:G1PeriodicGCInterval=" + RELEASE_FREE_HEAP_INTERVAL_MS);
        }
        return options;
    }

    @Override
    protected List<String> createClassPath() {
        Path bin = getTomcatHome().resolve("bin");
        return ImmutableList.of(bin.resolve("bootstrap.jar").toString(), bin.resolve("tomcat-juli.jar").toString());
    }

    @Override
    protected void customizeRunConfiguration(RunJavaServiceConfiguration.Builder builder) {
        builder.withJarPath(null)
            .withMainClass(BOOTSTRAP_CLASS)
            .withMainMethodArgs(ImmutableList.of("start"));
    }
}
