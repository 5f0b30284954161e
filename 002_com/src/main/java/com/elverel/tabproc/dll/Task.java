/*
 * Static entry points that turn description text, a stream or a named file into native description
 * objects. Each result is wrapped with ownership set to true, so the Java wrapper frees its native
 * memory on delete or finalization.
 */
package com.elverel.tabproc.dll;

public class Task implements TaskConstants {
  public static DescriptionPtr ParseDescription(String yml_text) {
    return new DescriptionPtr(TaskJNI.ParseDescription(yml_text), true);
  }

  /**
   * This overload reads from a native stream pointer, and a null stream reaches native code as 0.
   */
  public static Descriptions ParseDescriptions(SWIGTYPE_p_istream input) {
    return new Descriptions(TaskJNI.ParseDescriptions__SWIG_0(SWIGTYPE_p_istream.getCPtr(input)), true);
  }

  public static Descriptions ParseDescriptions(String yml_text) {
    return new Descriptions(TaskJNI.ParseDescriptions__SWIG_1(yml_text), true);
  }

  public static Descriptions LoadDescriptions(String file) {
    return new Descriptions(TaskJNI.LoadDescriptions(file), true);
  }

}
