// Puts the licence file template (-Dsource) into the package's templates folder at the path that the licensed
// services' configuration deployers read it from, as the code gives it: the path of a deployer of a service
// deployed from the package into a scratch data folder (-Ddata). Run by the build's service-package step:
//   jshell --class-path "<package>/packages/lib.<version>/*" -R-Dpackage=<package> -R-Dversion=<version> -R-Ddata=<dir> -R-Dsource=license.lic.ftl layout.jsh
import java.nio.file.*;
import com.elverel.service.*;
var pkg = Path.of(System.getProperty("package")).toRealPath();
var service = new ServiceInstance("minerva", 0);
var env = TabServiceEnvironment.newEnvironment(com.elverel.service.helpers.EnvironmentSetupHelper.deployServices(
        pkg, Path.of(System.getProperty("data")), "tabsvc", java.util.List.of(service)).get(service));
// the deployers' licence template method, found by the end of its name (its first word is the product's name)
var method = java.util.Arrays.stream(com.elverel.service.helpers.ServiceConfigurationDeployer.class.getDeclaredMethods()).
        filter(m -> m.getName().endsWith("LicTemplPath")).findFirst().get();
method.setAccessible(true);
var path = (Path) method.invoke(new com.elverel.service.helpers.ServiceConfigurationDeployer(env));
var target = pkg.resolve("packages").resolve("templates." + System.getProperty("version")).
        resolve(env.getConfigTemplatesSourceDir().relativize(path));
Files.createDirectories(target.getParent());
Files.copy(Path.of(System.getProperty("source")), target, StandardCopyOption.REPLACE_EXISTING);
/exit
