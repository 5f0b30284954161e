/*
 * Describes the runjavaservice JSON configuration for tabsvc on top of the shared Java service
 * configuration. It extends the base library path with the service directory's managementlibs
 * folder, adds no extra JVM options, and names its output file after the base service name.
 */
package com.elverel.tabsvc;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO class for holding runjavaservice config data for TabSvc.
 */
public class TabsvcConfiguration extends JavaServiceConfiguration
{
    protected TabsvcConfiguration( ServiceEnvironment env, IConfigurationSettings settings, Iterable<IJavaServiceConfigurationProvider> additionalProviders ) {
        super(env, settings, additionalProviders);
    }

    @Override
    protected List<String> getLibraryPath() {
        // The base entries are copied first, so managementlibs comes last; base [a] gives [a,
        // <serviceDir>/managementlibs].
        List<String> jvmOptions = new ArrayList<>();
        jvmOptions.addAll( super.getLibraryPath() );
        jvmOptions.add( m_env.getServiceDir().resolve( "managementlibs" ).toString() );
        return jvmOptions;
    }

    @Override
    protected List<String> getExtraJVMOptions(){
        // TabSvc doesn't have extra JVM options
        return Collections.emptyList();
    }

    @Override
    public String getOutputFileName() {
        // For example, a base name of tabsvc produces tabsvc.runjavaservice.json.
        return m_baseServiceName + ".runjavaservice.json";
    }
}
