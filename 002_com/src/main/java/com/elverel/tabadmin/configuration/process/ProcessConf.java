package com.elverel.tabadmin.configuration.process;

import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.ServiceEnvironment;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration files of a process wrapped by a service, rendered from FreeMarker templates.
 * Each template is rendered into its target file; a target that is already up to date is left
 * alone. The templates see:
 * <ul>
 * <li>{@code config}: the static properties overlaid with the dynamic ones, keyed by property
 * name (use {@code config["some.key"]});</li>
 * <li>{@code static} and {@code dynamic}: each set of properties on its own;</li>
 * <li>{@code instances}: for each watched service name, the list of its registered instances;</li>
 * <li>{@code registration}: how this service registers itself.</li>
 * </ul>
 */
public class ProcessConf {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessConf.class);

    private final ServiceEnvironment m_serviceEnvironment;
    private final List<Templ> m_templates = new ArrayList<>();

    public ProcessConf(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = serviceEnvironment;
    }

    protected ServiceEnvironment getServiceEnvironment() {
        return m_serviceEnvironment;
    }

    /**
     * @param restartOnChange whether a change to this file needs the process restarted
     */
    protected void addTempl(Path template, Path target, boolean restartOnChange) {
        m_templates.add(new Templ(template, target, restartOnChange));
    }

    /**
     * Renders every template.
     *
     * @return whether a file that needs a restart when it changes was changed
     */
    public boolean generate(Properties staticConfig, Properties dynamicConfig,
                            ListMultimap<String, ServiceInstanceInfo> instances,
                            ServiceRegistrationHolder registration) throws IOException, TemplateException {
        Map<String, Object> config = new HashMap<>();
        staticConfig.forEach((k, v) -> config.put(k.toString(), v));
        dynamicConfig.forEach((k, v) -> config.put(k.toString(), v));
        Map<String, Object> model = new HashMap<>();
        model.put("config", config);
        model.put("static", staticConfig);
        model.put("dynamic", dynamicConfig);
        Map<String, List<ServiceInstanceInfo>> instancesByService = new LinkedHashMap<>();
        instances.asMap().forEach((name, list) -> instancesByService.put(name, new ArrayList<>(list)));
        model.put("instances", instancesByService);
        model.put("registration", registration);

        Configuration freemarker = new Configuration(Configuration.VERSION_2_3_32);
        freemarker.setDefaultEncoding(StandardCharsets.UTF_8.name());

        boolean restart = false;
        for (Templ templ : m_templates) {
            String rendered;
            try (Reader reader = Files.newBufferedReader(templ.m_template, StandardCharsets.UTF_8)) {
                Template template = new Template(templ.m_template.getFileName().toString(), reader, freemarker);
                StringWriter writer = new StringWriter();
                template.process(model, writer);
                rendered = writer.toString();
            }
            byte[] content = rendered.getBytes(StandardCharsets.UTF_8);
            if (Files.exists(templ.m_target)
                && java.util.Arrays.equals(Files.readAllBytes(templ.m_target), content)) {
                continue;
            }
            if (templ.m_target.getParent() != null) {
                Files.createDirectories(templ.m_target.getParent());
            }
            Files.write(templ.m_target, content);
            LOGGER.info("Wrote {} from {}.", templ.m_target, templ.m_template);
            restart |= templ.m_restartOnChange;
        }
        return restart;
    }

    private static final class Templ {
        private final Path m_template;
        private final Path m_target;
        private final boolean m_restartOnChange;

        Templ(Path template, Path target, boolean restartOnChange) {
            m_template = template;
            m_target = target;
            m_restartOnChange = restartOnChange;
        }
    }
}
