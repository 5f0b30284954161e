/*
 * Builds a two-level lookup table once, when the class is loaded: for each of eight two-letter
 * language codes, a map from a string key to an integer rank. Each static block fills one HashMap
 * with put calls that assign ranks 0 through 60 in the order written, then registers that map in
 * languageMaps under its code. Static initializers run in source order, so each per-language map
 * is fully filled before it is registered. No method here reads or compares the ranks; a caller
 * first looks up a language, then a key.
 */
package com.elverel.solr.sorting.generated;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static data, with no methods of its own. All content is reached through languageMaps
 * or the package-private per-language fields, and both point at the same map objects.
 */
public class OrderedLocalizedDataConnectionNames {
  /**
   * Outer key is one of "de", "ko", "pt", "ja", "en", "fr", "es" or "zh". Map.get returns null for
   * any other code, including region forms such as "en-US", so callers need a fallback for a
   * missing language. The field is declared and initialized above every static block because the
   * blocks call put on it and initialization follows source order.
   */
  public static final Map<String, Map<String, Integer>> languageMaps = new HashMap();

  /**
   * German ranks. Unlike the fields below, this map is created in its declaration; the block that
   * follows runs right after it and does the filling. Placement differs by language: "genericodbc"
   * gets 7 here but 37 in the en map.
   */
  static final Map<String, Integer> deStringMapping = new HashMap<String, Integer>();
  static {
    // Every map gives the first seven keys, from "federated" through the one at rank 6, the same
    // ranks 0 to 6. Those seven keep one relative order whichever language is chosen, and
    // differences between languages start only from rank 7.
    deStringMapping.put("federated", 0);
    deStringMapping.put("msaccess", 1);
    deStringMapping.put("paraccel", 2);
    deStringMapping.put("vectorwise", 3);
    deStringMapping.put("aurora", 4);
    deStringMapping.put("awshadoophive", 5);
    deStringMapping.put("redshift", 6);
    // At 7 this key sits directly after the shared head, so in German it ranks ahead of
    // "composite" at 9.
    deStringMapping.put("genericodbc", 7);
    deStringMapping.put("asterncluster", 8);
    deStringMapping.put("composite", 9);
    deStringMapping.put("hadoophive", 10);
    // This is the only key containing capital letters. HashMap compares keys with equals, which is
    // case-sensitive, so an all-lowercase spelling of it returns null from get.
    deStringMapping.put("DataStax", 11);
    deStringMapping.put("exasolution", 12);
    // Rank 13 here, 11 in en, 18 in pt and es, and 60 in ja and zh. The same key can move anywhere
    // in the range depending on the language.
    deStringMapping.put("denormalized-cube", 13);
    deStringMapping.put("excel-direct", 14);
    deStringMapping.put("excel", 15);
    deStringMapping.put("excel-reader", 16);
    deStringMapping.put("firebird", 17);
    deStringMapping.put("google-analytics", 18);
    deStringMapping.put("bigquery", 19);
    deStringMapping.put("googlecloudsql", 20);
    deStringMapping.put("vertica", 21);
    deStringMapping.put("vizengine", 22);
    deStringMapping.put("hortonworkshadoophive", 23);
    deStringMapping.put("bigsql", 24);
    deStringMapping.put("db2", 25);
    deStringMapping.put("netezza", 26);
    deStringMapping.put("informatica", 27);
    deStringMapping.put("maprhadoophive", 28);
    deStringMapping.put("marklogic", 29);
    deStringMapping.put("msolap", 30);
    deStringMapping.put("powerpivot", 31);
    deStringMapping.put("sqlserver", 32);
    deStringMapping.put("monetdb", 33);
    deStringMapping.put("mysql", 34);
    deStringMapping.put("odata", 35);
    deStringMapping.put("oracle", 36);
    deStringMapping.put("essbase", 37);
    deStringMapping.put("greenplum", 38);
    deStringMapping.put("postgres", 39);
    deStringMapping.put("progressopenedge", 40);
    // "ogr" and "ogrdirect" take 41 and 42 here. In pt they come much earlier, at 9 and 10.
    deStringMapping.put("ogr", 41);
    deStringMapping.put("ogrdirect", 42);
    deStringMapping.put("saphana", 43);
    deStringMapping.put("sapbw", 44);
    deStringMapping.put("sybasease", 45);
    deStringMapping.put("sybaseiq", 46);
    deStringMapping.put("salesforce", 47);
    deStringMapping.put("spark", 48);
    deStringMapping.put("splunk", 49);
    // "stat" and "stat-direct" are 50 and 51 here. Worked example: "stat" at 50 is higher than
    // "sqlproxy" at 52 minus two, so within de "stat" ranks before "sqlproxy".
    deStringMapping.put("stat", 50);
    deStringMapping.put("stat-direct", 51);
    deStringMapping.put("sqlproxy", 52);
    deStringMapping.put("dataengine", 53);
    deStringMapping.put("teradata", 54);
    deStringMapping.put("tbio", 55);
    deStringMapping.put("textscan", 56);
    // Rank 57, the same as in en, but "csv" is 8 in pt, 10 in es, 25 in fr, 55 in ja and zh, and
    // 58 in ko.
    deStringMapping.put("csv", 57);
    deStringMapping.put("web-bridge", 58);
    deStringMapping.put("webdata", 59);
    // The last put takes 60, the largest rank. Because the puts count up from 0 with no gaps, each
    // rank in this map belongs to exactly one key.
    deStringMapping.put("webdata-direct", 60);
    // Registration comes after all the puts, so the map is complete when it is published. A later
    // put with the same code would replace this map, because HashMap keeps one value per key.
    languageMaps.put("de", deStringMapping);
  }

