package com.elverel.nativeapi.constants;

/**
 * Contains constants relating to the fields in an sql layered connection object.
 * sql layered connection objects are a superset of the supplied attr objects
 * (including layered field names and "real" field names) plus the following:
 * class: "sqlproxy"
 * channel: "sync-client"
 * connection: connection class that SQL queries talk to, e.g. 'extract:dya'
 *                       (for 'mingle:lappy')
 * relation: data relation class, e.g. 'federated'
 */
public class SQLLayeredConstants {
  // Constants shared for all connections
  public static final String valueClassAttr = "sqlproxy";
  /**
   * Held as a String, not an int, because connection attributes are string-to-string maps.
   */
  public static final String valueDefaultPort = "80";

  // path to said local dataserver from tabprotosrv (stored in mingle cache, used by generic ODBC
  // connections)
  public static final String attrLocalDataServer =
      "local-dataserver"; //path to the local data server
  // Only use for CRP files of a web author, when saved on disk, so that it can be rendered even on
  // machine without connection
  public static final String attrChannel = "channel"; // sync-client channel url
  /**
   * The same key string as DataConnectionAttrs.attrConnection, so both constants name one
   * attribute.
   */
  public static final String attrEncodedConnection =
      "connection"; // encoded "real" connection if sqlproxy -- e.g. extract:video (as opposed to
  // mingle:lappy)
  public static final String attrEncodedRelation =
      "relation"; // data relation class, if any. only oracle, redshift, psql, and postgres supported
  // currently

  // mappings for attr_channel
  public static final String channelFile = "file"; // not mingle, local or otherwise
  /**
   * Values for attrChannel.
   */
  public static final String channelHTTP = "http"; // ie -- not affiliated with a local mingle
  public static final String channelHTTPS = "https";
  /**
   * The channel value the class comment gives for sql layered objects.
   */
  public static final String channelSyncClient = "sync-client";

  // Embedded data source attributes  
  public static final String attrExtractActive = "extract-active";

  // sqlproxy and datasource-relative connections
  public static final String attrConnectPromptResponse =
      "connect-prompt-response"; // Gateway vm name or jdbc server version
  public static final String attrPublicAddress =
      ":public-address"; // public address to the dataserver machine to allow direct data source
                         // connection even if dataserver is behind a firewall
  // Only for sqlproxy connections
  public static final String attrFastGetServerTime =
      "fast-get-server-time"; // if present, use the server time to determine when things need to be
                              // refreshed
  public static final String attrSessionSalt =
      ":session-salt"; //salt used in row-level security as an unique session identifier

  //Only used by dataserver/webdev to manage remote data serving for this datasource
  public static final String attrDataserverPermissions = "dataserver-permissions";
}
