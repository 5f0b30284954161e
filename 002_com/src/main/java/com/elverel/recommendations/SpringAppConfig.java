/*
 * Exposes Spring's Environment through the AppConfig API. Single lookups go straight to the
 * Environment, while key matching and list parsing work on a merged map of its map-backed property
 * sources.
 */
package com.elverel.recommendations;

import com.vallalor.core.config.AppConfig;
import com.vallalor.core.config.AppConfigMapAdapter;
import com.vallalor.core.config.PropertyExtractor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.PropertySources;
import org.springframework.stereotype.Component;

@Component
@Primary
public class SpringAppConfig extends AppConfig {
  @Autowired
  private AbstractEnvironment m_environment;


  @Override
  public Set<String> getMatchingKeys(Predicate<String> predicate) {
      return PropertyExtractor.getMatchingKeys(getProperties(), predicate);

  }

  @Override
  public <T> Optional<T> getProperty(String key, Class<T> type) {
    // A missing key yields an empty Optional instead of null; getRequiredProperty below throws
    // instead.
    return Optional.ofNullable(m_environment.getProperty(key, type));
  }

  @Override
  public <T> T getRequiredProperty(String key, Class<T> type) {
    return m_environment.getRequiredProperty(key, type);
  }

  @Override
  public <T> List<T> getPropertyAsList(String key, Class<T> componentType, String listSeparator) {
    return new AppConfigMapAdapter(getProperties()).getPropertyAsList(key, componentType, listSeparator);
  }

  /**
   * Rebuilt on every call. Sources are visited in precedence order and putIfAbsent keeps the first
   * value, so when two sources set the same key the higher-precedence one wins. Sources that are
   * not MapPropertySource are skipped, so their keys are unseen by getMatchingKeys and
   * getPropertyAsList.
   */
  private Map<String, Object> getProperties() {
    Map<String, Object> properties = new HashMap<>();
    PropertySources propertySources = m_environment.getPropertySources();
    for (PropertySource propertySource : propertySources) {
        if (propertySource instanceof MapPropertySource) {
            ((MapPropertySource)propertySource).getSource().forEach(properties::putIfAbsent);
        }
    }

    return properties;
  }
}