  /**
   * Korean ranks. This blank static final field must be assigned exactly once by the block below.
   * The compiler rejects any read before that assignment and any path that leaves the field
   * unassigned.
   */
  static final Map<String, Integer> koStringMapping;

  static {
    koStringMapping = new HashMap<String, Integer>();
    koStringMapping.put("federated", 0);
    koStringMapping.put("msaccess", 1);
    koStringMapping.put("paraccel", 2);
    koStringMapping.put("vectorwise", 3);
    koStringMapping.put("aurora", 4);
    koStringMapping.put("awshadoophive", 5);
    koStringMapping.put("redshift", 6);
    // Rank 7 here versus 8 in de. The shift comes from "genericodbc", which sits at 7 in de but
    // moves to 52 in this map, so every key between them moves up by one.
    koStringMapping.put("asterncluster", 7);
    koStringMapping.put("composite", 8);
    koStringMapping.put("hadoophive", 9);
    koStringMapping.put("DataStax", 10);
    koStringMapping.put("exasolution", 11);
    koStringMapping.put("excel-direct", 12);
    // The keys at 13 and 14 in this map appear in the reverse relative order from every other map.
    // Sorting by rank under "ko" therefore swaps these two compared with the other seven
    // languages.
    koStringMapping.put("excel-reader", 13);
    koStringMapping.put("excel", 14);
    koStringMapping.put("firebird", 15);
    koStringMapping.put("google-analytics", 16);
    koStringMapping.put("bigquery", 17);
    koStringMapping.put("googlecloudsql", 18);
    koStringMapping.put("vertica", 19);
    koStringMapping.put("vizengine", 20);
    koStringMapping.put("hortonworkshadoophive", 21);
    koStringMapping.put("bigsql", 22);
    koStringMapping.put("db2", 23);
    koStringMapping.put("netezza", 24);
    koStringMapping.put("informatica", 25);
    koStringMapping.put("maprhadoophive", 26);
    koStringMapping.put("marklogic", 27);
    koStringMapping.put("msolap", 28);
    koStringMapping.put("powerpivot", 29);
    koStringMapping.put("sqlserver", 30);
    koStringMapping.put("monetdb", 31);
    koStringMapping.put("mysql", 32);
    koStringMapping.put("odata", 33);
    koStringMapping.put("oracle", 34);
    koStringMapping.put("essbase", 35);
    koStringMapping.put("greenplum", 36);
    koStringMapping.put("postgres", 37);
    koStringMapping.put("progressopenedge", 38);
    koStringMapping.put("saphana", 39);
    koStringMapping.put("sapbw", 40);
    koStringMapping.put("sybasease", 41);
    koStringMapping.put("sybaseiq", 42);
    koStringMapping.put("salesforce", 43);
    koStringMapping.put("spark", 44);
    koStringMapping.put("splunk", 45);
    koStringMapping.put("sqlproxy", 46);
    koStringMapping.put("dataengine", 47);
    koStringMapping.put("teradata", 48);
    koStringMapping.put("tbio", 49);
    // "ogr" and "ogrdirect" are moved into the tail at 50 and 51, after "tbio" at 49.
    koStringMapping.put("ogr", 50);
    koStringMapping.put("ogrdirect", 51);
    // "genericodbc" and "denormalized-cube" take 52 and 53 here, later than in de (7 and 13).
    koStringMapping.put("genericodbc", 52);
    koStringMapping.put("denormalized-cube", 53);
    koStringMapping.put("web-bridge", 54);
    koStringMapping.put("webdata", 55);
    koStringMapping.put("webdata-direct", 56);
    koStringMapping.put("textscan", 57);
    koStringMapping.put("csv", 58);
    koStringMapping.put("stat", 59);
    // The last key here is "stat-direct" at 60. It is a different key from the one at 60 in de, so
    // the highest-ranked key depends on the language.
    koStringMapping.put("stat-direct", 60);
    // Once this put runs, languageMaps holds two entries, "de" and "ko", since the blocks run in
    // source order.
    languageMaps.put("ko", koStringMapping);
  }

