// Registers this node's host record in the node's ZooKeeper, as the installer does once ZooKeeper
// runs, so that the control apps can resolve the node's ports. Run with DATA_DIR set:
//   jshell --class-path "<package>/packages/lib.<version>/*" <package>/node/register.jsh
import com.elverel.service.*;
import com.elverel.tabadmin.configuration.*;
import com.elverel.tabadmin.service.state.ServerNodeStore;
var dir = java.nio.file.Path.of(System.getenv("DATA_DIR"), "data", "tabsvc", "services");
var env = TabServiceEnvironment.newEnvironment(ServiceEnvironment.newEnvironmentFromDirectory(
        java.nio.file.Files.list(dir).filter(p -> p.getFileName().toString().startsWith("appzookeeper_")).findFirst().get()));
var config = new com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder(env).buildConfigurations(
        new com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder(env).build());
var settings = new IConfigurationSettingsAdapter(config);
var nodes = new ServerNodeStore(new com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection(
        new com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider(settings).getConnectionInfo()),
        new com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout(settings, new NodeInfoProvider(env)),
        new com.fasterxml.jackson.databind.ObjectMapper()).startAndWaitForConnection();
nodes.createOrSetServerNode(env.getEnvironmentManifest().getNodeId(),
        new com.elverel.tabadmin.topology.Host.Builder().withCanonicalAddress("localhost").build(), -1);
System.out.println(nodes.getServerNodes());
nodes.close();
/exit
