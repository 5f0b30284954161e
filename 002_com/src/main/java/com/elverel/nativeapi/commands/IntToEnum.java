package com.elverel.nativeapi.commands;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * This class provides a cache of an Enum's values and the ability to get the Enum by its ordinal via int parameter.
 *
 */
public class IntToEnum
{
  private static final Map<Class<?>, Object[]> VALUES = new ConcurrentHashMap<>();

  private static <TEnum extends Enum<TEnum>> TEnum[] getValues(Class<TEnum> enumCls)
  {
    // Each class's constants are cached because getEnumConstants returns a new array copy on every
    // call.
    return (TEnum[])VALUES.computeIfAbsent(enumCls, Class::getEnumConstants);
  }

  /**
   * Gets the enum based on the passed in int.
   * 
   * @param enumCls
   *          The class of the Enum instance.
   * @param codeGenInt
   *          The ordinal of the desired Enum value.
   * @return The Enum.
   */
  public static <TEnum extends Enum<TEnum>> TEnum convert(Class<TEnum> enumCls, int codeGenInt)
  {
    // The int is an ordinal, so reordering the enum's constants changes the mapping. A value out
    // of range throws ArrayIndexOutOfBoundsException.
    return getValues(enumCls)[codeGenInt];
  };
}