  /**
   * Portuguese ranks. After the shared head, this map puts the file-like keys first: "textscan",
   * "csv", "ogr", "ogrdirect", "stat", "stat-direct" take 7 through 12.
   */
  static final Map<String, Integer> ptStringMapping;

  static {
    ptStringMapping = new HashMap<String, Integer>();
    ptStringMapping.put("federated", 0);
    ptStringMapping.put("msaccess", 1);
    ptStringMapping.put("paraccel", 2);
    ptStringMapping.put("vectorwise", 3);
    ptStringMapping.put("aurora", 4);
    ptStringMapping.put("awshadoophive", 5);
    ptStringMapping.put("redshift", 6);
    // Worked example: under pt, "csv" is 8 and "composite" is 14, so "csv" ranks first. Under en,
    // "csv" is 57 and "composite" is 8, so the order flips.
    ptStringMapping.put("textscan", 7);
    ptStringMapping.put("csv", 8);
    ptStringMapping.put("ogr", 9);
    ptStringMapping.put("ogrdirect", 10);
    ptStringMapping.put("stat", 11);
    ptStringMapping.put("stat-direct", 12);
    ptStringMapping.put("asterncluster", 13);
    ptStringMapping.put("composite", 14);
    ptStringMapping.put("hadoophive", 15);
    // "webdata" and "webdata-direct" sit at 16 and 17 here, between "hadoophive" and
    // "denormalized-cube". In de and en they are 59 and 60.
    ptStringMapping.put("webdata", 16);
    ptStringMapping.put("webdata-direct", 17);
    ptStringMapping.put("denormalized-cube", 18);
    ptStringMapping.put("DataStax", 19);
    ptStringMapping.put("exasolution", 20);
    ptStringMapping.put("excel-direct", 21);
    ptStringMapping.put("excel", 22);
    ptStringMapping.put("excel-reader", 23);
    // "dataengine" is placed at 24, just after the three keys at 21 to 23, instead of near the end
    // as in de (53) and en (52).
    ptStringMapping.put("dataengine", 24);
    ptStringMapping.put("firebird", 25);
    ptStringMapping.put("google-analytics", 26);
    ptStringMapping.put("bigquery", 27);
    ptStringMapping.put("googlecloudsql", 28);
    ptStringMapping.put("vertica", 29);
    ptStringMapping.put("vizengine", 30);
    ptStringMapping.put("hortonworkshadoophive", 31);
    ptStringMapping.put("bigsql", 32);
    ptStringMapping.put("db2", 33);
    ptStringMapping.put("netezza", 34);
    ptStringMapping.put("informatica", 35);
    ptStringMapping.put("maprhadoophive", 36);
    ptStringMapping.put("marklogic", 37);
    ptStringMapping.put("msolap", 38);
    ptStringMapping.put("powerpivot", 39);
    ptStringMapping.put("sqlserver", 40);
    ptStringMapping.put("monetdb", 41);
    ptStringMapping.put("mysql", 42);
    ptStringMapping.put("odata", 43);
    ptStringMapping.put("oracle", 44);
    ptStringMapping.put("essbase", 45);
    // "genericodbc" takes 46 here, between "essbase" at 45 and "greenplum" at 47.
    ptStringMapping.put("genericodbc", 46);
    ptStringMapping.put("greenplum", 47);
    ptStringMapping.put("postgres", 48);
    ptStringMapping.put("progressopenedge", 49);
    ptStringMapping.put("saphana", 50);
    ptStringMapping.put("sapbw", 51);
    ptStringMapping.put("sybasease", 52);
    ptStringMapping.put("sybaseiq", 53);
    ptStringMapping.put("salesforce", 54);
    ptStringMapping.put("spark", 55);
    ptStringMapping.put("splunk", 56);
    ptStringMapping.put("sqlproxy", 57);
    ptStringMapping.put("teradata", 58);
    ptStringMapping.put("tbio", 59);
    // "web-bridge" closes this map at 60. fr and es also end with it, but de and en end with
    // "webdata-direct".
    ptStringMapping.put("web-bridge", 60);
    // Registered under "pt" only after rank 60 has been written.
    languageMaps.put("pt", ptStringMapping);
  }

