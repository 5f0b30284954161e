package com.elverel.db.datasource.util;

import com.vallalor.core.config.AppConfig;
import com.vallalor.core.config.PropertyExtractor;

import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;

/**
 * An IAppConfig over a Spring environment: values are read live from its property sources.
 */
public class AppConfigSpringEnvironmentAdapter extends AppConfig
{
    private final Environment m_environment;

    public AppConfigSpringEnvironmentAdapter(Environment environment)
    {
        m_environment = environment;
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type)
    {
        return Optional.ofNullable(PropertyExtractor.convert(m_environment.getProperty(key), type));
    }

    /**
     * The keys of the enumerable property sources of the environment that match; empty when the
     * environment cannot list its keys.
     */
    @Override
    public Set<String> getMatchingKeys(Predicate<String> predicate)
    {
        Set<String> keys = new TreeSet<>();
        if (m_environment instanceof ConfigurableEnvironment)
        {
            ((ConfigurableEnvironment) m_environment).getPropertySources().forEach(source -> {
                if (source instanceof EnumerablePropertySource)
                {
                    for (String key : ((EnumerablePropertySource<?>) source).getPropertyNames())
                    {
                        if (predicate.test(key))
                        {
                            keys.add(key);
                        }
                    }
                }
            });
        }
        return keys;
    }
}
