package com.elverel.tabadmin.configuration;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a service's FreeMarker templates (.ftl) into its configuration files. A template sees
 * the settings as "config" (the application settings over the bootstrap settings), and each
 * part as "bootstrap" and "app"; a key is read as config["some.key"].
 */
public class FtlTemplateFileProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtlTemplateFileProcessor.class);

    /**
     * Renders the templates of a service from its workgroup.yml (decrypted) and bootstrap
     * settings, after the customizer has adjusted the settings.
     *
     * @return the settings the templates were rendered with
     */
    public IConfigurationSettings generateConfigFiles(TabServiceEnvironment tabServiceEnvironment,
                                                      Map<Path, Path> templateAndTargetPaths,
                                                      Optional<IServiceConfigCustomizer> customizer) {
        try {
            Path workgroupYml = tabServiceEnvironment.getConfigTargetDir().resolve("workgroup.yml");
            IConfigurationSettings appConfig = Files.exists(workgroupYml)
                ? CryptoWorkgroupFile.load(workgroupYml)
                : ConfigurationSettingsImpl.newConfigurationSettings();
            customizer.ifPresent(c -> c.customize(appConfig));
            IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabServiceEnvironment).build();
            generateConfigFiles(bootstrapConfig, appConfig, templateAndTargetPaths);
            return appConfig;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot generate the configuration files of "
                + tabServiceEnvironment.getUniqueName(), e);
        }
    }

    /**
     * Renders each template into its target file, creating the target's directory.
     *
     * @throws UncheckedIOException when a template cannot be read or rendered, or a file written
     */
    public void generateConfigFiles(IConfigurationSettings bootstrapConfig, IConfigurationSettings appConfig,
                                    Map<Path, Path> templateAndTargetPaths) {
        Map<String, Object> config = new HashMap<>(bootstrapConfig);
        config.putAll(appConfig);
        Map<String, Object> model = new HashMap<>();
        model.put("config", config);
        model.put("bootstrap", bootstrapConfig);
        model.put("app", appConfig);

        Configuration freemarker = new Configuration(Configuration.VERSION_2_3_32);
        freemarker.setDefaultEncoding(StandardCharsets.UTF_8.name());
        for (Map.Entry<Path, Path> entry : templateAndTargetPaths.entrySet()) {
            Path templatePath = entry.getKey();
            Path targetPath = entry.getValue();
            StringWriter writer = new StringWriter();
            try (Reader reader = Files.newBufferedReader(templatePath, StandardCharsets.UTF_8)) {
                new Template(templatePath.getFileName().toString(), reader, freemarker).process(model, writer);
                if (targetPath.getParent() != null) {
                    Files.createDirectories(targetPath.getParent());
                }
                Files.write(targetPath, writer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (TemplateException e) {
                throw new UncheckedIOException(new IOException("Cannot render " + templatePath + ": " + e.getMessage(), e));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + targetPath + " from " + templatePath, e);
            }
            LOGGER.debug("Wrote {} from {}", targetPath, templatePath);
        }
    }
}