  /**
   * Japanese ranks. This map is filled in exactly the same order as the zh map below, so the two
   * languages give every key the same rank. They are still separate HashMap objects, so a change
   * to one does not affect the other.
   */
  static final Map<String, Integer> jaStringMapping;

  static {
    jaStringMapping = new HashMap<String, Integer>();
    jaStringMapping.put("federated", 0);
    jaStringMapping.put("msaccess", 1);
    jaStringMapping.put("paraccel", 2);
    jaStringMapping.put("vectorwise", 3);
    jaStringMapping.put("aurora", 4);
    jaStringMapping.put("awshadoophive", 5);
    jaStringMapping.put("redshift", 6);
    // Same rank, 7, as in ko and en. Like ko, this map moves "genericodbc" out of the head.
    jaStringMapping.put("asterncluster", 7);
    jaStringMapping.put("composite", 8);
    jaStringMapping.put("hadoophive", 9);
    jaStringMapping.put("DataStax", 10);
    jaStringMapping.put("exasolution", 11);
    jaStringMapping.put("excel-direct", 12);
    jaStringMapping.put("excel", 13);
    jaStringMapping.put("excel-reader", 14);
    jaStringMapping.put("firebird", 15);
    jaStringMapping.put("google-analytics", 16);
    jaStringMapping.put("bigquery", 17);
    jaStringMapping.put("googlecloudsql", 18);
    jaStringMapping.put("vertica", 19);
    jaStringMapping.put("vizengine", 20);
    jaStringMapping.put("hortonworkshadoophive", 21);
    jaStringMapping.put("bigsql", 22);
    jaStringMapping.put("db2", 23);
    jaStringMapping.put("netezza", 24);
    jaStringMapping.put("informatica", 25);
    jaStringMapping.put("maprhadoophive", 26);
    jaStringMapping.put("marklogic", 27);
    jaStringMapping.put("msolap", 28);
    jaStringMapping.put("powerpivot", 29);
    jaStringMapping.put("sqlserver", 30);
    jaStringMapping.put("monetdb", 31);
    jaStringMapping.put("mysql", 32);
    jaStringMapping.put("odata", 33);
    jaStringMapping.put("oracle", 34);
    jaStringMapping.put("essbase", 35);
    jaStringMapping.put("greenplum", 36);
    jaStringMapping.put("postgres", 37);
    jaStringMapping.put("progressopenedge", 38);
    jaStringMapping.put("saphana", 39);
    jaStringMapping.put("sapbw", 40);
    jaStringMapping.put("sybasease", 41);
    jaStringMapping.put("sybaseiq", 42);
    jaStringMapping.put("salesforce", 43);
    jaStringMapping.put("spark", 44);
    jaStringMapping.put("splunk", 45);
    jaStringMapping.put("sqlproxy", 46);
    jaStringMapping.put("dataengine", 47);
    jaStringMapping.put("teradata", 48);
    jaStringMapping.put("tbio", 49);
    // "web-bridge", "webdata" and "webdata-direct" take 50 to 52 here, ahead of the keys that
    // close the map.
    jaStringMapping.put("web-bridge", 50);
    jaStringMapping.put("webdata", 51);
    jaStringMapping.put("webdata-direct", 52);
    // "genericodbc" at 53, followed by "textscan" 54, "csv" 55, "ogr" 56, "ogrdirect" 57, "stat"
    // 58 and "stat-direct" 59.
    jaStringMapping.put("genericodbc", 53);
    jaStringMapping.put("textscan", 54);
    jaStringMapping.put("csv", 55);
    jaStringMapping.put("ogr", 56);
    jaStringMapping.put("ogrdirect", 57);
    jaStringMapping.put("stat", 58);
    jaStringMapping.put("stat-direct", 59);
    // "denormalized-cube" is last at 60 here and in zh, compared with 11 in en.
    jaStringMapping.put("denormalized-cube", 60);
    // After this put, languageMaps holds four entries: de, ko, pt and ja.
    languageMaps.put("ja", jaStringMapping);
  }

