package solr;

import com.elverel.solr.Core;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Set;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Stand-in for the search server's Solr distribution (its bin/solr start, which the searchserver control app's run
 * script calls and which no registry serves): starts standalone Solr from the build's classpath (solr-core's Jetty
 * runner) on loopback, on the port of the first argument (default 18983, the node settings' worker0.searchserver.port),
 * under /solr, with a solr home in the second argument's folder (default a new temporary folder), which it first gives
 * one core per {@link Core}, each with the schema and solrconfig.xml of the main code's resources searchserver/conf;
 * a home that the searchserver control app laid out (SOLR_HOME: solr.xml and the cores' own conf) is served as it is.
 */
public final class StandaloneSolr {

    private static final Set<Core> STRING_IDS = EnumSet.of(Core.GROUP, Core.PRINCIPALS, Core.SYSTEM_USER, Core.USER);

    private StandaloneSolr() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18983;
        Path home = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("solr-home");
        if (!Files.exists(home.resolve("solr.xml")) || Files.isDirectory(home.resolve("configsets"))) {
            Path conf = Files.createDirectories(home.resolve("configsets/elverel/conf"));
            for (String file : new String[] {"schema.xml", "solrconfig.xml"}) {
                try (InputStream in = StandaloneSolr.class.getResourceAsStream("/searchserver/conf/" + file)) {
                    Files.copy(in, conf.resolve(file), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Files.write(home.resolve("solr.xml"), "<solr/>\n".getBytes("UTF-8"));
            for (Core core : Core.values()) {
                Path coreProperties = Files.createDirectories(home.resolve(core.toString())).resolve("core.properties");
                // the mixed content core's documents are keyed by their uuid (site id and luid), as ContentDocumentCreator says;
                // the user cores' documents carry a string id, the others their item's integer id (as the templates' cores)
                Files.write(coreProperties, ("name=" + core + "\nconfigSet=elverel\n" + (core == Core.CONTENT ? "uniqueKey=uuid\n" : "")
                    + (STRING_IDS.contains(core) ? "idType=string\n" : "")).getBytes("UTF-8"));
            }
        }
        System.setProperty("host", "127.0.0.1");
        JettySolrRunner solr = new JettySolrRunner(home.toString(),
                JettyConfig.builder().setPort(port).setContext("/solr").build());
        solr.start();
        System.out.println("Solr started at " + solr.getBaseUrl() + " with home " + home);
    }
}
