package com.elverel.domain.content.dataroles.grpc;

import com.google.protobuf.Timestamp;
import com.vallalor.semantics.NameOuterClass;
import com.vallalor.semantics.SemanticsService;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.Name;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A helper class to do some utility conversion.
 */
public final class ConverterHelper {
  /**
   * Static-only utility; the private constructor keeps it from being instantiated.
   */
  private ConverterHelper() {
    // protects it from being instantiated
  }

  /**
   * Create a list of Name models based on names proto.
   *
   * @param names names proto to convert
   *
   * @return models
   */
  public static List<Name> createNames(List<NameOuterClass.Name> names) {

    List<Name> nameList = new ArrayList<>();
    // A null list gives an empty, modifiable list rather than null, so callers can iterate without
    // a check.
    if (names == null) {
      return nameList;
    }
    for (NameOuterClass.Name n : names) {
      Name name = new Name(n.getLocale(), n.getName(), n.getWeight(), n.getIsPrimary());
      nameList.add(name);
    }
    return nameList;
  }

  /**
   * Convert java date back to timestamp proto.
   *
   * @param time java date to convert
   *
   * @return timestamp proto
   */
  public static Timestamp convertDateToTimestamp(Date time) {
    Timestamp.Builder builder = Timestamp.newBuilder();
    // A null date gives the default Timestamp (0 seconds, 0 nanos), which reads back as the epoch,
    // not as null.
    if (time == null) {
      return builder.build();
    }

    // Date only holds milliseconds, so nanos are always a multiple of 1,000,000. For example, 1500
    // ms gives seconds 1 and nanos 500000000.
    Instant instant = time.toInstant();
    return builder.setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();
  }

  /**
   * Convert a timestamp proto to java date.
   *
   * @param timestamp timestamp proto object
   *
   * @return java date object
   */
  public static Date convertTimestampToDate(Timestamp timestamp) {
    if (timestamp == null) {
      return null;
    }
    // Date.from drops sub-millisecond precision, so nanos 123456789 become 123 ms.
    Instant inst = Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
    return Date.from(inst);
  }

  /**
   * Convert PagingParams model object to proto object.
   *
   * @param param param model object
   *
   * @return proto object
   */
  public static SemanticsService.PageParams convertPageParamModelToProto(PagingParamsWithToken param) {
    SemanticsService.PageParams.Builder builder = SemanticsService.PageParams.newBuilder();
    // param must be non-null, or this throws a NullPointerException.
    return builder.setToken(param.getToken()).setSize(param.getSize()).build();
  }
}