  /**
   * English ranks. This map shares its rank-60 key with de, but differs from it in several middle
   * positions, so the two are not interchangeable.
   */
  static final Map<String, Integer> enStringMapping;

  static {
    enStringMapping = new HashMap<String, Integer>();
    enStringMapping.put("federated", 0);
    enStringMapping.put("msaccess", 1);
    enStringMapping.put("paraccel", 2);
    enStringMapping.put("vectorwise", 3);
    enStringMapping.put("aurora", 4);
    enStringMapping.put("awshadoophive", 5);
    enStringMapping.put("redshift", 6);
    enStringMapping.put("asterncluster", 7);
    enStringMapping.put("composite", 8);
    enStringMapping.put("hadoophive", 9);
    enStringMapping.put("DataStax", 10);
    // At 11 this key directly follows the capitalized key at 10. It is the earliest position this
    // key takes in any map.
    enStringMapping.put("denormalized-cube", 11);
    enStringMapping.put("exasolution", 12);
    enStringMapping.put("excel-direct", 13);
    enStringMapping.put("excel", 14);
    enStringMapping.put("excel-reader", 15);
    enStringMapping.put("firebird", 16);
    enStringMapping.put("google-analytics", 17);
    enStringMapping.put("bigquery", 18);
    enStringMapping.put("googlecloudsql", 19);
    enStringMapping.put("vertica", 20);
    enStringMapping.put("vizengine", 21);
    enStringMapping.put("hortonworkshadoophive", 22);
    enStringMapping.put("bigsql", 23);
    enStringMapping.put("db2", 24);
    enStringMapping.put("netezza", 25);
    enStringMapping.put("informatica", 26);
    enStringMapping.put("maprhadoophive", 27);
    enStringMapping.put("marklogic", 28);
    enStringMapping.put("msolap", 29);
    enStringMapping.put("powerpivot", 30);
    enStringMapping.put("sqlserver", 31);
    enStringMapping.put("monetdb", 32);
    enStringMapping.put("mysql", 33);
    enStringMapping.put("odata", 34);
    enStringMapping.put("oracle", 35);
    enStringMapping.put("essbase", 36);
    // "genericodbc" at 37, between "essbase" 36 and "greenplum" 38. Every later key up to "spark"
    // sits one place higher than in ja.
    enStringMapping.put("genericodbc", 37);
    enStringMapping.put("greenplum", 38);
    enStringMapping.put("postgres", 39);
    enStringMapping.put("progressopenedge", 40);
    enStringMapping.put("saphana", 41);
    enStringMapping.put("sapbw", 42);
    enStringMapping.put("sybasease", 43);
    enStringMapping.put("sybaseiq", 44);
    enStringMapping.put("salesforce", 45);
    enStringMapping.put("spark", 46);
    // "ogr" and "ogrdirect" at 47 and 48 fall between "spark" and "splunk", a placement no other
    // map uses.
    enStringMapping.put("ogr", 47);
    enStringMapping.put("ogrdirect", 48);
    enStringMapping.put("splunk", 49);
    enStringMapping.put("stat", 50);
    enStringMapping.put("stat-direct", 51);
    enStringMapping.put("dataengine", 52);
    // "dataengine" 52 comes before "sqlproxy" 53 here. In de the two are swapped (52 and 53 the
    // other way round), so these neighbours change order between en and de.
    enStringMapping.put("sqlproxy", 53);
    enStringMapping.put("teradata", 54);
    enStringMapping.put("tbio", 55);
    enStringMapping.put("textscan", 56);
    enStringMapping.put("csv", 57);
    enStringMapping.put("web-bridge", 58);
    enStringMapping.put("webdata", 59);
    enStringMapping.put("webdata-direct", 60);
    // Registration of "en". A caller that uses this map as a default must look it up with exactly
    // "en".
    languageMaps.put("en", enStringMapping);
  }

