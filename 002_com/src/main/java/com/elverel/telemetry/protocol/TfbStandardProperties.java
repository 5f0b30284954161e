package com.elverel.telemetry.protocol;

/**
 * The standard properties of a telemetry event, in the form of a FlatBuffers enum (like the
 * enums of {@code com.elverel.endeavour.protocol}): {@link #name(int)} gives a property's name as
 * events carry it. The tree holds no schema of this enum, so its values are the properties that
 * the telemetry client itself sends with every event ({@code com.elverel.telemetry.client}), named
 * as it sends them, in the order it writes them.
 */
public final class TfbStandardProperties {
  private TfbStandardProperties() { }
  public static final byte type = 0;
  public static final byte timestamp = 1;
  public static final byte product_family = 2;
  public static final byte product_version = 3;
  public static final byte host_name = 4;
  public static final byte cluster_id = 5;
  public static final byte service_name = 6;
  public static final byte pod_name = 7;
  public static final byte pod_uuid = 8;
  public static final byte kube_namespace = 9;
  public static final byte kube_pod_name = 10;

  public static final String names[] = { "type", "timestamp", "product_family", "product_version", "host_name",
    "cluster_id", "service_name", "pod_name", "pod_uuid", "kube_namespace", "kube_pod_name", };

  /**
   * names is indexed by the value. A value outside 0..10 throws ArrayIndexOutOfBoundsException.
   */
  public static String name(int e) { return names[e]; }
}
