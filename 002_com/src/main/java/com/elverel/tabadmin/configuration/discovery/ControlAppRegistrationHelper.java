package com.elverel.tabadmin.configuration.discovery;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Writes, for the control app of a service, the registration file from which the service registers
 * itself once it runs: its service name, its host and its ports ({@link #createServiceRegistrationInfo}),
 * as JSON in {@value #REGISTRATION_FILE_NAME} of the service's configuration directory.
 */
public class ControlAppRegistrationHelper {
    public static final String REGISTRATION_FILE_NAME = "registration.json";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected final TabServiceEnvironment m_tabServiceEnvironment;

    public ControlAppRegistrationHelper(TabServiceEnvironment tabServiceEnvironment) {
        m_tabServiceEnvironment = tabServiceEnvironment;
    }

    /** The registration file of the service. */
    public static Path getRegistrationFile(ServiceEnvironment serviceEnvironment) {
        return serviceEnvironment.getConfigDir().resolve(REGISTRATION_FILE_NAME);
    }

    /** The registration in the file, or null when there is no file. */
    public static ServiceRegistrationInfo readRegistrationFile(Path registrationFile) {
        if (!Files.exists(registrationFile)) {
            return null;
        }
        try {
            return MAPPER.readValue(registrationFile.toFile(), ServiceRegistrationInfo.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the registration file " + registrationFile, e);
        }
    }

    /**
     * The registration of this service instance: the service's name, the host of this node
     * ({@code workerN.host}), the primary port of the instance and, when the service has one, its
     * status port.
     */
    protected ServiceRegistrationInfo createServiceRegistrationInfo(IConfigurationSettings configSettings) {
        String service = m_tabServiceEnvironment.getBaseName();
        int instanceId = m_tabServiceEnvironment.getInstanceId();
        PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(configSettings);
        String nodeId = portExtractor.getLocalWorkerN();

        ServiceRegistrationInfo.Builder builder = new ServiceRegistrationInfo.Builder()
            .service(service)
            .host(configSettings.getString(nodeId + ".host"));
        String primaryKey = PortConfigurationExtractor.getPortKey(service, nodeId, PortConfigurationExtractor.PRIMARY_PORT_TYPE, instanceId);
        if (configSettings.get(primaryKey) != null) {
            builder.port(StandardPort.PRIMARY, portExtractor.getPrimaryPortForServiceInstance(service, nodeId, instanceId));
        }
        String statusKey = PortConfigurationExtractor.getPortKey(service, nodeId, StandardPort.STATUS.toString(), instanceId);
        if (configSettings.get(statusKey) != null) {
            builder.port(StandardPort.STATUS,
                portExtractor.getPortForServiceInstance(service, nodeId, StandardPort.STATUS.toString(), instanceId));
        }
        return builder.build();
    }

    /** Writes the registration of this service instance to its registration file. */
    public void writeRegistrationFile(IConfigurationSettings configSettings) {
        ServiceRegistrationInfo info = createServiceRegistrationInfo(configSettings);
        Path target = getRegistrationFile(m_tabServiceEnvironment);
        try {
            Files.createDirectories(target.getParent());
            Path temp = Files.createTempFile(target.getParent(), REGISTRATION_FILE_NAME, ".tmp");
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(temp.toFile(), info);
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write the registration file " + target, e);
        }
    }

    /** The registration written for this service instance, or null when none was written yet. */
    public ServiceRegistrationInfo readRegistrationFile(IConfigurationSettings configSettings) {
        return readRegistrationFile(getRegistrationFile(m_tabServiceEnvironment));
    }
}