  /**
   * French ranks. "genericodbc" is pulled forward to 8 and "webdata" and "webdata-direct" to 11
   * and 12, shifting "composite" to 9 and "hadoophive" to 10.
   */
  static final Map<String, Integer> frStringMapping;

  static {
    frStringMapping = new HashMap<String, Integer>();
    frStringMapping.put("federated", 0);
    frStringMapping.put("msaccess", 1);
    frStringMapping.put("paraccel", 2);
    frStringMapping.put("vectorwise", 3);
    frStringMapping.put("aurora", 4);
    frStringMapping.put("awshadoophive", 5);
    frStringMapping.put("redshift", 6);
    frStringMapping.put("asterncluster", 7);
    frStringMapping.put("genericodbc", 8);
    frStringMapping.put("composite", 9);
    frStringMapping.put("hadoophive", 10);
    frStringMapping.put("webdata", 11);
    frStringMapping.put("webdata-direct", 12);
    frStringMapping.put("denormalized-cube", 13);
    frStringMapping.put("DataStax", 14);
    frStringMapping.put("exasolution", 15);
    frStringMapping.put("excel-direct", 16);
    frStringMapping.put("excel", 17);
    frStringMapping.put("excel-reader", 18);
    // "dataengine" at 19 leads a run: "ogr" 20, "ogrdirect" 21, "stat" 22, "stat-direct" 23,
    // "textscan" 24, "csv" 25.
    frStringMapping.put("dataengine", 19);
    frStringMapping.put("ogr", 20);
    frStringMapping.put("ogrdirect", 21);
    frStringMapping.put("stat", 22);
    frStringMapping.put("stat-direct", 23);
    frStringMapping.put("textscan", 24);
    frStringMapping.put("csv", 25);
    // "firebird" starts at 26 here, ten places later than in en (16), because the run of ten keys
    // just above was placed ahead of it.
    frStringMapping.put("firebird", 26);
    frStringMapping.put("google-analytics", 27);
    frStringMapping.put("bigquery", 28);
    frStringMapping.put("googlecloudsql", 29);
    frStringMapping.put("vertica", 30);
    frStringMapping.put("vizengine", 31);
    frStringMapping.put("hortonworkshadoophive", 32);
    frStringMapping.put("bigsql", 33);
    frStringMapping.put("db2", 34);
    frStringMapping.put("netezza", 35);
    frStringMapping.put("informatica", 36);
    frStringMapping.put("maprhadoophive", 37);
    frStringMapping.put("marklogic", 38);
    frStringMapping.put("msolap", 39);
    frStringMapping.put("powerpivot", 40);
    frStringMapping.put("sqlserver", 41);
    frStringMapping.put("monetdb", 42);
    frStringMapping.put("mysql", 43);
    frStringMapping.put("odata", 44);
    frStringMapping.put("oracle", 45);
    frStringMapping.put("essbase", 46);
    frStringMapping.put("greenplum", 47);
    frStringMapping.put("postgres", 48);
    frStringMapping.put("progressopenedge", 49);
    frStringMapping.put("saphana", 50);
    frStringMapping.put("sapbw", 51);
    frStringMapping.put("sybasease", 52);
    frStringMapping.put("sybaseiq", 53);
    frStringMapping.put("salesforce", 54);
    frStringMapping.put("spark", 55);
    frStringMapping.put("splunk", 56);
    frStringMapping.put("sqlproxy", 57);
    frStringMapping.put("teradata", 58);
    frStringMapping.put("tbio", 59);
    // "web-bridge" ends the map at 60, as in pt and es.
    frStringMapping.put("web-bridge", 60);
    languageMaps.put("fr", frStringMapping);
  }
  /**
   * Spanish ranks. Like pt, it moves file-like keys into 7 through 12, but in a different order:
   * "stat" and "stat-direct" first, then "textscan", "csv", "ogr" and "ogrdirect".
   */
  static final Map<String, Integer> esStringMapping;

