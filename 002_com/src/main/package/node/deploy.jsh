// Deploys the named services of the package onto this node, as the installer does: the node's
// environment under $DATA_DIR/data/tabsvc, each service's folder with its packages linked in, and
// each service's tabsvc.yml from the node settings $DATA_DIR/config/tabsvc.yml. Run with DATA_DIR set:
//   jshell --class-path "<package>/packages/lib.<version>/*" -R-Dpackage=<package> -R-Dservices="appzookeeper cacheserver" <package>/node/deploy.jsh
var pkg = java.nio.file.Path.of(System.getProperty("package")).toRealPath();
var services = java.util.Arrays.stream(System.getProperty("services").trim().split("\\s+")).map(name -> new com.elverel.service.ServiceInstance(name, 0)).
        collect(java.util.stream.Collectors.toList());
System.out.println(com.elverel.service.helpers.EnvironmentSetupHelper.installEnvironment(
        services, pkg, java.nio.file.Path.of(System.getenv("DATA_DIR")), "tabsvc").keySet());
/exit
