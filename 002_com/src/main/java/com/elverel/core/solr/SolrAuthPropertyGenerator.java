package com.elverel.core.solr;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Properties;

import org.apache.commons.exec.util.StringUtils;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.VMParamsAllAndReadonlyDigestZkACLProvider;
import org.apache.solr.common.cloud.VMParamsSingleSetCredentialsDigestZkCredentialsProvider;

/**
 * Builds the JVM system properties that make a Solr server authenticate to ZooKeeper with the
 * search server's digest user and protect the ZNodes it creates with that user's ACL
 * (features.SolrZkACL), the counterpart for the Solr process of what
 * {@code com.elverel.solr.zookeeperauth.SecureSolrZkClient} does for the product's own clients.
 * <p>
 * The Solr process uses Solr's own providers ({@link VMParamsSingleSetCredentialsDigestZkCredentialsProvider}
 * and {@link VMParamsAllAndReadonlyDigestZkACLProvider}), so nothing of this program has to be on
 * Solr's class path. They read the user and password from a credentials file (Solr's
 * {@value VMParamsSingleSetCredentialsDigestZkCredentialsProvider#DEFAULT_DIGEST_FILE_VM_PARAM_NAME}),
 * which keeps the password off the command line. That file is written here from the workgroup
 * settings (decrypted, with the remote secrets), next to the Solr include file in the service's
 * {@value #SOLR_BIN_DIR_NAME} directory, readable by its owner only where the file system allows.
 * Solr's providers take one password: the current one. The product's clients also authenticate with
 * the previous and pending passwords, so they keep access to the ZNodes through a password change.
 */
public final class SolrAuthPropertyGenerator {

  static final String SOLR_BIN_DIR_NAME = "solr-bin";
  static final String CREDENTIALS_FILE_NAME = "zk-digest-credentials.properties";
  private static final String ZOOKEEPER_USERNAME = "searchserver.zookeeper.username";
  private static final String ZOOKEEPER_PASSWORD = "searchserver.zookeeper.password";

  private SolrAuthPropertyGenerator() {
  }

  /**
   * Writes the digest credentials file for the Solr server of the service in {@code serviceDir},
   * taking the credentials from the workgroup settings in {@code configFile}, and returns the
   * {@code -D} options that point Solr's ZooKeeper credentials and ACL providers at it.
   */
  public static List<String> getSolrSystemPropertiesForCustomProvider(String serviceDir, String configFile)
      throws IOException {
    IConfigurationSettings config =
        RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(CryptoWorkgroupFile.load(Paths.get(configFile)));
    String username = config.getString(ZOOKEEPER_USERNAME);
    String password = config.getString(ZOOKEEPER_PASSWORD);
    Preconditions.checkState(!Strings.isNullOrEmpty(username), ZOOKEEPER_USERNAME + " must be set");
    Preconditions.checkState(!Strings.isNullOrEmpty(password), ZOOKEEPER_PASSWORD + " must be set");

    Path credentialsFile = Paths.get(serviceDir).resolve(SOLR_BIN_DIR_NAME).resolve(CREDENTIALS_FILE_NAME);
    writeCredentialsFile(credentialsFile, username, password);

    return ImmutableList.of(
        systemProperty(SolrZkClient.ZK_CRED_PROVIDER_CLASS_NAME_VM_PARAM_NAME,
            VMParamsSingleSetCredentialsDigestZkCredentialsProvider.class.getName()),
        systemProperty(SolrZkClient.ZK_ACL_PROVIDER_CLASS_NAME_VM_PARAM_NAME,
            VMParamsAllAndReadonlyDigestZkACLProvider.class.getName()),
        systemProperty(VMParamsSingleSetCredentialsDigestZkCredentialsProvider.DEFAULT_DIGEST_FILE_VM_PARAM_NAME,
            StringUtils.quoteArgument(credentialsFile.toString())));
  }

  private static void writeCredentialsFile(Path credentialsFile, String username, String password)
      throws IOException {
    Files.createDirectories(credentialsFile.getParent());
    Files.deleteIfExists(credentialsFile);
    if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
      Files.createFile(credentialsFile,
          PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
    }
    Properties credentials = new Properties();
    credentials.setProperty(VMParamsSingleSetCredentialsDigestZkCredentialsProvider.DEFAULT_DIGEST_USERNAME_VM_PARAM_NAME,
        username);
    credentials.setProperty(VMParamsSingleSetCredentialsDigestZkCredentialsProvider.DEFAULT_DIGEST_PASSWORD_VM_PARAM_NAME,
        password);
    try (Writer writer = Files.newBufferedWriter(credentialsFile, StandardCharsets.UTF_8)) {
      credentials.store(writer, null);
    }
  }

  private static String systemProperty(String name, String value) {
    return "-D" + name + "=" + value;
  }
}
