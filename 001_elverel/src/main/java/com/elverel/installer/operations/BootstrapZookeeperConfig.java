/*
 * Writes the ZooKeeper configuration into the config directory of the appzookeeper service
 * environment (instance 0 of the installer's version) under the environment root. perform first
 * copies a bundled run-service JSON resource into that directory, then writes zoo.cfg. The file
 * holds fixed tuning values, the normalized data directory, a client port taken from the first
 * entry of the comma-separated host list, and one numbered server line per host. The protected
 * helpers supply the environment and the writer, and I/O failures surface as RuntimeException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.InstallerMain;
import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class BootstrapZookeeperConfig extends Operation {

    public BootstrapZookeeperConfig(IConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void perform() {
        ServiceEnvironment env = getServiceEnvironment();

        // The JSON copy runs before zoo.cfg is opened, so a missing or unwritable config directory
        // fails at this step first.
        generateRunJavaConfig(env);

        try (PrintWriter pw = getWriter(env)) {
            pw.println("tickTime=2000");
            pw.println("initLimit=30");
            pw.println("syncLimit=2");
            pw.println("snapCount=100000");
            // Replace backslash path separators with / as Java expects
            Path dataDir = env.getDataDir().normalize();
            // For example, a data directory of C:\svc\data is written as dataDir=C:/svc/data.
            String dataDirWithForwardSlashes = dataDir.toString().replace('\\', '/');
            pw.println("dataDir=" + dataDirWithForwardSlashes);

            // Each entry must have the form host:port. The first entry is treated as the local
            // node and supplies clientPort, so "a:2181,b:2182" gives clientPort=2181.
            String[] zkHosts = getZkHosts().split(",");
            String localHost = zkHosts[0];
            String[] parts = localHost.split(":");
            pw.println("clientPort=" + parts[1]);

            pw.println("preAllocSize=10240");
            pw.println("maxClientCnxns=0");
            pw.println("quorumListenOnAllIPs=true");
            pw.println("autopurge.snapRetainCount=5");
            pw.println("autopurge.purgeInterval=24");
            // Server ids start at 1 and follow the order of the host list. Only the host part is
            // kept, and every host gets the same fixed port pair, for example
            // server.1=a:13000:14000 and server.2=b:13000:14000.
            for (int i = 0; i < zkHosts.length; ++i) {
                String[] hostParts = zkHosts[i].split(":");
                pw.println("server." + (i + 1) + "=" + hostParts[0] + ":13000:14000");
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to generate zoo.cfg");
        }
    }

    protected PrintWriter getWriter(ServiceEnvironment env) throws IOException {
        final Path configDir = env.getConfigDir();
        final Path zoo = configDir.resolve("zoo.cfg");
        // newOutputStream with no options creates zoo.cfg or truncates it, so a rerun replaces the
        // previous file. The writer encodes UTF-8 and flushes on each println.
        return new PrintWriter(new OutputStreamWriter(Files.newOutputStream(zoo), StandardCharsets.UTF_8), true);
    }

    protected ServiceEnvironment getServiceEnvironment() {
        final String serviceDirectoryName = ServiceIdentity.getDirectoryName(
            "appzookeeper",
            0,
            getVersion());

        final Path serviceDirectory = getEnvironmentRoot().resolve(serviceDirectoryName);
        return ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
    }

    protected void generateRunJavaConfig(ServiceEnvironment environment) {
        try (InputStream is = InstallerMain.class.getResourceAsStream("appzookeeper.runjavaservice.json")) {
            Path targetPath = environment.getConfigDir().resolve("appzookeeper.runjavaservice.json");
            // REPLACE_EXISTING overwrites any earlier copy, so this step can be repeated.
            Files.copy(is, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Unable to copy appzookeeper.runjavaservice.json", e);
        }
    }
}
