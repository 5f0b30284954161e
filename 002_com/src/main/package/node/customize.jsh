// Writes the node's shared settings (-Dsettings: the workgroup.properties that -Dconfig.properties names for the
// programs started by hand) into the customization file of each named service, <its config>/tabsvc-customization.yml,
// which its control app merges over the node settings into the <service>.properties that configure writes and the
// service reads. The node's own ZooKeeper and connection files stay: coordinationservice.hosts and
// pgsql.connections.properties/.yml are left out. Run with DATA_DIR set, after
// deploy.jsh:
//   jshell --class-path "<package>/packages/lib.<version>/*" -R-Dsettings=<workgroup.properties> -R-Dservices="vizportal" <package>/node/customize.jsh
import java.nio.file.*;
var settings = new java.util.Properties();
settings.load(Files.newBufferedReader(Path.of(System.getProperty("settings"))));
settings.remove("coordinationservice.hosts");
settings.remove("pgsql.connections.properties");
settings.remove("pgsql.connections.yml");
var customization = new java.util.TreeMap<String, Object>();
for (var key : settings.stringPropertyNames()) {
    var text = settings.getProperty(key);
    Object value;
    try { value = com.elverel.tabadmin.util.YamlFile.load(new java.io.StringReader("v: " + text)).get("v"); } catch (Exception e) { value = text; }
    customization.put(key, value instanceof String || value instanceof Number || value instanceof Boolean ? value : text);
}
var config = Path.of(System.getenv("DATA_DIR"), "data", "tabsvc", "config");
for (var service : System.getProperty("services").trim().split("\\s+")) {
    try (var dirs = Files.list(config)) {
        var dir = dirs.filter(p -> p.getFileName().toString().startsWith(service + "_0.")).findFirst().get();
        com.elverel.tabadmin.util.YamlFile.write(dir.resolve("tabsvc-customization.yml"), customization);
        System.out.println(dir.resolve("tabsvc-customization.yml"));
    }
}
/exit