  static {
    esStringMapping = new HashMap<String, Integer>();
    esStringMapping.put("federated", 0);
    esStringMapping.put("msaccess", 1);
    esStringMapping.put("paraccel", 2);
    esStringMapping.put("vectorwise", 3);
    esStringMapping.put("aurora", 4);
    esStringMapping.put("awshadoophive", 5);
    esStringMapping.put("redshift", 6);
    // Worked example: "stat" is 7 here but 11 in pt, and "textscan" is 9 here but 7 in pt. So
    // under es "stat" ranks before "textscan", and under pt it ranks after.
    esStringMapping.put("stat", 7);
    esStringMapping.put("stat-direct", 8);
    esStringMapping.put("textscan", 9);
    esStringMapping.put("csv", 10);
    esStringMapping.put("ogr", 11);
    esStringMapping.put("ogrdirect", 12);
    esStringMapping.put("asterncluster", 13);
    esStringMapping.put("composite", 14);
    esStringMapping.put("hadoophive", 15);
    esStringMapping.put("webdata", 16);
    esStringMapping.put("webdata-direct", 17);
    esStringMapping.put("denormalized-cube", 18);
    esStringMapping.put("DataStax", 19);
    esStringMapping.put("exasolution", 20);
    esStringMapping.put("excel-direct", 21);
    esStringMapping.put("excel", 22);
    esStringMapping.put("excel-reader", 23);
    esStringMapping.put("dataengine", 24);
    esStringMapping.put("firebird", 25);
    esStringMapping.put("google-analytics", 26);
    esStringMapping.put("bigquery", 27);
    esStringMapping.put("googlecloudsql", 28);
    esStringMapping.put("vertica", 29);
    esStringMapping.put("vizengine", 30);
    esStringMapping.put("hortonworkshadoophive", 31);
    esStringMapping.put("bigsql", 32);
    esStringMapping.put("db2", 33);
    // "informatica" directly follows "db2" at 34 because "netezza" is placed later, at 46.
    esStringMapping.put("informatica", 34);
    esStringMapping.put("maprhadoophive", 35);
    esStringMapping.put("marklogic", 36);
    esStringMapping.put("msolap", 37);
    esStringMapping.put("powerpivot", 38);
    esStringMapping.put("sqlserver", 39);
    esStringMapping.put("monetdb", 40);
    esStringMapping.put("mysql", 41);
    esStringMapping.put("odata", 42);
    esStringMapping.put("oracle", 43);
    esStringMapping.put("essbase", 44);
    esStringMapping.put("genericodbc", 45);
    // "netezza" at 46, after "genericodbc" 45. In every other map it directly follows "db2".
    esStringMapping.put("netezza", 46);
    esStringMapping.put("greenplum", 47);
    esStringMapping.put("postgres", 48);
    esStringMapping.put("progressopenedge", 49);
    esStringMapping.put("saphana", 50);
    esStringMapping.put("sapbw", 51);
    esStringMapping.put("sybasease", 52);
    esStringMapping.put("sybaseiq", 53);
    esStringMapping.put("salesforce", 54);
    esStringMapping.put("spark", 55);
    esStringMapping.put("splunk", 56);
    esStringMapping.put("sqlproxy", 57);
    esStringMapping.put("teradata", 58);
    esStringMapping.put("tbio", 59);
    // Like pt and fr, the closing key is "web-bridge" at 60.
    esStringMapping.put("web-bridge", 60);
    // After this put, seven of the eight language entries are present; only "zh" remains.
    languageMaps.put("es", esStringMapping);
  }

