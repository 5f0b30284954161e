package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.util.YamlFile;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a user settings file (a cluster's config yml) that is written as a FreeMarker template:
 * the template sees the configuration's name as config_name and the data directory as data_dir,
 * and what it renders is read as YAML.
 */
public final class FreemarkerProcessor {
    private static final FreemarkerProcessor INSTANCE = new FreemarkerProcessor();

    private final Configuration m_freemarker;

    private FreemarkerProcessor() {
        m_freemarker = new Configuration(Configuration.VERSION_2_3_32);
        m_freemarker.setDefaultEncoding(StandardCharsets.UTF_8.name());
    }

    public static FreemarkerProcessor getInstance() {
        return INSTANCE;
    }

    public IConfigurationSettings processUserSettingsConfigTemplate(Path templateFile, String configName, Path dataDir)
        throws IOException {
        Map<String, Object> model = new HashMap<>();
        model.put("config_name", configName);
        model.put("data_dir", dataDir.toString());
        StringWriter rendered = new StringWriter();
        try (Reader reader = Files.newBufferedReader(templateFile, StandardCharsets.UTF_8)) {
            new Template(templateFile.getFileName().toString(), reader, m_freemarker).process(model, rendered);
        } catch (TemplateException e) {
            throw new IOException("Cannot process " + templateFile + ": " + e.getMessage(), e);
        }
        Map<String, Object> settings = YamlFile.load(new StringReader(rendered.toString()));
        return ConfigurationSettingsImpl.newConfigurationSettings(settings);
    }
}