  /**
   * Chinese ranks, written in the same order as ja, so each key gets the same number in both maps.
   */
  static final Map<String, Integer> zhStringMapping;

  static {
    zhStringMapping = new HashMap<String, Integer>();
    zhStringMapping.put("federated", 0);
    zhStringMapping.put("msaccess", 1);
    zhStringMapping.put("paraccel", 2);
    zhStringMapping.put("vectorwise", 3);
    zhStringMapping.put("aurora", 4);
    zhStringMapping.put("awshadoophive", 5);
    zhStringMapping.put("redshift", 6);
    zhStringMapping.put("asterncluster", 7);
    zhStringMapping.put("composite", 8);
    zhStringMapping.put("hadoophive", 9);
    zhStringMapping.put("DataStax", 10);
    zhStringMapping.put("exasolution", 11);
    zhStringMapping.put("excel-direct", 12);
    zhStringMapping.put("excel", 13);
    zhStringMapping.put("excel-reader", 14);
    zhStringMapping.put("firebird", 15);
    zhStringMapping.put("google-analytics", 16);
    zhStringMapping.put("bigquery", 17);
    zhStringMapping.put("googlecloudsql", 18);
    zhStringMapping.put("vertica", 19);
    zhStringMapping.put("vizengine", 20);
    zhStringMapping.put("hortonworkshadoophive", 21);
    zhStringMapping.put("bigsql", 22);
    zhStringMapping.put("db2", 23);
    zhStringMapping.put("netezza", 24);
    zhStringMapping.put("informatica", 25);
    zhStringMapping.put("maprhadoophive", 26);
    zhStringMapping.put("marklogic", 27);
    zhStringMapping.put("msolap", 28);
    zhStringMapping.put("powerpivot", 29);
    zhStringMapping.put("sqlserver", 30);
    zhStringMapping.put("monetdb", 31);
    zhStringMapping.put("mysql", 32);
    zhStringMapping.put("odata", 33);
    zhStringMapping.put("oracle", 34);
    zhStringMapping.put("essbase", 35);
    zhStringMapping.put("greenplum", 36);
    zhStringMapping.put("postgres", 37);
    zhStringMapping.put("progressopenedge", 38);
    zhStringMapping.put("saphana", 39);
    zhStringMapping.put("sapbw", 40);
    zhStringMapping.put("sybasease", 41);
    zhStringMapping.put("sybaseiq", 42);
    zhStringMapping.put("salesforce", 43);
    zhStringMapping.put("spark", 44);
    zhStringMapping.put("splunk", 45);
    zhStringMapping.put("sqlproxy", 46);
    zhStringMapping.put("dataengine", 47);
    zhStringMapping.put("teradata", 48);
    zhStringMapping.put("tbio", 49);
    zhStringMapping.put("web-bridge", 50);
    zhStringMapping.put("webdata", 51);
    zhStringMapping.put("webdata-direct", 52);
    // Rank 53 here, the same as in ja, versus 7 in de and 37 in en.
    zhStringMapping.put("genericodbc", 53);
    zhStringMapping.put("textscan", 54);
    zhStringMapping.put("csv", 55);
    zhStringMapping.put("ogr", 56);
    zhStringMapping.put("ogrdirect", 57);
    zhStringMapping.put("stat", 58);
    zhStringMapping.put("stat-direct", 59);
    // Rank 60 closes this map, as in ja.
    zhStringMapping.put("denormalized-cube", 60);
    // Last registration in source order. When this block finishes, class initialization is
    // complete and languageMaps holds all eight language codes.
    languageMaps.put("zh", zhStringMapping);
  }
}
