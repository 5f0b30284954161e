/*
 * Declares the Java entry points into a native licensing library. The library covers date and time
 * types, exception types, license, product and entitlement records, verifiers and their
 * strategies, activation, registration and OEM data. Each member is a static native method with a
 * flat name such as Type_Member, new_Type or delete_Type. A native object crosses the boundary as
 * a long address, usually followed by an object of the matching Java type. A caller gets an
 * address from a new_ method, passes it to that type's Type_ methods, and hands it to delete_Type
 * at the end. The static initializer loads the native library when the class is first initialized,
 * which is before any of these methods can be bound, and it ends the process if loading fails.
 */
package com.elverel.license.dll;

import java.util.List;

/**
 * The class serves only as a namespace of native entry points. It declares no fields, and no
 * caller needs an instance because every member is static. The native side must export one symbol
 * per method: Java_, then the package and class with the dots turned into underscores, then the
 * method name with each underscore written as _1. For example, new_TStringVector__SWIG_0 is looked
 * up as new_1TStringVector_1_1SWIG_10. Renaming a method, the class or the package breaks that
 * lookup, and the break shows up as UnsatisfiedLinkError at the first call.
 */
public class LicenseJNI {
  /**
   * The suffixes __SWIG_0, __SWIG_1 and so on give each overload of one native constructor or
   * function its own Java name, and so its own native symbol. The Java parameter lists therefore
   * never have to tell overloads apart. Here the first form takes no arguments and the second
   * takes a bare long. Every new_ method in this class returns a long, and that long is the value
   * later passed as the first argument of the matching Type_ methods.
   */
  public final static native long new_TStringVector__SWIG_0();
  public final static native long new_TStringVector__SWIG_1(long jarg1);
  /**
   * Instance methods take the object's address first and the TStringVector object second. The
   * native side needs only the address to find its data. The second argument matters because JNI
   * holds each argument as a local reference until the call returns, so the Java object stays
   * reachable for the whole call even if the caller drops its own reference. The size comes back
   * as a long, while get and set take an int index. A count above 2147483647 cannot be reached
   * through those methods, and a loop bound taken from the size has to be narrowed to int.
   */
  public final static native long TStringVector__Size(long jarg1, TStringVector jarg1_);
  public final static native long TStringVector_capacity(long jarg1, TStringVector jarg1_);
  /**
   * reserve takes a long and capacity returns a long, the same width as the size. Only element
   * access by position is limited to the int range.
   */
  public final static native void TStringVector_reserve(long jarg1, TStringVector jarg1_, long jarg2);
  public final static native boolean TStringVector_isEmpty(long jarg1, TStringVector jarg1_);
  public final static native void TStringVector_clear(long jarg1, TStringVector jarg1_);
  /**
   * add and push have identical Java signatures, each taking the address, the vector and one
   * String. They are separate native symbols, so the name a caller picks decides which native
   * routine runs. The compiler cannot catch a swap between them.
   */
  public final static native void TStringVector_add(long jarg1, TStringVector jarg1_, String jarg2);
  public final static native void TStringVector_push(long jarg1, TStringVector jarg1_, String jarg2);
  /**
   * The int index is passed to native code exactly as the caller gives it. No bounds check happens
   * on the Java side, so negative values and values past the end also reach the native routine.
   */
  public final static native String TStringVector_get(long jarg1, TStringVector jarg1_, int jarg2);
  public final static native void TStringVector_set(long jarg1, TStringVector jarg1_, int jarg2, String jarg3);
  /**
   * delete_TStringVector takes only the address and no companion object, unlike the instance
   * methods above. Nothing in this call keeps a Java object reachable while it runs.
   */
  public final static native void delete_TStringVector(long jarg1);
  /**
   * StringVector repeats the TStringVector method set entry for entry, but with its own symbols
   * and its own companion type. Addresses are plain longs, so Java cannot tell a StringVector
   * address from a TStringVector one. Only the typed companion parameter stops a caller from
   * mixing the two families.
   */
  public final static native long new_StringVector__SWIG_0();
  public final static native long new_StringVector__SWIG_1(long jarg1);
  public final static native long StringVector__Size(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);
  public final static native void StringVector_push(long jarg1, StringVector jarg1_, String jarg2);
  public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native void delete_StringVector(long jarg1);
  /**
   * The first Exception constructor takes a bare long with no companion, plus a String. The second
   * takes an existing Exception's address and object. to_s returns the text as a Java String,
   * GetErrorCode returns a long, and Clone returns a further long address, which is separate from
   * the one that was passed in.
   */
  public final static native long new_Exception__SWIG_0(long jarg1, String jarg2);
  public final static native long new_Exception__SWIG_1(long jarg1, Exception jarg1_);
  public final static native void delete_Exception(long jarg1);
  public final static native String Exception_to_s(long jarg1, Exception jarg1_);
  public final static native long Exception_GetErrorCode(long jarg1, Exception jarg1_);
  public final static native long Exception_Clone(long jarg1, Exception jarg1_);
  /**
   * None of these Java declarations has a throws clause. If the native code raises a Java
   * exception through JNI, including a checked one, it surfaces at this call site without the
   * compiler having required a handler. Callers of Exception_Throw and the other methods here must
   * plan for that.
   */
  public final static native void Exception_Throw(long jarg1, Exception jarg1_);
  /**
   * Each exception type from here through UnsupportedOperationException follows one pattern: a
   * constructor taking a message String, a Clone that maps an address of that type to another
   * address, and a delete_ counterpart. Each of these types also has a _SWIGUpcast entry near the
   * end of the class. An address of the derived type is meant to go through that entry before it
   * is used where a base-type address is expected.
   */
  public final static native long new_InternalException(String jarg1);
  public final static native long InternalException_Clone(long jarg1, InternalException jarg1_);
  public final static native void delete_InternalException(long jarg1);
  public final static native long new_SetupException(String jarg1);
  public final static native long SetupException_Clone(long jarg1, SetupException jarg1_);
  public final static native void delete_SetupException(long jarg1);
  public final static native long new_ServiceNotPresentException(String jarg1);
  public final static native long ServiceNotPresentException_Clone(long jarg1, ServiceNotPresentException jarg1_);
  public final static native void delete_ServiceNotPresentException(long jarg1);
  public final static native long new_ConnectException(String jarg1);
  public final static native long ConnectException_Clone(long jarg1, ConnectException jarg1_);
  public final static native void delete_ConnectException(long jarg1);
  public final static native long new_ActivationException(String jarg1);
  public final static native long ActivationException_Clone(long jarg1, ActivationException jarg1_);
  public final static native void delete_ActivationException(long jarg1);
  public final static native long new_UnlicensedException(String jarg1);
  public final static native long UnlicensedException_Clone(long jarg1, UnlicensedException jarg1_);
  public final static native void delete_UnlicensedException(long jarg1);
  public final static native long new_RegistrationException(String jarg1);
  public final static native long RegistrationException_Clone(long jarg1, RegistrationException jarg1_);
  public final static native void delete_RegistrationException(long jarg1);
  public final static native long new_AlreadyActivatedException(String jarg1);
  public final static native long AlreadyActivatedException_Clone(long jarg1, AlreadyActivatedException jarg1_);
  public final static native void delete_AlreadyActivatedException(long jarg1);
  public final static native long new_InvalidProductKeyException(String jarg1);
  public final static native long InvalidProductKeyException_Clone(long jarg1, InvalidProductKeyException jarg1_);
  public final static native void delete_InvalidProductKeyException(long jarg1);
  public final static native long new_OfflineActivationException(String jarg1);
  public final static native long OfflineActivationException_Clone(long jarg1, OfflineActivationException jarg1_);
  public final static native void delete_OfflineActivationException(long jarg1);
  public final static native long new_InvalidLicenseModelException(String jarg1);
  public final static native long InvalidLicenseModelException_Clone(long jarg1, InvalidLicenseModelException jarg1_);
  public final static native void delete_InvalidLicenseModelException(long jarg1);
  public final static native long new_MaxRehostsExceededException(String jarg1);
  public final static native long MaxRehostsExceededException_Clone(long jarg1, MaxRehostsExceededException jarg1_);
  public final static native void delete_MaxRehostsExceededException(long jarg1);
  public final static native long new_MaxExtraActivationsException(String jarg1);
  public final static native long MaxExtraActivationsException_Clone(long jarg1, MaxExtraActivationsException jarg1_);
  public final static native void delete_MaxExtraActivationsException(long jarg1);
  /**
   * NoLicenseException has a second constructor that takes no arguments, unlike the message-only
   * types above it. A caller can create one with no text at all, using __SWIG_0.
   */
  public final static native long new_NoLicenseException__SWIG_0();
  public final static native long new_NoLicenseException__SWIG_1(String jarg1);
  public final static native long NoLicenseException_Clone(long jarg1, NoLicenseException jarg1_);
  public final static native void delete_NoLicenseException(long jarg1);
  /**
   * The first ExpiredException constructor takes a message and two DateTime values, each as an
   * address plus its companion. The second copies from an existing ExpiredException. GetExpiration
   * and GetRequiredDate return bare long values, and nothing in these declarations turns them into
   * Java date objects.
   */
  public final static native long new_ExpiredException__SWIG_0(String jarg1, long jarg2, DateTime jarg2_, long jarg3, DateTime jarg3_);
  public final static native long new_ExpiredException__SWIG_1(long jarg1, ExpiredException jarg1_);
  public final static native long ExpiredException_GetExpiration(long jarg1, ExpiredException jarg1_);
  public final static native long ExpiredException_GetRequiredDate(long jarg1, ExpiredException jarg1_);
  public final static native long ExpiredException_Clone(long jarg1, ExpiredException jarg1_);
  public final static native void delete_ExpiredException(long jarg1);
  /**
   * ResyncException passes a java.util.List in both directions: the constructor takes one and
   * GetIDs returns one, which is why this class imports List. The List is raw, so the compiler
   * does not check element types. A caller has to cast each element, and a wrong type shows up
   * only at run time as ClassCastException.
   */
  public final static native long new_ResyncException__SWIG_0(String jarg1, List jarg2);
  public final static native long new_ResyncException__SWIG_1(long jarg1, ResyncException jarg1_);
  public final static native List ResyncException_GetIDs(long jarg1, ResyncException jarg1_);
  public final static native long ResyncException_Clone(long jarg1, ResyncException jarg1_);
  public final static native void delete_ResyncException(long jarg1);
  /**
   * TrialExpiredException, SubscriptionExpiredException and MaintenanceExpiredException share one
   * constructor shape: two DateTime values, one, or none. Each shorter form takes a prefix of the
   * longer form's arguments. A caller with only the first date uses __SWIG_1, and a caller with
   * neither uses __SWIG_2.
   */
  public final static native long new_TrialExpiredException__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_);
  public final static native long new_TrialExpiredException__SWIG_1(long jarg1, DateTime jarg1_);
  public final static native long new_TrialExpiredException__SWIG_2();
  public final static native long TrialExpiredException_Clone(long jarg1, TrialExpiredException jarg1_);
  public final static native void delete_TrialExpiredException(long jarg1);
  public final static native long new_SubscriptionExpiredException__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_);
  public final static native long new_SubscriptionExpiredException__SWIG_1(long jarg1, DateTime jarg1_);
  public final static native long new_SubscriptionExpiredException__SWIG_2();
  public final static native long SubscriptionExpiredException_Clone(long jarg1, SubscriptionExpiredException jarg1_);
  public final static native void delete_SubscriptionExpiredException(long jarg1);
  public final static native long new_MaintenanceExpiredException__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_);
  public final static native long new_MaintenanceExpiredException__SWIG_1(long jarg1, DateTime jarg1_);
  public final static native long new_MaintenanceExpiredException__SWIG_2();
  public final static native long MaintenanceExpiredException_Clone(long jarg1, MaintenanceExpiredException jarg1_);
  public final static native void delete_MaintenanceExpiredException(long jarg1);
  public final static native long new_LocalFilterException(String jarg1);
  public final static native long LocalFilterException_Clone(long jarg1, LocalFilterException jarg1_);
  public final static native void delete_LocalFilterException(long jarg1);
  public final static native long new_StringException(String jarg1);
  public final static native long StringException_Clone(long jarg1, StringException jarg1_);
  public final static native void delete_StringException(long jarg1);
  public final static native long new_UnicodeConversionException(String jarg1);
  public final static native long UnicodeConversionException_Clone(long jarg1, UnicodeConversionException jarg1_);
  public final static native void delete_UnicodeConversionException(long jarg1);
  public final static native long new_ValidProductKeyWrongServerException(String jarg1);
  public final static native long ValidProductKeyWrongServerException_Clone(long jarg1, ValidProductKeyWrongServerException jarg1_);
  public final static native void delete_ValidProductKeyWrongServerException(long jarg1);
  public final static native long new_UnsupportedOperationException(String jarg1);
  public final static native long UnsupportedOperationException_Clone(long jarg1, UnsupportedOperationException jarg1_);
  public final static native void delete_UnsupportedOperationException(long jarg1);
  /**
   * These twelve getters read month constants from the native side on each call instead of holding
   * them as Java constants. The Java compiler therefore cannot inline them, and a native rebuild
   * that changes their values takes effect without recompiling the callers. They are ints, the
   * same Java type as the argument of the fiscalYearStart setter and of the DateOptions
   * constructors.
   */
  public final static native int FYS_JANUARY_get();
  public final static native int FYS_FEBRUARY_get();
  public final static native int FYS_MARCH_get();
  public final static native int FYS_APRIL_get();
  public final static native int FYS_MAY_get();
  public final static native int FYS_JUNE_get();
  public final static native int FYS_JULY_get();
  public final static native int FYS_AUGUST_get();
  public final static native int FYS_SEPTEMBER_get();
  public final static native int FYS_OCTOBER_get();
  public final static native int FYS_NOVEMBER_get();
  public final static native int FYS_DECEMBER_get();
  /**
   * DateOptions has a constructor with no arguments, one with one int and one with two ints. Its
   * startOfWeek and fiscalYearStart members are read and written directly through get/set pairs.
   * FirstWeek, LastWeek, GetFiscalWeek, FiscalWeekStart, GetDaysSinceStartOfWeek,
   * FindStartOfPeriod and DatePeriodDifference each take a DateOptions address and companion, so
   * one options object can be reused across all of those calls.
   */
  public final static native long new_DateOptions__SWIG_0();
  public final static native long new_DateOptions__SWIG_1(int jarg1);
  public final static native long new_DateOptions__SWIG_3(int jarg1, int jarg2);
  public final static native void DateOptions_startOfWeek_set(long jarg1, DateOptions jarg1_, int jarg2);
  public final static native int DateOptions_startOfWeek_get(long jarg1, DateOptions jarg1_);
  public final static native void DateOptions_fiscalYearStart_set(long jarg1, DateOptions jarg1_, int jarg2);
  public final static native int DateOptions_fiscalYearStart_get(long jarg1, DateOptions jarg1_);
  public final static native void delete_DateOptions(long jarg1);
  /**
   * These getters expose static members of DateTime: accuracy as a double, and scaling and the
   * epoch members as longs. Each is read fresh from native code on every call. The s_ epoch
   * getters and the OLEEpoch and BaseDateEpoch getters are separate symbols, so a caller should
   * call the one it means rather than assume they return the same value.
   */
  public final static native double DateTime_s_accuracy_get();
  public final static native long DateTime_s_scaling_get();
  public final static native long DateTime_s_OLEEpoch_get();
  public final static native long DateTime_s_baseDateEpoch_get();
  public final static native long DateTime_OLEEpoch_get();
  public final static native long DateTime_BaseDateEpoch_get();
  public final static native long DateTime_UnixEpoch_get();
  public final static native long DateTime_minGregorianDate_get();
  public final static native long DateTime_maxGregorianDate_get();
  /**
   * GetLocalTime and GetUniversalTime take no arguments and return a long. Two calls are two
   * separate reads, so code that needs a local and a universal value for the same instant should
   * take one and convert it, using LocalFromUTC or UTCFromLocal further down, rather than call
   * both.
   */
  public final static native long DateTime_GetLocalTime();
  public final static native long DateTime_GetUniversalTime();
  /**
   * These static helpers need no DateTime address. LastDay takes two ints and returns an int.
   * FirstWeek and LastWeek take three ints plus a DateOptions, so the same ints can give different
   * results under different options objects.
   */
  public final static native int DateTime_LastDay(int jarg1, int jarg2);
  public final static native int DateTime_FirstWeek(int jarg1, int jarg2, int jarg3, long jarg4, DateOptions jarg4_);
  public final static native int DateTime_LastWeek(int jarg1, int jarg2, int jarg3, long jarg4, DateOptions jarg4_);
  /**
   * The static ParseDateTime forms take two Strings and a DateTime address. __SWIG_0 passes the
   * address bare, and the later forms add the companion and then one or two further bare longs.
   * Each returns a boolean, so the outcome comes back as a value the caller must test.
   */
  public final static native boolean DateTime_ParseDateTime__SWIG_0(String jarg1, String jarg2, long jarg3);
  public final static native boolean DateTime_ParseDateTime__SWIG_1(String jarg1, String jarg2, long jarg3, DateTime jarg3_);
  public final static native boolean DateTime_ParseDateTime__SWIG_2(String jarg1, String jarg2, long jarg3, DateTime jarg3_, long jarg4);
  public final static native boolean DateTime_ParseDateTime__SWIG_3(String jarg1, String jarg2, long jarg3, DateTime jarg3_, long jarg4, long jarg5);
  /**
   * FromUnixTime __SWIG_0 takes a long and a boolean, and __SWIG_1 takes the long alone. __SWIG_2
   * and __SWIG_3 take two longs, with and without the trailing boolean. Each shorter form drops
   * only the last argument of its partner, so the omitted boolean is supplied on the native side.
   */
  public final static native long DateTime_FromUnixTime__SWIG_0(long jarg1, boolean jarg2);
  public final static native long DateTime_FromUnixTime__SWIG_1(long jarg1);
  public final static native long DateTime_FromUnixTime__SWIG_2(long jarg1, long jarg2, boolean jarg3);
  public final static native long DateTime_FromUnixTime__SWIG_3(long jarg1, long jarg2);
  /**
   * FromOleDate takes a double, while FromQDateTime and FromValue take bare longs with no
   * companion. Java cannot check that those longs point at the kind of value the native code
   * expects.
   */
  public final static native long DateTime_FromOleDate(double jarg1);
  public final static native long DateTime_FromQDateTime(long jarg1);
  public final static native long DateTime_FromValue(long jarg1);
  /**
   * OleDateToFixedPrecision turns a double into a long, and the two OleDateFromFixedPrecision
   * forms turn a long back into a double, one of them taking an extra boolean. IsFractionTruncated
   * takes a double, so a caller can test a value before or after such a conversion.
   */
  public final static native long DateTime_OleDateToFixedPrecision(double jarg1);
  public final static native double DateTime_OleDateFromFixedPrecision__SWIG_0(long jarg1, boolean jarg2);
  public final static native double DateTime_OleDateFromFixedPrecision__SWIG_1(long jarg1);
  public final static native long DateTime_TotalMillisecondsFromMinDateTimeUTC();
  public final static native boolean DateTime_IsFractionTruncated(double jarg1);
  /**
   * DateTime constructors __SWIG_1 to __SWIG_5 take seven down to three arguments. Each form drops
   * the last argument of the one before it, and only __SWIG_1 ends in a double after six ints. For
   * example, __SWIG_5 takes the first three ints of __SWIG_1, and the native side fills in the
   * rest.
   */
  public final static native long new_DateTime__SWIG_0();
  public final static native long new_DateTime__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, double jarg7);
  public final static native long new_DateTime__SWIG_2(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native long new_DateTime__SWIG_3(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native long new_DateTime__SWIG_4(int jarg1, int jarg2, int jarg3, int jarg4);
  public final static native long new_DateTime__SWIG_5(int jarg1, int jarg2, int jarg3);
  /**
   * Constructors __SWIG_6 to __SWIG_10 build a DateTime from a String instead of numbers. __SWIG_6
   * and __SWIG_7 take two Strings, the second adding a bare long. __SWIG_8 takes one String, and
   * __SWIG_9 and __SWIG_10 add an int and then a bare long.
   */
  public final static native long new_DateTime__SWIG_6(String jarg1, String jarg2);
  public final static native long new_DateTime__SWIG_7(String jarg1, String jarg2, long jarg3);
  public final static native long new_DateTime__SWIG_8(String jarg1);
  public final static native long new_DateTime__SWIG_9(String jarg1, int jarg2);
  public final static native long new_DateTime__SWIG_10(String jarg1, int jarg2, long jarg3);
  /**
   * swap takes two DateTime addresses, each with its companion, so both Java objects stay
   * reachable for the duration of the exchange.
   */
  public final static native void DateTime_swap(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_);
  /**
   * The instance ParseDateTime forms parse into an existing DateTime, given first, instead of a
   * target address passed as a later argument. Like the static forms above, they report the
   * outcome as a boolean.
   */
  public final static native boolean DateTime_ParseDateTime__SWIG_4(long jarg1, DateTime jarg1_, String jarg2, String jarg3);
  public final static native boolean DateTime_ParseDateTime__SWIG_5(long jarg1, DateTime jarg1_, String jarg2, String jarg3, long jarg4);
  /**
   * Validate returns nothing, while IsValid returns a boolean. A caller that wants to branch on
   * validity uses IsValid. Any outcome of Validate can only show up as a change on the native side
   * or a Java exception raised at the call.
   */
  public final static native void DateTime_Validate(long jarg1, DateTime jarg1_);
  public final static native boolean DateTime_IsValid(long jarg1, DateTime jarg1_);
  /**
   * The SetDateTime overloads take one int and a double down to a single int, each dropping the
   * last argument of the one before. Each returns a boolean. SetTime below, by contrast, returns
   * nothing, so only the SetDateTime forms report an outcome to the caller.
   */
  public final static native boolean DateTime_SetDateTime__SWIG_0(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, double jarg8);
  public final static native boolean DateTime_SetDateTime__SWIG_1(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
  public final static native boolean DateTime_SetDateTime__SWIG_2(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native boolean DateTime_SetDateTime__SWIG_3(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native boolean DateTime_SetDateTime__SWIG_4(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native boolean DateTime_SetDateTime__SWIG_5(long jarg1, DateTime jarg1_, int jarg2, int jarg3);
  public final static native boolean DateTime_SetDateTime__SWIG_6(long jarg1, DateTime jarg1_, int jarg2);
  public final static native void DateTime_SetTime__SWIG_0(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4, double jarg5);
  public final static native void DateTime_SetTime__SWIG_1(long jarg1, DateTime jarg1_, int jarg2, int jarg3, int jarg4);
  /**
   * SetUnixTime mirrors FromUnixTime above: one or two longs, with or without a trailing boolean.
   * It sets an existing object instead of returning a new address, and it returns a boolean.
   */
  public final static native boolean DateTime_SetUnixTime__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, boolean jarg3);
  public final static native boolean DateTime_SetUnixTime__SWIG_1(long jarg1, DateTime jarg1_, long jarg2);
  public final static native boolean DateTime_SetUnixTime__SWIG_2(long jarg1, DateTime jarg1_, long jarg2, long jarg3, boolean jarg4);
  public final static native boolean DateTime_SetUnixTime__SWIG_3(long jarg1, DateTime jarg1_, long jarg2, long jarg3);
  /**
   * These getters return ints, except GetFraction, which returns a double. Each is a separate
   * native call, so reading several parts of the same DateTime takes several boundary crossings.
   */
  public final static native int DateTime_GetYear(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetQuarter(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetMonth(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetDay(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetHour(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetMinute(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetSecond(long jarg1, DateTime jarg1_);
  public final static native double DateTime_GetFraction(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetDayOfYear(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetDayOfWeek(long jarg1, DateTime jarg1_);
  /**
   * GetWeek __SWIG_0 takes only the DateTime, and __SWIG_1 adds an int. Calls that give different
   * ints may return different week numbers for the same date.
   */
  public final static native int DateTime_GetWeek__SWIG_0(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetWeek__SWIG_1(long jarg1, DateTime jarg1_, int jarg2);
  public final static native int DateTime_GetDaysSinceOLEEpoch(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetDaysSinceBaseDateEpoch(long jarg1, DateTime jarg1_);
  public final static native boolean DateTime_HasDate(long jarg1, DateTime jarg1_);
  public final static native boolean DateTime_HasTime(long jarg1, DateTime jarg1_);
  public final static native long DateTime_GetDate(long jarg1, DateTime jarg1_);
  public final static native double DateTime_ToOleDate(long jarg1, DateTime jarg1_);
  /**
   * GetAsUnixTime takes a bare long as its second argument, with no companion, and returns a
   * boolean. The caller must supply that address, and no Java object is kept reachable for it
   * during the call.
   */
  public final static native boolean DateTime_GetAsUnixTime(long jarg1, DateTime jarg1_, long jarg2);
  /**
   * GetRepresentation returns a long, as does GetDate. Because these share their Java type with
   * the addresses used throughout this class, a reader has to go by the method name, not the type,
   * to tell what kind of value comes back.
   */
  public final static native long DateTime_GetRepresentation(long jarg1, DateTime jarg1_);
  public final static native int DateTime_GetMilliseconds(long jarg1, DateTime jarg1_);
  /**
   * The DateTime Format overloads return a Java String. The format is given as a String in
   * __SWIG_0 and __SWIG_1, as an int in __SWIG_2 and __SWIG_3, and left to the native side in
   * __SWIG_4. The odd-numbered forms add a bare long. COleDateTime and COleDateTimeSpan Format,
   * further down, return a long instead.
   */
  public final static native String DateTime_Format__SWIG_0(long jarg1, DateTime jarg1_, String jarg2);
  public final static native String DateTime_Format__SWIG_1(long jarg1, DateTime jarg1_, String jarg2, long jarg3);
  public final static native String DateTime_Format__SWIG_2(long jarg1, DateTime jarg1_, int jarg2);
  public final static native String DateTime_Format__SWIG_3(long jarg1, DateTime jarg1_, int jarg2, long jarg3);
  public final static native String DateTime_Format__SWIG_4(long jarg1, DateTime jarg1_);
  /**
   * LocalFromUTC and UTCFromLocal each take one DateTime and return a long, not a converted Java
   * value. The original object is passed in unchanged from the Java side's point of view, and the
   * result is a separate long.
   */
  public final static native long DateTime_LocalFromUTC(long jarg1, DateTime jarg1_);
  public final static native long DateTime_UTCFromLocal(long jarg1, DateTime jarg1_);
  /**
   * GetFiscalYear and GetFiscalQuarter take an int beside the DateTime, while GetFiscalWeek takes
   * a DateOptions instead. FiscalWeekStart and FiscalYearStart are static and return longs, so
   * they need no DateTime instance.
   */
  public final static native int DateTime_GetFiscalYear(long jarg1, DateTime jarg1_, int jarg2);
  public final static native int DateTime_GetFiscalQuarter(long jarg1, DateTime jarg1_, int jarg2);
  public final static native int DateTime_GetFiscalWeek(long jarg1, DateTime jarg1_, long jarg2, DateOptions jarg2_);
  public final static native long DateTime_FiscalWeekStart(int jarg1, int jarg2, long jarg3, DateOptions jarg3_);
  public final static native long DateTime_FiscalYearStart(int jarg1, int jarg2);
  /**
   * FromFiscalYear __SWIG_0 to __SWIG_5 take seven ints and a double down to three ints. Each form
   * drops the last argument of the one before, the same way as the plain constructors above.
   */
  public final static native long DateTime_FromFiscalYear__SWIG_0(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, double jarg8);
  public final static native long DateTime_FromFiscalYear__SWIG_1(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
  public final static native long DateTime_FromFiscalYear__SWIG_2(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native long DateTime_FromFiscalYear__SWIG_3(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native long DateTime_FromFiscalYear__SWIG_4(int jarg1, int jarg2, int jarg3, int jarg4);
  public final static native long DateTime_FromFiscalYear__SWIG_5(int jarg1, int jarg2, int jarg3);
  /**
   * FiscalQuarterStart takes three ints and returns a long. GetDaysSinceStartOfWeek has an
   * instance form that takes a DateTime and a static form that takes an int instead. Both take a
   * DateOptions.
   */
  public final static native long DateTime_FiscalQuarterStart(int jarg1, int jarg2, int jarg3);
  public final static native int DateTime_GetDaysSinceStartOfWeek__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, DateOptions jarg2_);
  public final static native int DateTime_GetDaysSinceStartOfWeek__SWIG_1(int jarg1, long jarg2, DateOptions jarg2_);
  /**
   * ParseDateTimeTryAllFormats takes only the text to parse, plus a bare long in __SWIG_1. Unlike
   * ParseDateTime, it takes no format String, and it returns a boolean.
   */
  public final static native boolean DateTime_ParseDateTimeTryAllFormats__SWIG_0(long jarg1, DateTime jarg1_, String jarg2);
  public final static native boolean DateTime_ParseDateTimeTryAllFormats__SWIG_1(long jarg1, DateTime jarg1_, String jarg2, long jarg3);
  public final static native void delete_DateTime(long jarg1);
  /**
   * These getters read the period constants as ints on each call. They share a Java type with the
   * int period argument of AdjustByDatePeriod and FindStartOfPeriod, so the compiler cannot reject
   * an unrelated int passed there.
   */
  public final static native int PeriodYear_get();
  public final static native int PeriodQuarter_get();
  public final static native int PeriodMonth_get();
  public final static native int PeriodWeek_get();
  public final static native int PeriodDay_get();
  public final static native int PeriodHour_get();
  public final static native int PeriodMinute_get();
  public final static native int PeriodSecond_get();
  /**
   * AdjustByDatePeriod takes a DateTime, an int and a bare long, and it returns a long. The
   * DateTime it was given is passed by address, and the result is a separate long.
   */
  public final static native long AdjustByDatePeriod(long jarg1, DateTime jarg1_, int jarg2, long jarg3);
  /**
   * GetFirstMonthInQuarter and GetLastMonthInQuarter each take two ints and return an int.
   * ConvertToCalendarYear and ConvertToFiscalYear take three ints. None of these needs a DateTime.
   */
  public final static native int GetFirstMonthInQuarter(int jarg1, int jarg2);
  public final static native int GetLastMonthInQuarter(int jarg1, int jarg2);
  public final static native int ConvertToCalendarYear(int jarg1, int jarg2, int jarg3);
  public final static native int ConvertToFiscalYear(int jarg1, int jarg2, int jarg3);
  /**
   * FindStartOfPeriod takes one DateTime, an int and a DateOptions. DatePeriodDifference takes two
   * DateTime values, an int and a DateOptions. Both return a long.
   */
  public final static native long FindStartOfPeriod(long jarg1, DateTime jarg1_, int jarg2, long jarg3, DateOptions jarg3_);
  public final static native long DatePeriodDifference(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_, int jarg3, long jarg4, DateOptions jarg4_);
  /**
   * DateTimeVisibleResults carries two booleans. The no-argument constructor leaves them to the
   * native side, and the second constructor sets both at once. The SetShouldShow methods change
   * one at a time, and the ShouldShow methods read them back.
   */
  public final static native long new_DateTimeVisibleResults__SWIG_0();
  public final static native long new_DateTimeVisibleResults__SWIG_1(boolean jarg1, boolean jarg2);
  public final static native void DateTimeVisibleResults_SetShouldShowDate(long jarg1, DateTimeVisibleResults jarg1_, boolean jarg2);
  public final static native void DateTimeVisibleResults_SetShouldShowTime(long jarg1, DateTimeVisibleResults jarg1_, boolean jarg2);
  public final static native boolean DateTimeVisibleResults_ShouldShowDate(long jarg1, DateTimeVisibleResults jarg1_);
  public final static native boolean DateTimeVisibleResults_ShouldShowTime(long jarg1, DateTimeVisibleResults jarg1_);
  public final static native void delete_DateTimeVisibleResults(long jarg1);
  /**
   * GetDateTimeVisibility __SWIG_0 takes two DateTime values, each with its companion. __SWIG_1
   * takes two bare longs, so Java cannot check what those addresses point to.
   */
  public final static native long GetDateTimeVisibility__SWIG_0(long jarg1, DateTime jarg1_, long jarg2, DateTime jarg2_);
  public final static native long GetDateTimeVisibility__SWIG_1(long jarg1, long jarg2);
  /**
   * These static DateTimeSpan helpers convert between a double span and a long, mirroring the
   * DateTime fixed-precision helpers above. The reverse direction has a second form with an extra
   * boolean.
   */
  public final static native long DateTimeSpan_OleSpanToFixedPrecision(double jarg1);
  public final static native double DateTimeSpan_OleSpanFromFixedPrecision__SWIG_0(long jarg1, boolean jarg2);
  public final static native double DateTimeSpan_OleSpanFromFixedPrecision__SWIG_1(long jarg1);
  /**
   * DateTimeSpan constructors take a long, nothing, a double, four longs and a double, or four
   * longs. __SWIG_4 is __SWIG_3 without the trailing double.
   */
  public final static native long new_DateTimeSpan__SWIG_0(long jarg1);
  public final static native long new_DateTimeSpan__SWIG_1();
  public final static native long new_DateTimeSpan__SWIG_2(double jarg1);
  public final static native long new_DateTimeSpan__SWIG_3(long jarg1, long jarg2, long jarg3, long jarg4, double jarg5);
  public final static native long new_DateTimeSpan__SWIG_4(long jarg1, long jarg2, long jarg3, long jarg4);
  public final static native void DateTimeSpan_SetDateTimeSpan__SWIG_0(long jarg1, DateTimeSpan jarg1_, long jarg2, long jarg3, long jarg4, long jarg5, double jarg6);
  public final static native void DateTimeSpan_SetDateTimeSpan__SWIG_1(long jarg1, DateTimeSpan jarg1_, long jarg2, long jarg3, long jarg4, long jarg5);
  /**
   * The GetTotal getters return longs, while GetDays, GetHours, GetMinutes and GetSeconds return
   * ints. A span whose total does not fit in an int can still be read through the GetTotal forms.
   */
  public final static native long DateTimeSpan_GetTotalDays(long jarg1, DateTimeSpan jarg1_);
  public final static native long DateTimeSpan_GetTotalHours(long jarg1, DateTimeSpan jarg1_);
  public final static native long DateTimeSpan_GetTotalMinutes(long jarg1, DateTimeSpan jarg1_);
  public final static native long DateTimeSpan_GetTotalSeconds(long jarg1, DateTimeSpan jarg1_);
  public final static native long DateTimeSpan_GetTotalMilliseconds(long jarg1, DateTimeSpan jarg1_);
  public final static native int DateTimeSpan_GetDays(long jarg1, DateTimeSpan jarg1_);
  public final static native int DateTimeSpan_GetHours(long jarg1, DateTimeSpan jarg1_);
  public final static native int DateTimeSpan_GetMinutes(long jarg1, DateTimeSpan jarg1_);
  public final static native int DateTimeSpan_GetSeconds(long jarg1, DateTimeSpan jarg1_);
  public final static native double DateTimeSpan_GetFraction(long jarg1, DateTimeSpan jarg1_);
  /**
   * Compare takes two spans and returns an int. swap takes two spans and returns nothing. Both
   * pass each span with its companion.
   */
  public final static native void DateTimeSpan_swap(long jarg1, DateTimeSpan jarg1_, long jarg2, DateTimeSpan jarg2_);
  public final static native int DateTimeSpan_Compare(long jarg1, DateTimeSpan jarg1_, long jarg2, DateTimeSpan jarg2_);
  public final static native double DateTimeSpan_ToOleSpan(long jarg1, DateTimeSpan jarg1_);
  public final static native long DateTimeSpan_GetRepresentation(long jarg1, DateTimeSpan jarg1_);
  public final static native void delete_DateTimeSpan(long jarg1);
  /**
   * __deref__ returns the address of the object this pointer refers to, as a long separate from
   * the pointer's own address in jarg1. The other LicenseInfoPtr_ methods take the pointer's
   * address, not the dereferenced one. The Info_ methods further down declare the same operations
   * on Info itself.
   */
  public final static native long LicenseInfoPtr___deref__(long jarg1, LicenseInfoPtr jarg1_);
  public final static native long new_LicenseInfoPtr__SWIG_0();
  public final static native long new_LicenseInfoPtr__SWIG_1(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void delete_LicenseInfoPtr(long jarg1);
  /**
   * Lookup is called on a LicenseInfoPtr instance, yet it takes a Criteria. __SWIG_0 adds a bare
   * long, __SWIG_1 takes the Criteria alone, and __SWIG_2 adds a String and a CommonHandleFactory.
   * Info_Lookup, further down, takes the same arguments without any instance.
   */
  public final static native long LicenseInfoPtr_Lookup__SWIG_0(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3);
  public final static native long LicenseInfoPtr_Lookup__SWIG_1(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_);
  public final static native long LicenseInfoPtr_Lookup__SWIG_2(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_, String jarg3, long jarg4, CommonHandleFactory jarg4_);
  public final static native long LicenseInfoPtr_LookupFeatureFIDs(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3, CommonHandleFactory jarg3_);
  public final static native long LicenseInfoPtr_LookupTrial(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3, CommonHandleFactory jarg3_);
  public final static native long LicenseInfoPtr_LookupAll(long jarg1, LicenseInfoPtr jarg1_, long jarg2, Criteria jarg2_);
  /**
   * These accessors return Strings, booleans, ints or longs directly. Dates such as GetExpiration,
   * GetMaintenanceExpiration and GetIssueDate come back as longs, and the same expiration data
   * also comes back as text from the String forms.
   */
  public final static native String LicenseInfoPtr_GetFeature(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_IsValid(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_MarkInvalid(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_IsPermanent(long jarg1, LicenseInfoPtr jarg1_);
  public final static native long LicenseInfoPtr_GetExpiration(long jarg1, LicenseInfoPtr jarg1_);
  public final static native long LicenseInfoPtr_GetMaintenanceExpiration(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetMaintenanceExpirationString(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetExpirationString(long jarg1, LicenseInfoPtr jarg1_);
  public final static native long LicenseInfoPtr_GetIssueDate(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_IsActivated(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetNotice(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetSignature(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetSerial(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetFulfillmentID(long jarg1, LicenseInfoPtr jarg1_);
  /**
   * SetFulfillmentID is one of the few setters on this type. A value written here is expected to
   * come back from GetFulfillmentID on the same object.
   */
  public final static native void LicenseInfoPtr_SetFulfillmentID(long jarg1, LicenseInfoPtr jarg1_, String jarg2);
  public final static native int LicenseInfoPtr_GetDaysRemaining(long jarg1, LicenseInfoPtr jarg1_);
  public final static native int LicenseInfoPtr_GetWarnDays(long jarg1, LicenseInfoPtr jarg1_);
  /**
   * ShouldWarn takes an int, while GetWarnDays takes nothing and returns an int. A caller can pass
   * GetWarnDays' result or any other int.
   */
  public final static native boolean LicenseInfoPtr_ShouldWarn(long jarg1, LicenseInfoPtr jarg1_, int jarg2);
  public final static native int LicenseInfoPtr_GetMaintenanceDaysRemaining(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_IsTrial(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_IsOffline(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_RequiresRegistration(long jarg1, LicenseInfoPtr jarg1_);
  /**
   * IsPreferredTo compares this license with a second LicenseInfoPtr, given with its companion,
   * and a String, and it returns a boolean. Both Java objects stay reachable during the call.
   */
  public final static native boolean LicenseInfoPtr_IsPreferredTo(long jarg1, LicenseInfoPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_, String jarg3);
  public final static native boolean LicenseInfoPtr_HasAttribute(long jarg1, LicenseInfoPtr jarg1_, String jarg2);
  public final static native String LicenseInfoPtr_GetAttribute(long jarg1, LicenseInfoPtr jarg1_, String jarg2);
  /**
   * HasCapability and GetCapability take two Strings, while HasAttribute and GetAttribute take
   * one. A caller can test with the Has form before reading with the Get form.
   */
  public final static native boolean LicenseInfoPtr_HasCapability(long jarg1, LicenseInfoPtr jarg1_, String jarg2, String jarg3);
  public final static native String LicenseInfoPtr_GetCapability(long jarg1, LicenseInfoPtr jarg1_, String jarg2, String jarg3);
  /**
   * The viewer, interactor and core counts each have an int getter and setter. Values are passed
   * as Java ints with no range check on this side, so negative counts also reach native code.
   */
  public final static native int LicenseInfoPtr_GetLicensedViewers(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetLicensedViewers(long jarg1, LicenseInfoPtr jarg1_, int jarg2);
  public final static native int LicenseInfoPtr_GetLicensedInteractors(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetLicensedInteractors(long jarg1, LicenseInfoPtr jarg1_, int jarg2);
  public final static native int LicenseInfoPtr_GetLicensedCores(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetLicensedCores(long jarg1, LicenseInfoPtr jarg1_, int jarg2);
  public final static native boolean LicenseInfoPtr_HasGuestUser(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetGuestUser(long jarg1, LicenseInfoPtr jarg1_, boolean jarg2);
  public final static native boolean LicenseInfoPtr_HasGuestBranding(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetGuestBranding(long jarg1, LicenseInfoPtr jarg1_, boolean jarg2);
  public final static native boolean LicenseInfoPtr_HasSingleMachine(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetSingleMachine(long jarg1, LicenseInfoPtr jarg1_, boolean jarg2);
  /**
   * HasValidBinding and HasBindingAttribute are separate queries, and SetBindingValid sets a
   * boolean. A caller that needs both facts has to make both calls.
   */
  public final static native boolean LicenseInfoPtr_HasValidBinding(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_HasBindingAttribute(long jarg1, LicenseInfoPtr jarg1_);
  public final static native void LicenseInfoPtr_SetBindingValid(long jarg1, LicenseInfoPtr jarg1_, boolean jarg2);
  public final static native boolean LicenseInfoPtr_GetNoPeriodicCheck(long jarg1, LicenseInfoPtr jarg1_);
  public final static native boolean LicenseInfoPtr_GetNoInitialSQL(long jarg1, LicenseInfoPtr jarg1_);
  public final static native String LicenseInfoPtr_GetRegForm(long jarg1, LicenseInfoPtr jarg1_);
  /**
   * LicenseVerifierPtr gets the same __deref__, constructor and delete_ trio as the other pointer
   * types. Its operations match those of IVerifier, Verifier, DelegatedVerifier and
   * CachingVerifier further down, so each of those families can be driven through this pointer's
   * entry points.
   */
  public final static native long LicenseVerifierPtr___deref__(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native long new_LicenseVerifierPtr();
  public final static native void delete_LicenseVerifierPtr(long jarg1);
  /**
   * SetupLicensing takes a LicenseInfoPtr beside the verifier and returns nothing. GetLicenseState
   * returns a long, while the license state constants and LicenseStateInfo's m_state field further
   * down are ints.
   */
  public final static native void LicenseVerifierPtr_SetupLicensing(long jarg1, LicenseVerifierPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long LicenseVerifierPtr_GetLicenseState(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_NeedLicense(long jarg1, LicenseVerifierPtr jarg1_);
  /**
   * The Activate forms that take a String pass it straight through. ActivateTrial, ActivateReader,
   * ActivatePublic and ActivateOEM take nothing but the verifier. Each returns void, so any
   * failure can only arrive as a Java exception raised from native code.
   */
  public final static native void LicenseVerifierPtr_Activate(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseVerifierPtr_ActivateRemoveTrial(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseVerifierPtr_ActivateTrial(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_ActivateReader(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_ActivatePublic(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_ActivateOEM(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_ActivateServerASR(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  /**
   * ProcessOfflineActivationResponse returns a boolean, while ProcessOfflineReturnResponse returns
   * nothing, so only the activation path reports an outcome as a value. The same split appears on
   * the other verifier families and on VerifierStrategy.
   */
  public final static native boolean LicenseVerifierPtr_ProcessOfflineActivationResponse(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseVerifierPtr_ProcessOfflineReturnResponse(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  /**
   * LookupMultipleEntitlements takes a CriteriaList and returns a long, so a result comes back as
   * an address rather than a Java collection.
   */
  public final static native long LicenseVerifierPtr_LookupMultipleEntitlements(long jarg1, LicenseVerifierPtr jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void LicenseVerifierPtr_Return(long jarg1, LicenseVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseVerifierPtr_ResyncAll(long jarg1, LicenseVerifierPtr jarg1_);
  /**
   * Register takes a LicenseInfoPtr and a RegistrationFields, each with its companion.
   * GetLastRegistrationInfo returns a long. PostRegistrationIfNeeded takes only the verifier here,
   * unlike the free and strategy forms further down, which take Criteria and Info.
   */
  public final static native void LicenseVerifierPtr_Register(long jarg1, LicenseVerifierPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long LicenseVerifierPtr_GetLastRegistrationInfo(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_PostRegistrationIfNeeded(long jarg1, LicenseVerifierPtr jarg1_);
  /**
   * DetectMachineCoreCount returns a long, while the licensed core count above is an int. A
   * detected count above 2147483647 would not fit when compared against it without widening.
   */
  public final static native long LicenseVerifierPtr_DetectMachineCoreCount(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_DetectMachineCoreCountConsistency(long jarg1, LicenseVerifierPtr jarg1_);
  /**
   * LogLicenseInfoImpl takes a LicenseStateInfo and a boolean, while LogLicenseInfo takes only the
   * verifier. GetFactory returns a long.
   */
  public final static native void LicenseVerifierPtr_LogLicenseInfoImpl(long jarg1, LicenseVerifierPtr jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native long LicenseVerifierPtr_GetFactory(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_IsTrial(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_IsAsr(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_IsOEMLicense(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native boolean LicenseVerifierPtr_NeedsRegistration(long jarg1, LicenseVerifierPtr jarg1_);
  public final static native void LicenseVerifierPtr_LogLicenseInfo(long jarg1, LicenseVerifierPtr jarg1_);
  /**
   * LicenseCachingVerifierPtr repeats the LicenseVerifierPtr operations and adds UpdateState,
   * create and createFromStrategy.
   */
  public final static native long LicenseCachingVerifierPtr___deref__(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native long new_LicenseCachingVerifierPtr();
  public final static native void delete_LicenseCachingVerifierPtr(long jarg1);
  public final static native void LicenseCachingVerifierPtr_SetupLicensing(long jarg1, LicenseCachingVerifierPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long LicenseCachingVerifierPtr_GetLicenseState(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native boolean LicenseCachingVerifierPtr_NeedLicense(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_Activate(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseCachingVerifierPtr_ActivateRemoveTrial(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseCachingVerifierPtr_ActivateTrial(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_ActivateReader(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_ActivatePublic(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_ActivateOEM(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_ActivateServerASR(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native boolean LicenseCachingVerifierPtr_ProcessOfflineActivationResponse(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseCachingVerifierPtr_ProcessOfflineReturnResponse(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native long LicenseCachingVerifierPtr_LookupMultipleEntitlements(long jarg1, LicenseCachingVerifierPtr jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void LicenseCachingVerifierPtr_Return(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2);
  public final static native void LicenseCachingVerifierPtr_ResyncAll(long jarg1, LicenseCachingVerifierPtr jarg1_);
  /**
   * UpdateState exists on the caching families but not on LicenseVerifierPtr, IVerifier, Verifier
   * or DelegatedVerifier. It takes only the instance.
   */
  public final static native void LicenseCachingVerifierPtr_UpdateState(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_Register(long jarg1, LicenseCachingVerifierPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long LicenseCachingVerifierPtr_GetLastRegistrationInfo(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_PostRegistrationIfNeeded(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native long LicenseCachingVerifierPtr_DetectMachineCoreCount(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native boolean LicenseCachingVerifierPtr_DetectMachineCoreCountConsistency(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_LogLicenseInfoImpl(long jarg1, LicenseCachingVerifierPtr jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native long LicenseCachingVerifierPtr_GetFactory(long jarg1, LicenseCachingVerifierPtr jarg1_);
  /**
   * This create is called through a pointer instance, while CachingVerifier_create further down
   * takes none. Both take a String, a Criteria and four more Strings, and createFromStrategy swaps
   * those Strings for a VerifierStrategyPtr.
   */
  public final static native long LicenseCachingVerifierPtr_create(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2, long jarg3, Criteria jarg3_, String jarg4, String jarg5, String jarg6, String jarg7);
  public final static native long LicenseCachingVerifierPtr_createFromStrategy(long jarg1, LicenseCachingVerifierPtr jarg1_, String jarg2, long jarg3, Criteria jarg3_, long jarg4, VerifierStrategyPtr jarg4_);
  public final static native boolean LicenseCachingVerifierPtr_IsTrial(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native boolean LicenseCachingVerifierPtr_IsAsr(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native boolean LicenseCachingVerifierPtr_IsOEMLicense(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native boolean LicenseCachingVerifierPtr_NeedsRegistration(long jarg1, LicenseCachingVerifierPtr jarg1_);
  public final static native void LicenseCachingVerifierPtr_LogLicenseInfo(long jarg1, LicenseCachingVerifierPtr jarg1_);
  /**
   * VerifierStrategyPtr exposes the strategy operations: lookups by Criteria or CriteriaList,
   * activation and return, resync, offline responses, grace and registration state, and logging.
   * The VerifierStrategy_ block further down declares the same list on the strategy itself.
   */
  public final static native long VerifierStrategyPtr___deref__(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native long new_VerifierStrategyPtr();
  public final static native void delete_VerifierStrategyPtr(long jarg1);
  public final static native long VerifierStrategyPtr_Lookup__SWIG_0(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategyPtr_Lookup__SWIG_1(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_, String jarg3);
  public final static native long VerifierStrategyPtr_LookupAll(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategyPtr_LookupAllServerOrAppTS(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategyPtr_LookupProductForLicense(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3, LicenseInfoPtr jarg3_);
  public final static native long VerifierStrategyPtr_LookupMultipleEntitlements(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void VerifierStrategyPtr_Activate(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_Return(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_ActivateInitialASR(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_ActivateTrialASR(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_ActivateReaderASR(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_ActivatePublicASR(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_ActivateServerASR(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_ActivateOEMASR(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_ResyncAll(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_);
  /**
   * Resync returns a boolean, while ResyncAll takes a Criteria and returns nothing. Only the
   * single-String form reports an outcome as a value.
   */
  public final static native boolean VerifierStrategyPtr_Resync(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native boolean VerifierStrategyPtr_ProcessOfflineActivationResponse(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_ProcessOfflineReturnResponse(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_Remove(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  /**
   * IsGraceActive and StartGracePeriod take an Info and a RegistrationProductVersion. IsRegistered
   * and SetRegistered take the same pair. Each passes both with their companions.
   */
  public final static native boolean VerifierStrategyPtr_IsGraceActive(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategyPtr_StartGracePeriod(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategyPtr_Register(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_, long jarg4, RegistrationFields jarg4_);
  public final static native boolean VerifierStrategyPtr_IsRegistered(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategyPtr_SetRegistered(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  /**
   * GetRegWarning takes a String and returns an int. SetRegWarning takes the same String and an
   * int, so the String picks which value is read or written.
   */
  public final static native int VerifierStrategyPtr_GetRegWarning(long jarg1, VerifierStrategyPtr jarg1_, String jarg2);
  public final static native void VerifierStrategyPtr_SetRegWarning(long jarg1, VerifierStrategyPtr jarg1_, String jarg2, int jarg3);
  public final static native long VerifierStrategyPtr_GetLastRegistrationInfo(long jarg1, VerifierStrategyPtr jarg1_);
  public final static native void VerifierStrategyPtr_PostRegistrationIfNeeded(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_);
  public final static native void VerifierStrategyPtr_LogLicenseInfo(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native void VerifierStrategyPtr_SetupLicensing(long jarg1, VerifierStrategyPtr jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long VerifierStrategyPtr_GetFactory(long jarg1, VerifierStrategyPtr jarg1_);
  /**
   * GetRegistryEntryName returns a String with no argument beyond the instance.
   */
  public final static native String VerifierStrategyPtr_GetRegistryEntryName(long jarg1, VerifierStrategyPtr jarg1_);
  /**
   * EntitlementInfoPtr exposes entitlement data: name and ID as Strings, the maintenance date as
   * both a long and a String, and the expiration date only as a String.
   */
  public final static native long EntitlementInfoPtr___deref__(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native long new_EntitlementInfoPtr();
  public final static native void delete_EntitlementInfoPtr(long jarg1);
  public final static native String EntitlementInfoPtr_GetName(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native String EntitlementInfoPtr_GetEntitlementID(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native long EntitlementInfoPtr_GetMaintenanceDate(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native String EntitlementInfoPtr_GetMaintenanceDateStr(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native String EntitlementInfoPtr_GetExpirationDate(long jarg1, EntitlementInfoPtr jarg1_);
  /**
   * GetLocExpirationDate and GetLocMaintenanceDate take a bare long with no companion. The caller
   * supplies that address, and nothing keeps a Java object alive for it during the call.
   */
  public final static native String EntitlementInfoPtr_GetLocExpirationDate(long jarg1, EntitlementInfoPtr jarg1_, long jarg2);
  public final static native String EntitlementInfoPtr_GetLocMaintenanceDate(long jarg1, EntitlementInfoPtr jarg1_, long jarg2);
  public final static native String EntitlementInfoPtr_GetProductKey(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native String EntitlementInfoPtr_GetLatestKey(long jarg1, EntitlementInfoPtr jarg1_);
  /**
   * GetAllKeys returns a raw java.util.List, while GetProductKey and GetLatestKey return single
   * Strings. GetFulfillments and GetLatestFulfillment return longs.
   */
  public final static native List EntitlementInfoPtr_GetAllKeys(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native long EntitlementInfoPtr_GetFulfillments(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native long EntitlementInfoPtr_GetLatestFulfillment(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native boolean EntitlementInfoPtr_IsTrial(long jarg1, EntitlementInfoPtr jarg1_);
  public final static native boolean EntitlementInfoPtr_IsASR(long jarg1, EntitlementInfoPtr jarg1_);
  /**
   * TStringMap maps String keys to String values. has_key lets a caller test for a key before get,
   * and del removes one. size returns a long.
   */
  public final static native long new_TStringMap__SWIG_0();
  public final static native long new_TStringMap__SWIG_1(long jarg1, TStringMap jarg1_);
  public final static native long TStringMap_size(long jarg1, TStringMap jarg1_);
  public final static native boolean TStringMap_empty(long jarg1, TStringMap jarg1_);
  public final static native void TStringMap_clear(long jarg1, TStringMap jarg1_);
  public final static native String TStringMap_get(long jarg1, TStringMap jarg1_, String jarg2);
  public final static native void TStringMap_set(long jarg1, TStringMap jarg1_, String jarg2, String jarg3);
  public final static native void TStringMap_del(long jarg1, TStringMap jarg1_, String jarg2);
  public final static native boolean TStringMap_has_key(long jarg1, TStringMap jarg1_, String jarg2);
  public final static native void delete_TStringMap(long jarg1);
  /**
   * CapabilitiesMap maps String keys to Capabilities values. get returns a long, not a Java
   * object, and set takes the value as a Capabilities address plus its companion.
   */
  public final static native long new_CapabilitiesMap__SWIG_0();
  public final static native long new_CapabilitiesMap__SWIG_1(long jarg1, CapabilitiesMap jarg1_);
  public final static native long CapabilitiesMap_size(long jarg1, CapabilitiesMap jarg1_);
  public final static native boolean CapabilitiesMap_empty(long jarg1, CapabilitiesMap jarg1_);
  public final static native void CapabilitiesMap_clear(long jarg1, CapabilitiesMap jarg1_);
  public final static native long CapabilitiesMap_get(long jarg1, CapabilitiesMap jarg1_, String jarg2);
  public final static native void CapabilitiesMap_set(long jarg1, CapabilitiesMap jarg1_, String jarg2, long jarg3, Capabilities jarg3_);
  public final static native void CapabilitiesMap_del(long jarg1, CapabilitiesMap jarg1_, String jarg2);
  public final static native boolean CapabilitiesMap_has_key(long jarg1, CapabilitiesMap jarg1_, String jarg2);
  public final static native void delete_CapabilitiesMap(long jarg1);
  /**
   * ProductInfoPtr exposes the same product queries as ProductInfo further down. GetInteractors
   * and GetViewers return longs here, while LicenseInfoPtr's licensed counts are ints.
   */
  public final static native long ProductInfoPtr___deref__(long jarg1, ProductInfoPtr jarg1_);
  public final static native long new_ProductInfoPtr();
  public final static native void delete_ProductInfoPtr(long jarg1);
  public final static native boolean ProductInfoPtr_IsFullyTrusted(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsTrustRestore(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsTrustHost(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsTrustTime(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsEnabled(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetEntitlementID(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetFulfillmentID(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetProductKey(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetProductName(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetExpireDate(long jarg1, ProductInfoPtr jarg1_);
  public final static native long ProductInfoPtr_GetMaintenanceDate(long jarg1, ProductInfoPtr jarg1_);
  public final static native String ProductInfoPtr_GetMaintenanceDateStr(long jarg1, ProductInfoPtr jarg1_);
  /**
   * GetFeatureLines returns a String, while GetFeatures returns a long.
   */
  public final static native String ProductInfoPtr_GetFeatureLines(long jarg1, ProductInfoPtr jarg1_);
  public final static native long ProductInfoPtr_GetIssueDate(long jarg1, ProductInfoPtr jarg1_);
  public final static native long ProductInfoPtr_GetInteractors(long jarg1, ProductInfoPtr jarg1_);
  public final static native long ProductInfoPtr_GetViewers(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsTrial(long jarg1, ProductInfoPtr jarg1_);
  public final static native boolean ProductInfoPtr_IsASR(long jarg1, ProductInfoPtr jarg1_);
  public final static native long ProductInfoPtr_GetFeatures(long jarg1, ProductInfoPtr jarg1_);
  /**
   * ProductInfoList, LicenseInfoList, CriteriaList and EntitlementList repeat the vector pattern
   * of TStringVector, with a typed element. add, push and set take the element's address plus its
   * companion, and get returns a bare long.
   */
  public final static native long new_ProductInfoList__SWIG_0();
  public final static native long new_ProductInfoList__SWIG_1(long jarg1);
  public final static native long ProductInfoList__Size(long jarg1, ProductInfoList jarg1_);
  public final static native long ProductInfoList_capacity(long jarg1, ProductInfoList jarg1_);
  public final static native void ProductInfoList_reserve(long jarg1, ProductInfoList jarg1_, long jarg2);
  public final static native boolean ProductInfoList_isEmpty(long jarg1, ProductInfoList jarg1_);
  public final static native void ProductInfoList_clear(long jarg1, ProductInfoList jarg1_);
  public final static native void ProductInfoList_add(long jarg1, ProductInfoList jarg1_, long jarg2, ProductInfoPtr jarg2_);
  public final static native void ProductInfoList_push(long jarg1, ProductInfoList jarg1_, long jarg2, ProductInfoPtr jarg2_);
  public final static native long ProductInfoList_get(long jarg1, ProductInfoList jarg1_, int jarg2);
  public final static native void ProductInfoList_set(long jarg1, ProductInfoList jarg1_, int jarg2, long jarg3, ProductInfoPtr jarg3_);
  public final static native void delete_ProductInfoList(long jarg1);
  public final static native long new_LicenseInfoList__SWIG_0();
  public final static native long new_LicenseInfoList__SWIG_1(long jarg1);
  public final static native long LicenseInfoList__Size(long jarg1, LicenseInfoList jarg1_);
  public final static native long LicenseInfoList_capacity(long jarg1, LicenseInfoList jarg1_);
  public final static native void LicenseInfoList_reserve(long jarg1, LicenseInfoList jarg1_, long jarg2);
  public final static native boolean LicenseInfoList_isEmpty(long jarg1, LicenseInfoList jarg1_);
  public final static native void LicenseInfoList_clear(long jarg1, LicenseInfoList jarg1_);
  public final static native void LicenseInfoList_add(long jarg1, LicenseInfoList jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native void LicenseInfoList_push(long jarg1, LicenseInfoList jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long LicenseInfoList_get(long jarg1, LicenseInfoList jarg1_, int jarg2);
  public final static native void LicenseInfoList_set(long jarg1, LicenseInfoList jarg1_, int jarg2, long jarg3, LicenseInfoPtr jarg3_);
  public final static native void delete_LicenseInfoList(long jarg1);
  public final static native long new_CriteriaList__SWIG_0();
  public final static native long new_CriteriaList__SWIG_1(long jarg1);
  public final static native long CriteriaList__Size(long jarg1, CriteriaList jarg1_);
  public final static native long CriteriaList_capacity(long jarg1, CriteriaList jarg1_);
  public final static native void CriteriaList_reserve(long jarg1, CriteriaList jarg1_, long jarg2);
  public final static native boolean CriteriaList_isEmpty(long jarg1, CriteriaList jarg1_);
  public final static native void CriteriaList_clear(long jarg1, CriteriaList jarg1_);
  public final static native void CriteriaList_add(long jarg1, CriteriaList jarg1_, long jarg2, Criteria jarg2_);
  public final static native void CriteriaList_push(long jarg1, CriteriaList jarg1_, long jarg2, Criteria jarg2_);
  public final static native long CriteriaList_get(long jarg1, CriteriaList jarg1_, int jarg2);
  public final static native void CriteriaList_set(long jarg1, CriteriaList jarg1_, int jarg2, long jarg3, Criteria jarg3_);
  public final static native void delete_CriteriaList(long jarg1);
  public final static native long new_EntitlementList__SWIG_0();
  public final static native long new_EntitlementList__SWIG_1(long jarg1);
  public final static native long EntitlementList__Size(long jarg1, EntitlementList jarg1_);
  public final static native long EntitlementList_capacity(long jarg1, EntitlementList jarg1_);
  public final static native void EntitlementList_reserve(long jarg1, EntitlementList jarg1_, long jarg2);
  public final static native boolean EntitlementList_isEmpty(long jarg1, EntitlementList jarg1_);
  public final static native void EntitlementList_clear(long jarg1, EntitlementList jarg1_);
  public final static native void EntitlementList_add(long jarg1, EntitlementList jarg1_, long jarg2, EntitlementInfoPtr jarg2_);
  public final static native void EntitlementList_push(long jarg1, EntitlementList jarg1_, long jarg2, EntitlementInfoPtr jarg2_);
  public final static native long EntitlementList_get(long jarg1, EntitlementList jarg1_, int jarg2);
  public final static native void EntitlementList_set(long jarg1, EntitlementList jarg1_, int jarg2, long jarg3, EntitlementInfoPtr jarg3_);
  public final static native void delete_EntitlementList(long jarg1);
  /**
   * COleDateTimeSpan exposes its m_span double and m_status int directly through get/set pairs.
   * SetStatus and GetStatus are a second route to the same status.
   */
  public final static native long new_COleDateTimeSpan__SWIG_0();
  public final static native long new_COleDateTimeSpan__SWIG_1(double jarg1);
  public final static native long new_COleDateTimeSpan__SWIG_2(int jarg1, int jarg2, int jarg3, int jarg4);
  /**
   * The valid, invalid and cplusplus_null getters return ints, the same Java type as m_status and
   * as the SetStatus argument. The compiler cannot reject other ints there.
   */
  public final static native int COleDateTimeSpan_valid_get();
  public final static native int COleDateTimeSpan_invalid_get();
  public final static native int COleDateTimeSpan_cplusplus_null_get();
  public final static native void COleDateTimeSpan_m_span_set(long jarg1, COleDateTimeSpan jarg1_, double jarg2);
  public final static native double COleDateTimeSpan_m_span_get(long jarg1, COleDateTimeSpan jarg1_);
  public final static native void COleDateTimeSpan_m_status_set(long jarg1, COleDateTimeSpan jarg1_, int jarg2);
  public final static native int COleDateTimeSpan_m_status_get(long jarg1, COleDateTimeSpan jarg1_);
  public final static native void COleDateTimeSpan_SetStatus(long jarg1, COleDateTimeSpan jarg1_, int jarg2);
  public final static native int COleDateTimeSpan_GetStatus(long jarg1, COleDateTimeSpan jarg1_);
  public final static native double COleDateTimeSpan_GetTotalDays(long jarg1, COleDateTimeSpan jarg1_);
  public final static native double COleDateTimeSpan_GetTotalHours(long jarg1, COleDateTimeSpan jarg1_);
  public final static native double COleDateTimeSpan_GetTotalMinutes(long jarg1, COleDateTimeSpan jarg1_);
  public final static native double COleDateTimeSpan_GetTotalSeconds(long jarg1, COleDateTimeSpan jarg1_);
  public final static native int COleDateTimeSpan_GetDays(long jarg1, COleDateTimeSpan jarg1_);
  public final static native int COleDateTimeSpan_GetHours(long jarg1, COleDateTimeSpan jarg1_);
  public final static native int COleDateTimeSpan_GetMinutes(long jarg1, COleDateTimeSpan jarg1_);
  public final static native int COleDateTimeSpan_GetSeconds(long jarg1, COleDateTimeSpan jarg1_);
  public final static native void COleDateTimeSpan_SetDateTimeSpan(long jarg1, COleDateTimeSpan jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
  /**
   * The COleDateTimeSpan Format overloads return a long, unlike DateTime_Format, which returns a
   * Java String. A caller cannot use the result as text directly.
   */
  public final static native long COleDateTimeSpan_Format__SWIG_0(long jarg1, COleDateTimeSpan jarg1_, String jarg2);
  public final static native long COleDateTimeSpan_Format__SWIG_1(long jarg1, COleDateTimeSpan jarg1_, long jarg2);
  /**
   * CheckRange takes only the span and returns nothing, so any outcome shows up either on the
   * native side or as a Java exception from the call.
   */
  public final static native void COleDateTimeSpan_CheckRange(long jarg1, COleDateTimeSpan jarg1_);
  public final static native double COleDateTimeSpan_OLE_DATETIME_HALFSECOND_get();
  public final static native void delete_COleDateTimeSpan(long jarg1);
  /**
   * GetCurrentTime is static and returns a long, so reading the current time needs no COleDateTime
   * instance.
   */
  public final static native long COleDateTime_GetCurrentTime();
  public final static native long new_COleDateTime__SWIG_0();
  /**
   * Constructors __SWIG_1 and __SWIG_3 to __SWIG_6 each take a single bare long with no companion,
   * so their Java signatures are identical. Only the suffix decides which native constructor runs,
   * and a caller that picks the wrong suffix gets no compile-time error.
   */
  public final static native long new_COleDateTime__SWIG_1(long jarg1);
  public final static native long new_COleDateTime__SWIG_2(double jarg1);
  public final static native long new_COleDateTime__SWIG_3(long jarg1);
  public final static native long new_COleDateTime__SWIG_4(long jarg1);
  public final static native long new_COleDateTime__SWIG_5(long jarg1);
  public final static native long new_COleDateTime__SWIG_6(long jarg1);
  public final static native long new_COleDateTime__SWIG_7(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native long new_COleDateTime__SWIG_8(int jarg1, int jarg2);
  public final static native long new_COleDateTime__SWIG_9(long jarg1);
  /**
   * GetAsDBTIMESTAMP, GetAsSystemTime and GetAsUDATE each take a bare long as the second argument
   * and return a boolean. The caller supplies an address for each call.
   */
  public final static native boolean COleDateTime_GetAsDBTIMESTAMP(long jarg1, COleDateTime jarg1_, long jarg2);
  public final static native int COleDateTime_error_get();
  public final static native int COleDateTime_valid_get();
  public final static native int COleDateTime_invalid_get();
  public final static native int COleDateTime_cplusplus_null_get();
  public final static native void COleDateTime_m_dt_set(long jarg1, COleDateTime jarg1_, double jarg2);
  public final static native double COleDateTime_m_dt_get(long jarg1, COleDateTime jarg1_);
  public final static native void COleDateTime_m_status_set(long jarg1, COleDateTime jarg1_, int jarg2);
  public final static native int COleDateTime_m_status_get(long jarg1, COleDateTime jarg1_);
  public final static native void COleDateTime_SetStatus(long jarg1, COleDateTime jarg1_, int jarg2);
  public final static native int COleDateTime_GetStatus(long jarg1, COleDateTime jarg1_);
  public final static native boolean COleDateTime_GetAsSystemTime(long jarg1, COleDateTime jarg1_, long jarg2);
  public final static native boolean COleDateTime_GetAsUDATE(long jarg1, COleDateTime jarg1_, long jarg2);
  public final static native int COleDateTime_GetYear(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetMonth(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetDay(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetHour(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetMinute(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetSecond(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetDayOfWeek(long jarg1, COleDateTime jarg1_);
  public final static native int COleDateTime_GetDayOfYear(long jarg1, COleDateTime jarg1_);
  /**
   * SetDateTime, SetDate and SetTime on COleDateTime return ints, while the DateTime setters above
   * return booleans or nothing. Callers cannot handle the two families the same way.
   */
  public final static native int COleDateTime_SetDateTime(long jarg1, COleDateTime jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
  public final static native int COleDateTime_SetDate(long jarg1, COleDateTime jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int COleDateTime_SetTime(long jarg1, COleDateTime jarg1_, int jarg2, int jarg3, int jarg4);
  /**
   * The COleDateTime ParseDateTime forms take the text plus two, one or no bare longs, and they
   * return a boolean.
   */
  public final static native boolean COleDateTime_ParseDateTime__SWIG_0(long jarg1, COleDateTime jarg1_, String jarg2, long jarg3, long jarg4);
  public final static native boolean COleDateTime_ParseDateTime__SWIG_1(long jarg1, COleDateTime jarg1_, String jarg2, long jarg3);
  public final static native boolean COleDateTime_ParseDateTime__SWIG_2(long jarg1, COleDateTime jarg1_, String jarg2);
  public final static native long COleDateTime_Format__SWIG_0(long jarg1, COleDateTime jarg1_, long jarg2, long jarg3);
  public final static native long COleDateTime_Format__SWIG_1(long jarg1, COleDateTime jarg1_, long jarg2);
  public final static native long COleDateTime_Format__SWIG_2(long jarg1, COleDateTime jarg1_);
  public final static native long COleDateTime_Format__SWIG_3(long jarg1, COleDateTime jarg1_, String jarg2);
  public final static native void delete_COleDateTime(long jarg1);
  /**
   * CommonHandleProxy is built from a bare long. Its Throw methods return void, so their purpose
   * shows up only as Java exceptions raised from native code.
   */
  public final static native long new_CommonHandleProxy(long jarg1);
  public final static native void delete_CommonHandleProxy(long jarg1);
  public final static native void CommonHandleProxy_ThrowAnyCustActUtilExceptions(long jarg1, CommonHandleProxy jarg1_, long jarg2, String jarg3);
  public final static native void CommonHandleProxy_ThrowError(long jarg1, CommonHandleProxy jarg1_, String jarg2, long jarg3);
  public final static native void CommonHandleProxy_ThrowLastError(long jarg1, CommonHandleProxy jarg1_, String jarg2);
  /**
   * Trace is static and takes a String, so it needs no proxy instance.
   */
  public final static native void CommonHandleProxy_Trace(String jarg1);
  /**
   * SetRemoteServer, SetCommType and SetLocal change settings on one proxy instance. IsLocal reads
   * back the flag that SetLocal writes.
   */
  public final static native void CommonHandleProxy_SetRemoteServer(long jarg1, CommonHandleProxy jarg1_, String jarg2);
  public final static native void CommonHandleProxy_SetCommType(long jarg1, CommonHandleProxy jarg1_, long jarg2);
  public final static native void CommonHandleProxy_RepairLocalTrustedStorage(long jarg1, CommonHandleProxy jarg1_);
  public final static native void CommonHandleProxy_SetLocal(long jarg1, CommonHandleProxy jarg1_, boolean jarg2);
  public final static native boolean CommonHandleProxy_IsLocal(long jarg1, CommonHandleProxy jarg1_);
  public final static native String CommonHandleProxy_GetMachineID1(long jarg1, CommonHandleProxy jarg1_);
  public final static native String CommonHandleProxy_GetMachineID2(long jarg1, CommonHandleProxy jarg1_);
  /**
   * m_machineID1 and m_machineID2 are static members with String setters and getters, so a value
   * set here is shared by every caller in the process. GetMachineID1 and GetMachineID2 above are
   * instance methods.
   */
  public final static native void CommonHandleProxy_m_machineID1_set(String jarg1);
  public final static native String CommonHandleProxy_m_machineID1_get();
  public final static native void CommonHandleProxy_m_machineID2_set(String jarg1);
  public final static native String CommonHandleProxy_m_machineID2_get();
  /**
   * CommonHandleFactory has create methods and delete_ but no constructor here. Its activation and
   * return proxy creators take a CommonHandleProxy with its companion.
   */
  public final static native long CommonHandleFactory_createCommonHandle(long jarg1, CommonHandleFactory jarg1_);
  public final static native long CommonHandleFactory_createActivationProxy(long jarg1, CommonHandleFactory jarg1_, long jarg2, CommonHandleProxy jarg2_);
  public final static native long CommonHandleFactory_createReturnProxy(long jarg1, CommonHandleFactory jarg1_, long jarg2, CommonHandleProxy jarg2_);
  public final static native void delete_CommonHandleFactory(long jarg1);
  /**
   * SERVER_FACTORY and APPLICATION_FACTORY are process-wide values. A set here changes what every
   * later get returns for all callers. set takes a CommonHandleFactoryPtr with its companion,
   * while get returns a bare long.
   */
  public final static native void SERVER_FACTORY_set(long jarg1, CommonHandleFactoryPtr jarg1_);
  public final static native long SERVER_FACTORY_get();
  public final static native void APPLICATION_FACTORY_set(long jarg1, CommonHandleFactoryPtr jarg1_);
  public final static native long APPLICATION_FACTORY_get();
  /**
   * The two serial length constants are ints read from native code on each call.
   */
  public final static native int LICENSE_MIN_SERIAL_ID_LEN_get();
  public final static native int LICENSE_PRODUCT_NAME_IN_SERIAL_LEN_get();
  /**
   * Type_DESKTOP, Type_SERVER and Type_CAPACITY return Strings, while Application and Server
   * return ints, the same Java type as the int argument of new_Activator__SWIG_0.
   */
  public final static native String Type_DESKTOP_get();
  public final static native String Type_SERVER_get();
  public final static native String Type_CAPACITY_get();
  public final static native long new_Type();
  public final static native void delete_Type(long jarg1);
  public final static native int Application_get();
  public final static native int Server_get();
  /**
   * FixSerialNumber is static and takes and returns a String, so it needs no Activator.
   */
  public final static native String FixSerialNumber(String jarg1);
  /**
   * Activator can be built from an int or from a CommonHandleFactoryPtr. LoadASR is static, takes
   * a String and returns a String.
   */
  public final static native long new_Activator__SWIG_0(int jarg1);
  public final static native long new_Activator__SWIG_1(long jarg1, CommonHandleFactoryPtr jarg1_);
  public final static native String Activator_LoadASR(String jarg1);
  /**
   * ValidateSerialNumber takes two Strings and returns a boolean. AttemptOtherFormatSerialId takes
   * one String and returns a raw List.
   */
  public final static native boolean Activator_ValidateSerialNumber(long jarg1, Activator jarg1_, String jarg2, String jarg3);
  public final static native List Activator_AttemptOtherFormatSerialId(long jarg1, Activator jarg1_, String jarg2);
  /**
   * The Activate overloads take either one String or a raw List, each followed by a second String
   * and, in the even forms, a boolean. The odd forms drop that trailing boolean.
   */
  public final static native void Activator_Activate__SWIG_0(long jarg1, Activator jarg1_, String jarg2, String jarg3, boolean jarg4);
  public final static native void Activator_Activate__SWIG_1(long jarg1, Activator jarg1_, String jarg2, String jarg3);
  public final static native void Activator_Activate__SWIG_2(long jarg1, Activator jarg1_, List jarg2, String jarg3, boolean jarg4);
  public final static native void Activator_Activate__SWIG_3(long jarg1, Activator jarg1_, List jarg2, String jarg3);
  public final static native void Activator_ActivateFromASR(long jarg1, Activator jarg1_, String jarg2);
  public final static native void Activator_ActivateResourceASR(long jarg1, Activator jarg1_, String jarg2);
  public final static native void Activator_ActivateOEMResourceASR(long jarg1, Activator jarg1_, String jarg2);
  /**
   * The three Generate methods each take a String and return a String. The two Process methods
   * take a String and return a boolean.
   */
  public final static native String Activator_GenerateOfflineActivationRequestRb(long jarg1, Activator jarg1_, String jarg2);
  public final static native String Activator_GenerateOfflineActivationRequest(long jarg1, Activator jarg1_, String jarg2);
  public final static native String Activator_GenerateOfflineReturnRequest(long jarg1, Activator jarg1_, String jarg2);
  public final static native boolean Activator_ProcessOfflineActivationResponse(long jarg1, Activator jarg1_, String jarg2);
  public final static native boolean Activator_ProcessOfflineReturnResponse(long jarg1, Activator jarg1_, String jarg2);
  public final static native void Activator_Remove(long jarg1, Activator jarg1_, String jarg2);
  public final static native void Activator_Return(long jarg1, Activator jarg1_, String jarg2);
  /**
   * ReturnAll takes a Criteria and a String and returns nothing, while ResyncAll takes a Criteria
   * and returns a boolean. Resync __SWIG_0 adds a bare long to the String that __SWIG_1 takes
   * alone.
   */
  public final static native void Activator_ReturnAll(long jarg1, Activator jarg1_, long jarg2, Criteria jarg2_, String jarg3);
  public final static native boolean Activator_ResyncAll(long jarg1, Activator jarg1_, long jarg2, Criteria jarg2_);
  public final static native boolean Activator_Resync__SWIG_0(long jarg1, Activator jarg1_, String jarg2, long jarg3);
  public final static native boolean Activator_Resync__SWIG_1(long jarg1, Activator jarg1_, String jarg2);
  public final static native String Activator_GetMachineID1(long jarg1, Activator jarg1_);
  public final static native String Activator_GetMachineID2(long jarg1, Activator jarg1_);
  public final static native void delete_Activator(long jarg1);
  /**
   * Context has a static GetSingleton that returns a long, and a delete_Context that takes an
   * address. SetPublicOrReader and IsPublicOrReader are static and take nothing.
   */
  public final static native void delete_Context(long jarg1);
  public final static native long Context_GetSingleton();
  public final static native void Context_SetPublicOrReader();
  public final static native boolean Context_IsPublicOrReader();
  /**
   * The Product getters return Strings, read from native code on each call. Criteria_IsProduct
   * below takes a String, so a value from these getters fits there.
   */
  public final static native String Product_SERVER_get();
  public final static native String Product_CAPACITY_get();
  public final static native String Product_TESTCAPACITY_get();
  public final static native String Product_DESKTOP_get();
  public final static native String Product_READER_get();
  public final static native String Product_PUBLIC_get();
  public final static native long new_Product();
  public final static native void delete_Product(long jarg1);
  /**
   * Criteria has four constructors. __SWIG_0 takes three Strings, a DateTime and a String.
   * __SWIG_1 takes five Strings. __SWIG_2 copies from another Criteria. __SWIG_3 takes nothing.
   */
  public final static native long new_Criteria__SWIG_0(String jarg1, String jarg2, String jarg3, long jarg4, DateTime jarg4_, String jarg5);
  public final static native long new_Criteria__SWIG_1(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native long new_Criteria__SWIG_2(long jarg1, Criteria jarg1_);
  public final static native long new_Criteria__SWIG_3();
  public final static native void delete_Criteria(long jarg1);
  /**
   * The Criteria getters return Strings except GetBuildDate, which returns a long. IsTest and
   * IsProduct return booleans.
   */
  public final static native String Criteria_GetProduct(long jarg1, Criteria jarg1_);
  public final static native String Criteria_GetOemName(long jarg1, Criteria jarg1_);
  public final static native String Criteria_GetVersion(long jarg1, Criteria jarg1_);
  public final static native long Criteria_GetBuildDate(long jarg1, Criteria jarg1_);
  public final static native String Criteria_GetBuildID(long jarg1, Criteria jarg1_);
  public final static native boolean Criteria_IsTest(long jarg1, Criteria jarg1_);
  public final static native boolean Criteria_IsProduct(long jarg1, Criteria jarg1_, String jarg2);
  /**
   * These getters return String values read from native code on each call. Each is its own native
   * symbol, with no Java constant to inline.
   */
  public final static native String valueNone_get();
  public final static native String valueCustom_get();
  public final static native String valuePermanent_get();
  public final static native String getFlexeraDateFormat();
  /**
   * The cap getters return the String names that HasCapability and GetCapability can take. The
   * attr getters return names for HasAttribute and GetAttribute.
   */
  public final static native String capReg_get();
  public final static native String capWarn_get();
  public final static native String capNoLicUI_get();
  public final static native String capNoMaintWarn_get();
  public final static native String capNoServer_get();
  public final static native String capNoGrace_get();
  public final static native String capNoPublic_get();
  public final static native String capNoPerCheck_get();
  public final static native String capNoInitSQL_get();
  public final static native String attrCap_get();
  public final static native String attrEdition_get();
  public final static native String attrInteractors_get();
  public final static native String attrViewers_get();
  public final static native String attrCores_get();
  public final static native String attrOemName_get();
  public final static native String attrTrialVersion_get();
  public final static native String attrActivationId_get();
  public final static native String attrFulfillmentId_get();
  public final static native String attrEntitlementId_get();
  public final static native String attrDCStd_get();
  public final static native String attrDCCap_get();
  public final static native String attrMapStd_get();
  public final static native String attrMapCap_get();
  public final static native String attrOffline_get();
  public final static native String attrGuestUser_get();
  public final static native String attrGuestBranding_get();
  public final static native String attrSingleMachine_get();
  public final static native String attrBindingHash_get();
  /**
   * sCRCSalt has a String setter and getter on a process-wide native value. A set here is seen by
   * every later get from any caller.
   */
  public final static native void sCRCSalt_set(String jarg1);
  public final static native String sCRCSalt_get();
  /**
   * CheckBinding takes one String and returns a boolean. CalculateBinding takes two Strings and
   * returns a String. PrepareBinding takes a bare long.
   */
  public final static native boolean CheckBinding(String jarg1);
  public final static native String CalculateBinding(String jarg1, String jarg2);
  public final static native void PrepareBinding(long jarg1);
  /**
   * The Info lookups are static, so they need a Criteria but no Info instance. Their argument
   * lists match the LicenseInfoPtr lookups above, minus the instance.
   */
  public final static native long Info_Lookup__SWIG_0(long jarg1, Criteria jarg1_, long jarg2);
  public final static native long Info_Lookup__SWIG_1(long jarg1, Criteria jarg1_);
  public final static native long Info_LookupFeatureFIDs(long jarg1, Criteria jarg1_, long jarg2, CommonHandleFactory jarg2_);
  public final static native long Info_LookupTrial(long jarg1, Criteria jarg1_, long jarg2, CommonHandleFactory jarg2_);
  public final static native long Info_Lookup__SWIG_2(long jarg1, Criteria jarg1_, String jarg2, long jarg3, CommonHandleFactory jarg3_);
  public final static native long Info_LookupAll(long jarg1, Criteria jarg1_);
  /**
   * Info is built from a bare long with or without a boolean. The accessors that follow mirror
   * LicenseInfoPtr's, taking an Info address and companion instead.
   */
  public final static native long new_Info__SWIG_0(long jarg1, boolean jarg2);
  public final static native long new_Info__SWIG_1(long jarg1);
  public final static native void delete_Info(long jarg1);
  public final static native String Info_GetFeature(long jarg1, Info jarg1_);
  public final static native boolean Info_IsValid(long jarg1, Info jarg1_);
  public final static native void Info_MarkInvalid(long jarg1, Info jarg1_);
  public final static native boolean Info_IsPermanent(long jarg1, Info jarg1_);
  public final static native long Info_GetExpiration(long jarg1, Info jarg1_);
  public final static native long Info_GetMaintenanceExpiration(long jarg1, Info jarg1_);
  public final static native String Info_GetMaintenanceExpirationString(long jarg1, Info jarg1_);
  public final static native String Info_GetExpirationString(long jarg1, Info jarg1_);
  public final static native long Info_GetIssueDate(long jarg1, Info jarg1_);
  public final static native boolean Info_IsActivated(long jarg1, Info jarg1_);
  public final static native String Info_GetNotice(long jarg1, Info jarg1_);
  public final static native String Info_GetSignature(long jarg1, Info jarg1_);
  public final static native String Info_GetSerial(long jarg1, Info jarg1_);
  public final static native String Info_GetFulfillmentID(long jarg1, Info jarg1_);
  public final static native void Info_SetFulfillmentID(long jarg1, Info jarg1_, String jarg2);
  public final static native int Info_GetDaysRemaining(long jarg1, Info jarg1_);
  public final static native int Info_GetWarnDays(long jarg1, Info jarg1_);
  public final static native boolean Info_ShouldWarn(long jarg1, Info jarg1_, int jarg2);
  public final static native int Info_GetMaintenanceDaysRemaining(long jarg1, Info jarg1_);
  public final static native boolean Info_IsTrial(long jarg1, Info jarg1_);
  public final static native boolean Info_IsOffline(long jarg1, Info jarg1_);
  public final static native boolean Info_RequiresRegistration(long jarg1, Info jarg1_);
  /**
   * Info_IsPreferredTo compares an Info with a LicenseInfoPtr, not with another Info, so a caller
   * holding two Info objects cannot pass the second one directly.
   */
  public final static native boolean Info_IsPreferredTo(long jarg1, Info jarg1_, long jarg2, LicenseInfoPtr jarg2_, String jarg3);
  public final static native boolean Info_HasAttribute(long jarg1, Info jarg1_, String jarg2);
  public final static native String Info_GetAttribute(long jarg1, Info jarg1_, String jarg2);
  public final static native boolean Info_HasCapability(long jarg1, Info jarg1_, String jarg2, String jarg3);
  public final static native String Info_GetCapability(long jarg1, Info jarg1_, String jarg2, String jarg3);
  public final static native int Info_GetLicensedViewers(long jarg1, Info jarg1_);
  public final static native void Info_SetLicensedViewers(long jarg1, Info jarg1_, int jarg2);
  public final static native int Info_GetLicensedInteractors(long jarg1, Info jarg1_);
  public final static native void Info_SetLicensedInteractors(long jarg1, Info jarg1_, int jarg2);
  public final static native int Info_GetLicensedCores(long jarg1, Info jarg1_);
  public final static native void Info_SetLicensedCores(long jarg1, Info jarg1_, int jarg2);
  public final static native boolean Info_HasGuestUser(long jarg1, Info jarg1_);
  public final static native void Info_SetGuestUser(long jarg1, Info jarg1_, boolean jarg2);
  public final static native boolean Info_HasGuestBranding(long jarg1, Info jarg1_);
  public final static native void Info_SetGuestBranding(long jarg1, Info jarg1_, boolean jarg2);
  public final static native boolean Info_HasSingleMachine(long jarg1, Info jarg1_);
  public final static native void Info_SetSingleMachine(long jarg1, Info jarg1_, boolean jarg2);
  public final static native boolean Info_HasValidBinding(long jarg1, Info jarg1_);
  public final static native boolean Info_HasBindingAttribute(long jarg1, Info jarg1_);
  public final static native void Info_SetBindingValid(long jarg1, Info jarg1_, boolean jarg2);
  public final static native boolean Info_GetNoPeriodicCheck(long jarg1, Info jarg1_);
  public final static native boolean Info_GetNoInitialSQL(long jarg1, Info jarg1_);
  public final static native String Info_GetRegForm(long jarg1, Info jarg1_);
  /**
   * These ten getters return the license state values as ints. LicenseStateAsString takes such an
   * int and returns a String, and IVerifier_NeedLicense__SWIG_1 also takes a single int.
   */
  public final static native int NoLicense_get();
  public final static native int TrialActive_get();
  public final static native int TrialExpired_get();
  public final static native int GraceActive_get();
  public final static native int MaintExpiredTrialOK_get();
  public final static native int MaintExpired_get();
  public final static native int LicenseOK_get();
  public final static native int LicenseExpired_get();
  public final static native int LicenseError_get();
  public final static native int LicenseUnknown_get();
  public final static native String LicenseStateAsString(int jarg1);
  /**
   * VerifierStrategy declares the same operations as VerifierStrategyPtr. Each call here takes the
   * strategy's own address and companion, not a pointer wrapper.
   */
  public final static native long VerifierStrategy_Lookup__SWIG_0(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategy_Lookup__SWIG_1(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_, String jarg3);
  public final static native long VerifierStrategy_LookupAll(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategy_LookupAllServerOrAppTS(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long VerifierStrategy_LookupProductForLicense(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, LicenseInfoPtr jarg3_);
  public final static native long VerifierStrategy_LookupMultipleEntitlements(long jarg1, VerifierStrategy jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void VerifierStrategy_Activate(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_Return(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_ActivateInitialASR(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_ActivateTrialASR(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_ActivateReaderASR(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_ActivatePublicASR(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_ActivateServerASR(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_ActivateOEMASR(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_ResyncAll(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native boolean VerifierStrategy_Resync(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native boolean VerifierStrategy_ProcessOfflineActivationResponse(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_ProcessOfflineReturnResponse(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_Remove(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native boolean VerifierStrategy_IsGraceActive(long jarg1, VerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategy_StartGracePeriod(long jarg1, VerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategy_Register(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_, long jarg4, RegistrationFields jarg4_);
  public final static native boolean VerifierStrategy_IsRegistered(long jarg1, VerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void VerifierStrategy_SetRegistered(long jarg1, VerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native int VerifierStrategy_GetRegWarning(long jarg1, VerifierStrategy jarg1_, String jarg2);
  public final static native void VerifierStrategy_SetRegWarning(long jarg1, VerifierStrategy jarg1_, String jarg2, int jarg3);
  public final static native long VerifierStrategy_GetLastRegistrationInfo(long jarg1, VerifierStrategy jarg1_);
  public final static native void VerifierStrategy_PostRegistrationIfNeeded(long jarg1, VerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_);
  public final static native void VerifierStrategy_LogLicenseInfo(long jarg1, VerifierStrategy jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native void VerifierStrategy_SetupLicensing(long jarg1, VerifierStrategy jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long VerifierStrategy_GetFactory(long jarg1, VerifierStrategy jarg1_);
  public final static native String VerifierStrategy_GetRegistryEntryName(long jarg1, VerifierStrategy jarg1_);
  public final static native void delete_VerifierStrategy(long jarg1);
  /**
   * IVerifier has delete_ but no constructor here. The verifier families further down each have a
   * _SWIGUpcast entry, so their addresses can be converted for use where an IVerifier is expected.
   */
  public final static native void delete_IVerifier(long jarg1);
  public final static native void IVerifier_SetupLicensing(long jarg1, IVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long IVerifier_GetLicenseState(long jarg1, IVerifier jarg1_);
  /**
   * NeedLicense __SWIG_0 asks a verifier instance. __SWIG_1 is static and takes one int, so it can
   * answer for a state value without any verifier.
   */
  public final static native boolean IVerifier_NeedLicense__SWIG_0(long jarg1, IVerifier jarg1_);
  public final static native boolean IVerifier_NeedLicense__SWIG_1(int jarg1);
  public final static native boolean IVerifier_IsTrial(long jarg1, IVerifier jarg1_);
  public final static native boolean IVerifier_IsAsr(long jarg1, IVerifier jarg1_);
  public final static native boolean IVerifier_IsOEMLicense(long jarg1, IVerifier jarg1_);
  public final static native boolean IVerifier_NeedsRegistration(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_Activate(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native void IVerifier_ActivateRemoveTrial(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native void IVerifier_ActivateTrial(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_ActivateReader(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_ActivatePublic(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_ActivateOEM(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_ActivateServerASR(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native boolean IVerifier_ProcessOfflineActivationResponse(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native void IVerifier_ProcessOfflineReturnResponse(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native long IVerifier_LookupMultipleEntitlements(long jarg1, IVerifier jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void IVerifier_Return(long jarg1, IVerifier jarg1_, String jarg2);
  public final static native void IVerifier_ResyncAll(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_Register(long jarg1, IVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long IVerifier_GetLastRegistrationInfo(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_PostRegistrationIfNeeded(long jarg1, IVerifier jarg1_);
  public final static native long IVerifier_DetectMachineCoreCount(long jarg1, IVerifier jarg1_);
  public final static native boolean IVerifier_DetectMachineCoreCountConsistency(long jarg1, IVerifier jarg1_);
  public final static native void IVerifier_LogLicenseInfoImpl(long jarg1, IVerifier jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native void IVerifier_LogLicenseInfo(long jarg1, IVerifier jarg1_);
  public final static native long IVerifier_GetFactory(long jarg1, IVerifier jarg1_);
  /**
   * new_Verifier takes a Criteria and a VerifierStrategyPtr. The Verifier methods repeat the
   * IVerifier operations on a Verifier address.
   */
  public final static native long new_Verifier(long jarg1, Criteria jarg1_, long jarg2, VerifierStrategyPtr jarg2_);
  public final static native void Verifier_SetupLicensing(long jarg1, Verifier jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long Verifier_GetLicenseState(long jarg1, Verifier jarg1_);
  public final static native boolean Verifier_NeedLicense(long jarg1, Verifier jarg1_);
  public final static native void Verifier_Activate(long jarg1, Verifier jarg1_, String jarg2);
  public final static native void Verifier_ActivateRemoveTrial(long jarg1, Verifier jarg1_, String jarg2);
  public final static native void Verifier_ActivateTrial(long jarg1, Verifier jarg1_);
  public final static native void Verifier_ActivateReader(long jarg1, Verifier jarg1_);
  public final static native void Verifier_ActivatePublic(long jarg1, Verifier jarg1_);
  public final static native void Verifier_ActivateOEM(long jarg1, Verifier jarg1_);
  public final static native void Verifier_ActivateServerASR(long jarg1, Verifier jarg1_, String jarg2);
  public final static native boolean Verifier_ProcessOfflineActivationResponse(long jarg1, Verifier jarg1_, String jarg2);
  public final static native void Verifier_ProcessOfflineReturnResponse(long jarg1, Verifier jarg1_, String jarg2);
  public final static native long Verifier_LookupMultipleEntitlements(long jarg1, Verifier jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void Verifier_Return(long jarg1, Verifier jarg1_, String jarg2);
  public final static native void Verifier_ResyncAll(long jarg1, Verifier jarg1_);
  public final static native void Verifier_Register(long jarg1, Verifier jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long Verifier_GetLastRegistrationInfo(long jarg1, Verifier jarg1_);
  public final static native void Verifier_PostRegistrationIfNeeded(long jarg1, Verifier jarg1_);
  public final static native long Verifier_DetectMachineCoreCount(long jarg1, Verifier jarg1_);
  public final static native boolean Verifier_DetectMachineCoreCountConsistency(long jarg1, Verifier jarg1_);
  public final static native void Verifier_LogLicenseInfoImpl(long jarg1, Verifier jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native long Verifier_GetFactory(long jarg1, Verifier jarg1_);
  public final static native void delete_Verifier(long jarg1);
  /**
   * LicenseStateInfo's four members are read and written directly. m_state is an int,
   * m_activeLicense is a LicenseInfoPtr passed with its companion, m_expireDays is an int and
   * m_bNeedsRegistration is a boolean.
   */
  public final static native void LicenseStateInfo_m_state_set(long jarg1, LicenseStateInfo jarg1_, int jarg2);
  public final static native int LicenseStateInfo_m_state_get(long jarg1, LicenseStateInfo jarg1_);
  public final static native void LicenseStateInfo_m_activeLicense_set(long jarg1, LicenseStateInfo jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long LicenseStateInfo_m_activeLicense_get(long jarg1, LicenseStateInfo jarg1_);
  public final static native void LicenseStateInfo_m_expireDays_set(long jarg1, LicenseStateInfo jarg1_, int jarg2);
  public final static native int LicenseStateInfo_m_expireDays_get(long jarg1, LicenseStateInfo jarg1_);
  public final static native void LicenseStateInfo_m_bNeedsRegistration_set(long jarg1, LicenseStateInfo jarg1_, boolean jarg2);
  public final static native boolean LicenseStateInfo_m_bNeedsRegistration_get(long jarg1, LicenseStateInfo jarg1_);
  /**
   * getActiveLicense returns a long, like m_activeLicense_get, so the active license can be read
   * by either route.
   */
  public final static native long LicenseStateInfo_getActiveLicense(long jarg1, LicenseStateInfo jarg1_);
  public final static native long new_LicenseStateInfo();
  public final static native void delete_LicenseStateInfo(long jarg1);
  /**
   * new_DelegatedVerifier takes a bare long, and SetDelegate takes another bare long. Java cannot
   * check what either address refers to.
   */
  public final static native long new_DelegatedVerifier(long jarg1);
  public final static native void DelegatedVerifier_SetDelegate(long jarg1, DelegatedVerifier jarg1_, long jarg2);
  public final static native void DelegatedVerifier_SetupLicensing(long jarg1, DelegatedVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long DelegatedVerifier_GetLicenseState(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_NeedLicense(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_IsTrial(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_IsAsr(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_IsOEMLicense(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_NeedsRegistration(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_Activate(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native void DelegatedVerifier_ActivateRemoveTrial(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native void DelegatedVerifier_ActivateTrial(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_ActivateReader(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_ActivatePublic(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_ActivateOEM(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_ActivateServerASR(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native boolean DelegatedVerifier_ProcessOfflineActivationResponse(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native void DelegatedVerifier_ProcessOfflineReturnResponse(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native long DelegatedVerifier_LookupMultipleEntitlements(long jarg1, DelegatedVerifier jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void DelegatedVerifier_Return(long jarg1, DelegatedVerifier jarg1_, String jarg2);
  public final static native void DelegatedVerifier_ResyncAll(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_Register(long jarg1, DelegatedVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long DelegatedVerifier_GetLastRegistrationInfo(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_PostRegistrationIfNeeded(long jarg1, DelegatedVerifier jarg1_);
  public final static native long DelegatedVerifier_DetectMachineCoreCount(long jarg1, DelegatedVerifier jarg1_);
  public final static native boolean DelegatedVerifier_DetectMachineCoreCountConsistency(long jarg1, DelegatedVerifier jarg1_);
  public final static native void DelegatedVerifier_LogLicenseInfoImpl(long jarg1, DelegatedVerifier jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native long DelegatedVerifier_GetFactory(long jarg1, DelegatedVerifier jarg1_);
  public final static native void delete_DelegatedVerifier(long jarg1);
  /**
   * CachingVerifier can be built from a Criteria and a VerifierStrategyPtr, or from an existing
   * Verifier. Its methods add UpdateState to the IVerifier operations.
   */
  public final static native long new_CachingVerifier__SWIG_0(long jarg1, Criteria jarg1_, long jarg2, VerifierStrategyPtr jarg2_);
  public final static native long new_CachingVerifier__SWIG_1(long jarg1, Verifier jarg1_);
  public final static native void CachingVerifier_SetupLicensing(long jarg1, CachingVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long CachingVerifier_GetLicenseState(long jarg1, CachingVerifier jarg1_);
  public final static native boolean CachingVerifier_NeedLicense(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_Activate(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native void CachingVerifier_ActivateRemoveTrial(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native void CachingVerifier_ActivateTrial(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_ActivateReader(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_ActivatePublic(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_ActivateOEM(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_ActivateServerASR(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native boolean CachingVerifier_ProcessOfflineActivationResponse(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native void CachingVerifier_ProcessOfflineReturnResponse(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native long CachingVerifier_LookupMultipleEntitlements(long jarg1, CachingVerifier jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void CachingVerifier_Return(long jarg1, CachingVerifier jarg1_, String jarg2);
  public final static native void CachingVerifier_ResyncAll(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_UpdateState(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_Register(long jarg1, CachingVerifier jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, RegistrationFields jarg3_);
  public final static native long CachingVerifier_GetLastRegistrationInfo(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_PostRegistrationIfNeeded(long jarg1, CachingVerifier jarg1_);
  public final static native long CachingVerifier_DetectMachineCoreCount(long jarg1, CachingVerifier jarg1_);
  public final static native boolean CachingVerifier_DetectMachineCoreCountConsistency(long jarg1, CachingVerifier jarg1_);
  public final static native void CachingVerifier_LogLicenseInfoImpl(long jarg1, CachingVerifier jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native long CachingVerifier_GetFactory(long jarg1, CachingVerifier jarg1_);
  /**
   * CachingVerifier_create and createFromStrategy are static, unlike the LicenseCachingVerifierPtr
   * forms. They take a String, a Criteria and either four Strings or a VerifierStrategyPtr, and
   * they return a long.
   */
  public final static native long CachingVerifier_create(String jarg1, long jarg2, Criteria jarg2_, String jarg3, String jarg4, String jarg5, String jarg6);
  public final static native long CachingVerifier_createFromStrategy(String jarg1, long jarg2, Criteria jarg2_, long jarg3, VerifierStrategyPtr jarg3_);
  public final static native void delete_CachingVerifier(long jarg1);
  /**
   * Capabilities and Attributes each have a constructor and delete_ with no arguments.
   * Attributes_GetStringValue returns a String for a key, while Attributes_GetValue returns a
   * long. FormatCapabilities turns a Capabilities into a String.
   */
  public final static native long new_Capabilities();
  public final static native void delete_Capabilities(long jarg1);
  public final static native String FormatCapabilities(long jarg1, Capabilities jarg1_);
  public final static native String Attributes_GetStringValue(long jarg1, Attributes jarg1_, String jarg2);
  public final static native long Attributes_GetValue(long jarg1, Attributes jarg1_, String jarg2);
  public final static native long new_Attributes();
  public final static native void delete_Attributes(long jarg1);
  /**
   * ParseVendorString takes a String and returns a long. FormatVendorString takes an Attributes
   * and returns a String. GetVendorStringFromFeatureLines maps a String to a String.
   */
  public final static native long ParseVendorString(String jarg1);
  public final static native String GetVendorStringFromFeatureLines(String jarg1);
  public final static native String FormatVendorString(long jarg1, Attributes jarg1_);
  /**
   * ProductInfo has a no-argument constructor and one that takes a bare long and a
   * LicenseInfoList. Its queries match those of ProductInfoPtr.
   */
  public final static native long new_ProductInfo__SWIG_0();
  public final static native long new_ProductInfo__SWIG_1(long jarg1, long jarg2, LicenseInfoList jarg2_);
  public final static native void delete_ProductInfo(long jarg1);
  public final static native boolean ProductInfo_IsFullyTrusted(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsTrustRestore(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsTrustHost(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsTrustTime(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsEnabled(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetEntitlementID(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetFulfillmentID(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetProductKey(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetProductName(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetExpireDate(long jarg1, ProductInfo jarg1_);
  public final static native long ProductInfo_GetMaintenanceDate(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetMaintenanceDateStr(long jarg1, ProductInfo jarg1_);
  public final static native String ProductInfo_GetFeatureLines(long jarg1, ProductInfo jarg1_);
  public final static native long ProductInfo_GetIssueDate(long jarg1, ProductInfo jarg1_);
  public final static native long ProductInfo_GetInteractors(long jarg1, ProductInfo jarg1_);
  public final static native long ProductInfo_GetViewers(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsTrial(long jarg1, ProductInfo jarg1_);
  public final static native boolean ProductInfo_IsASR(long jarg1, ProductInfo jarg1_);
  public final static native long ProductInfo_GetFeatures(long jarg1, ProductInfo jarg1_);
  /**
   * The product lookups are static. LookupMultipleProducts takes a CriteriaList and LookupProducts
   * takes a Criteria, each with a CommonHandleFactory and an optional trailing boolean. Both
   * return longs.
   */
  public final static native long LookupMultipleProducts__SWIG_0(long jarg1, CriteriaList jarg1_, long jarg2, CommonHandleFactory jarg2_, boolean jarg3);
  public final static native long LookupMultipleProducts__SWIG_1(long jarg1, CriteriaList jarg1_, long jarg2, CommonHandleFactory jarg2_);
  public final static native long LookupProducts__SWIG_0(long jarg1, Criteria jarg1_, long jarg2, CommonHandleFactory jarg2_, boolean jarg3);
  public final static native long LookupProducts__SWIG_1(long jarg1, Criteria jarg1_, long jarg2, CommonHandleFactory jarg2_);
  /**
   * LookupAllProducts returns a long, while LookupAllSerialNumbers returns a raw List.
   */
  public final static native long LookupAllProducts(long jarg1, CommonHandleFactory jarg1_);
  public final static native List LookupAllSerialNumbers(long jarg1, CommonHandleFactory jarg1_);
  public final static native long LookupProductForLicense(long jarg1, Criteria jarg1_, long jarg2, LicenseInfoPtr jarg2_, long jarg3, CommonHandleFactory jarg3_);
  /**
   * new_EntitlementInfo takes a String and a ProductInfoList. Its queries match those of
   * EntitlementInfoPtr.
   */
  public final static native long new_EntitlementInfo(String jarg1, long jarg2, ProductInfoList jarg2_);
  public final static native String EntitlementInfo_GetName(long jarg1, EntitlementInfo jarg1_);
  public final static native String EntitlementInfo_GetEntitlementID(long jarg1, EntitlementInfo jarg1_);
  public final static native long EntitlementInfo_GetMaintenanceDate(long jarg1, EntitlementInfo jarg1_);
  public final static native String EntitlementInfo_GetMaintenanceDateStr(long jarg1, EntitlementInfo jarg1_);
  public final static native String EntitlementInfo_GetExpirationDate(long jarg1, EntitlementInfo jarg1_);
  public final static native String EntitlementInfo_GetLocExpirationDate(long jarg1, EntitlementInfo jarg1_, long jarg2);
  public final static native String EntitlementInfo_GetLocMaintenanceDate(long jarg1, EntitlementInfo jarg1_, long jarg2);
  public final static native String EntitlementInfo_GetProductKey(long jarg1, EntitlementInfo jarg1_);
  public final static native String EntitlementInfo_GetLatestKey(long jarg1, EntitlementInfo jarg1_);
  public final static native List EntitlementInfo_GetAllKeys(long jarg1, EntitlementInfo jarg1_);
  public final static native long EntitlementInfo_GetFulfillments(long jarg1, EntitlementInfo jarg1_);
  public final static native long EntitlementInfo_GetLatestFulfillment(long jarg1, EntitlementInfo jarg1_);
  public final static native boolean EntitlementInfo_IsTrial(long jarg1, EntitlementInfo jarg1_);
  public final static native boolean EntitlementInfo_IsASR(long jarg1, EntitlementInfo jarg1_);
  public final static native void delete_EntitlementInfo(long jarg1);
  /**
   * LookupMultipleEntitlements and LookupEntitlement are static and take a CriteriaList and a
   * CommonHandleFactory. LookupEntitlement adds a String between them.
   */
  public final static native long LookupMultipleEntitlements(long jarg1, CriteriaList jarg1_, long jarg2, CommonHandleFactory jarg2_);
  public final static native long LookupEntitlement(long jarg1, CriteriaList jarg1_, String jarg2, long jarg3, CommonHandleFactory jarg3_);
  /**
   * ParseSignatures takes a String and returns a raw List. new_FeaturePreference takes a String
   * and returns a long.
   */
  public final static native List ParseSignatures(String jarg1);
  public final static native long new_FeaturePreference(String jarg1);
  public final static native void delete_FeaturePreference(long jarg1);
  /**
   * The regForm getters return String names. GetFieldsForForm takes one String and returns a long.
   */
  public final static native String regFormNone_get();
  public final static native String regFormEmail_get();
  public final static native String regFormShort_get();
  public final static native String regFormShortLoc_get();
  public final static native String regFormStandard_get();
  public final static native String regFormNoAddress_get();
  public final static native String regFormLong_get();
  public final static native String regFormEula_get();
  /**
   * The reg getters return String field names. RegistrationFields_SetValue and GetValue take such
   * a String as their key.
   */
  public final static native String regFirstName_get();
  public final static native String regLastName_get();
  public final static native String regEmail_get();
  public final static native String regCompany_get();
  public final static native String regSchool_get();
  public final static native String regTitle_get();
  public final static native String regDepartment_get();
  public final static native String regIndustry_get();
  public final static native String regPhone_get();
  public final static native String regCity_get();
  public final static native String regState_get();
  public final static native String regZip_get();
  public final static native String regCountry_get();
  public final static native String regAcceptEula_get();
  /**
   * RegistrationProductVersion is built from two Strings. Its majorMinorVersion and fullVersion
   * members are each read and written directly as Strings.
   */
  public final static native long new_RegistrationProductVersion(String jarg1, String jarg2);
  public final static native void RegistrationProductVersion_majorMinorVersion_set(long jarg1, RegistrationProductVersion jarg1_, String jarg2);
  public final static native String RegistrationProductVersion_majorMinorVersion_get(long jarg1, RegistrationProductVersion jarg1_);
  public final static native void RegistrationProductVersion_fullVersion_set(long jarg1, RegistrationProductVersion jarg1_, String jarg2);
  public final static native String RegistrationProductVersion_fullVersion_get(long jarg1, RegistrationProductVersion jarg1_);
  public final static native void delete_RegistrationProductVersion(long jarg1);
  public final static native void RegistrationFields_SetValue(long jarg1, RegistrationFields jarg1_, String jarg2, String jarg3);
  public final static native String RegistrationFields_GetValue(long jarg1, RegistrationFields jarg1_, String jarg2);
  public final static native long new_RegistrationFields();
  public final static native void delete_RegistrationFields(long jarg1);
  /**
   * UserSettings and MachineSettings return ints. The free registration functions below each take
   * an int argument of the same Java type.
   */
  public final static native int UserSettings_get();
  public final static native int MachineSettings_get();
  /**
   * RegistrationPoster has DoPost and delete_ but no constructor here. DoPost takes a
   * RegistrationFields and returns a String.
   */
  public final static native String RegistrationPoster_DoPost(long jarg1, RegistrationPoster jarg1_, long jarg2, RegistrationFields jarg2_);
  public final static native void delete_RegistrationPoster(long jarg1);
  /**
   * Register and PostRegistrationIfNeeded each take a trailing int, and their __SWIG_1 forms add a
   * RegistrationPoster. The __SWIG_0 forms leave the poster out.
   */
  public final static native void Register__SWIG_0(long jarg1, Criteria jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationFields jarg3_, int jarg4);
  public final static native void Register__SWIG_1(long jarg1, Criteria jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationFields jarg3_, int jarg4, long jarg5, RegistrationPoster jarg5_);
  public final static native void PostRegistrationIfNeeded__SWIG_0(long jarg1, Criteria jarg1_, long jarg2, Info jarg2_, int jarg3);
  public final static native void PostRegistrationIfNeeded__SWIG_1(long jarg1, Criteria jarg1_, long jarg2, Info jarg2_, int jarg3, long jarg4, RegistrationPoster jarg4_);
  /**
   * IsRegistrationPosted, IsRegistered and IsGraceActive take an Info, a
   * RegistrationProductVersion and an int, and they return booleans.
   */
  public final static native boolean IsRegistrationPosted(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  public final static native long GetLastRegistrationInfo(int jarg1);
  public final static native boolean IsRegistered(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  /**
   * SetRegistered and StartGracePeriod have forms with and without a trailing boolean.
   * SetRegistered __SWIG_2 and __SWIG_3 also leave out the RegistrationProductVersion.
   */
  public final static native void SetRegistered__SWIG_0(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3, boolean jarg4);
  public final static native void SetRegistered__SWIG_1(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  public final static native void SetRegistered__SWIG_2(long jarg1, Info jarg1_, int jarg2, boolean jarg3);
  public final static native void SetRegistered__SWIG_3(long jarg1, Info jarg1_, int jarg2);
  public final static native boolean IsGraceActive(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  public final static native void StartGracePeriod__SWIG_0(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3, boolean jarg4);
  public final static native void StartGracePeriod__SWIG_1(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  /**
   * ReadLastWarningFromReg takes a String and returns an int. WriteLastWarningToReg takes a String
   * and an int, plus a boolean in __SWIG_0.
   */
  public final static native int ReadLastWarningFromReg(String jarg1);
  public final static native void WriteLastWarningToReg__SWIG_0(String jarg1, int jarg2, boolean jarg3);
  public final static native void WriteLastWarningToReg__SWIG_1(String jarg1, int jarg2);
  public final static native long GetFieldsForForm(String jarg1);
  /**
   * These two functions take an Info, a RegistrationProductVersion and an int, and they return
   * nothing.
   */
  public final static native void RemoveRegistrationRegInfoForTest(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  public final static native void RemoveRegistrationPostKeyForTest(long jarg1, Info jarg1_, long jarg2, RegistrationProductVersion jarg2_, int jarg3);
  /**
   * new_ServerVerifierStrategy takes four Strings. Its methods repeat the VerifierStrategy
   * operations and add SetTrialActivator and RereadLicenseFile.
   */
  public final static native long new_ServerVerifierStrategy(String jarg1, String jarg2, String jarg3, String jarg4);
  public final static native long ServerVerifierStrategy_Lookup__SWIG_0(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long ServerVerifierStrategy_Lookup__SWIG_1(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_, String jarg3);
  public final static native long ServerVerifierStrategy_LookupAll(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long ServerVerifierStrategy_LookupAllServerOrAppTS(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native long ServerVerifierStrategy_LookupProductForLicense(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, LicenseInfoPtr jarg3_);
  public final static native long ServerVerifierStrategy_LookupMultipleEntitlements(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, CriteriaList jarg2_);
  public final static native void ServerVerifierStrategy_Activate(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_Return(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_ActivateTrialASR(long jarg1, ServerVerifierStrategy jarg1_);
  public final static native void ServerVerifierStrategy_ActivateInitialASR(long jarg1, ServerVerifierStrategy jarg1_);
  public final static native void ServerVerifierStrategy_ActivateServerASR(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native boolean ServerVerifierStrategy_Resync(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_ResyncAll(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_);
  public final static native boolean ServerVerifierStrategy_ProcessOfflineActivationResponse(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_ProcessOfflineReturnResponse(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_Remove(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native boolean ServerVerifierStrategy_IsGraceActive(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void ServerVerifierStrategy_StartGracePeriod(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void ServerVerifierStrategy_Register(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_, long jarg4, RegistrationFields jarg4_);
  public final static native boolean ServerVerifierStrategy_IsRegistered(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native void ServerVerifierStrategy_SetRegistered(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Info jarg2_, long jarg3, RegistrationProductVersion jarg3_);
  public final static native int ServerVerifierStrategy_GetRegWarning(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_SetRegWarning(long jarg1, ServerVerifierStrategy jarg1_, String jarg2, int jarg3);
  public final static native long ServerVerifierStrategy_GetLastRegistrationInfo(long jarg1, ServerVerifierStrategy jarg1_);
  public final static native void ServerVerifierStrategy_PostRegistrationIfNeeded(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, Criteria jarg2_, long jarg3, Info jarg3_);
  public final static native void ServerVerifierStrategy_LogLicenseInfo(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, LicenseStateInfo jarg2_, boolean jarg3);
  public final static native void ServerVerifierStrategy_SetupLicensing(long jarg1, ServerVerifierStrategy jarg1_, long jarg2, LicenseInfoPtr jarg2_);
  public final static native long ServerVerifierStrategy_GetFactory(long jarg1, ServerVerifierStrategy jarg1_);
  /**
   * SetTrialActivator takes a String, and RereadLicenseFile takes only the strategy. Both return
   * nothing.
   */
  public final static native void ServerVerifierStrategy_SetTrialActivator(long jarg1, ServerVerifierStrategy jarg1_, String jarg2);
  public final static native void ServerVerifierStrategy_RereadLicenseFile(long jarg1, ServerVerifierStrategy jarg1_);
  public final static native String ServerVerifierStrategy_GetRegistryEntryName(long jarg1, ServerVerifierStrategy jarg1_);
  /**
   * ServerVerifierStrategy_create and createServerVerifierStrategy take the same four Strings and
   * two booleans. They are separate symbols, so each binds to its own native routine.
   */
  public final static native long ServerVerifierStrategy_create(String jarg1, String jarg2, String jarg3, String jarg4, boolean jarg5, boolean jarg6);
  public final static native void delete_ServerVerifierStrategy(long jarg1);
  public final static native long createServerVerifierStrategy(String jarg1, String jarg2, String jarg3, String jarg4, boolean jarg5, boolean jarg6);
  /**
   * CommonHandleFactoryPtr repeats the CommonHandleFactory create methods on a pointer wrapper.
   * SERVER_FACTORY_set and APPLICATION_FACTORY_set take this pointer type.
   */
  public final static native long CommonHandleFactoryPtr___deref__(long jarg1, CommonHandleFactoryPtr jarg1_);
  public final static native long new_CommonHandleFactoryPtr();
  public final static native void delete_CommonHandleFactoryPtr(long jarg1);
  public final static native long CommonHandleFactoryPtr_createCommonHandle(long jarg1, CommonHandleFactoryPtr jarg1_);
  public final static native long CommonHandleFactoryPtr_createActivationProxy(long jarg1, CommonHandleFactoryPtr jarg1_, long jarg2, CommonHandleProxy jarg2_);
  public final static native long CommonHandleFactoryPtr_createReturnProxy(long jarg1, CommonHandleFactoryPtr jarg1_, long jarg2, CommonHandleProxy jarg2_);
  /**
   * OEMInfo has delete_ but no constructor here. Singleton takes an optional boolean and returns a
   * long. RegisterSingleton takes a bare long.
   */
  public final static native void delete_OEMInfo(long jarg1);
  public final static native long OEMInfo_Singleton__SWIG_0(boolean jarg1);
  public final static native long OEMInfo_Singleton__SWIG_1();
  public final static native void OEMInfo_RegisterSingleton(long jarg1);
  /**
   * The OEMInfo getters take bare longs for the key and, except GetAsBoolean, for the output. Each
   * returns a boolean, so the caller must supply addresses and test the result.
   */
  public final static native boolean OEMInfo_GetAsBoolean(long jarg1, OEMInfo jarg1_, long jarg2);
  public final static native boolean OEMInfo_GetString(long jarg1, OEMInfo jarg1_, long jarg2, long jarg3);
  public final static native boolean OEMInfo_GetInteger(long jarg1, OEMInfo jarg1_, long jarg2, long jarg3);
  public final static native boolean OEMInfo_GetBoolean(long jarg1, OEMInfo jarg1_, long jarg2, long jarg3);
  public final static native boolean OEMInfo_HasStringResource(long jarg1, OEMInfo jarg1_, long jarg2);
  public final static native boolean OEMInfo_GetBitmap(long jarg1, OEMInfo jarg1_, long jarg2, long jarg3);
  public final static native boolean OEMInfo_HasBitmapResource(long jarg1, OEMInfo jarg1_, long jarg2);
  public final static native boolean OEMInfo_IsOEM(long jarg1, OEMInfo jarg1_);
  public final static native boolean OEMInfo_IsValidOEM(long jarg1, OEMInfo jarg1_);
  public final static native String OEMInfo_OEMName(long jarg1, OEMInfo jarg1_);
  /**
   * SetAppVersion is static and takes an int, so it needs no OEMInfo instance. isOEMResource is a
   * free function that takes a String.
   */
  public final static native void OEMInfo_SetAppVersion(int jarg1);
  public final static native boolean OEMInfo_ExtractEula(long jarg1, OEMInfo jarg1_, long jarg2);
  public final static native boolean OEMInfo_HasEula(long jarg1, OEMInfo jarg1_);
  public final static native boolean OEMInfo_GetVersionPrefix(long jarg1, OEMInfo jarg1_, long jarg2);
  public final static native boolean isOEMResource(String jarg1);
  /**
   * Each _SWIGUpcast takes the address of a derived native object and returns the address to use
   * for its base type. The conversion happens in native code, so any adjustment C++ makes when
   * converting a derived pointer to a base pointer is applied there. Reusing the derived long
   * unchanged where a base address is expected skips that step.
   */
  public final static native long InternalException_SWIGUpcast(long jarg1);
  public final static native long SetupException_SWIGUpcast(long jarg1);
  public final static native long ServiceNotPresentException_SWIGUpcast(long jarg1);
  public final static native long ConnectException_SWIGUpcast(long jarg1);
  public final static native long ActivationException_SWIGUpcast(long jarg1);
  public final static native long UnlicensedException_SWIGUpcast(long jarg1);
  public final static native long RegistrationException_SWIGUpcast(long jarg1);
  public final static native long AlreadyActivatedException_SWIGUpcast(long jarg1);
  public final static native long InvalidProductKeyException_SWIGUpcast(long jarg1);
  public final static native long OfflineActivationException_SWIGUpcast(long jarg1);
  public final static native long InvalidLicenseModelException_SWIGUpcast(long jarg1);
  public final static native long MaxRehostsExceededException_SWIGUpcast(long jarg1);
  public final static native long MaxExtraActivationsException_SWIGUpcast(long jarg1);
  public final static native long NoLicenseException_SWIGUpcast(long jarg1);
  public final static native long ExpiredException_SWIGUpcast(long jarg1);
  public final static native long ResyncException_SWIGUpcast(long jarg1);
  public final static native long TrialExpiredException_SWIGUpcast(long jarg1);
  public final static native long SubscriptionExpiredException_SWIGUpcast(long jarg1);
  public final static native long MaintenanceExpiredException_SWIGUpcast(long jarg1);
  public final static native long LocalFilterException_SWIGUpcast(long jarg1);
  public final static native long StringException_SWIGUpcast(long jarg1);
  public final static native long UnicodeConversionException_SWIGUpcast(long jarg1);
  public final static native long ValidProductKeyWrongServerException_SWIGUpcast(long jarg1);
  public final static native long UnsupportedOperationException_SWIGUpcast(long jarg1);
  /**
   * Verifier, DelegatedVerifier and CachingVerifier each have their own upcast. Each one converts
   * only its own type's address.
   */
  public final static native long Verifier_SWIGUpcast(long jarg1);
  public final static native long DelegatedVerifier_SWIGUpcast(long jarg1);
  public final static native long CachingVerifier_SWIGUpcast(long jarg1);
  /**
   * Capabilities, Attributes and RegistrationFields have upcasts, so each of them has a native
   * base type. The map-style get and set methods above are declared on them directly.
   */
  public final static native long Capabilities_SWIGUpcast(long jarg1);
  public final static native long Attributes_SWIGUpcast(long jarg1);
  public final static native long RegistrationFields_SWIGUpcast(long jarg1);
  /**
   * ServerVerifierStrategy's upcast converts its address for use where its base type is expected.
   */
  public final static native long ServerVerifierStrategy_SWIGUpcast(long jarg1);

  static {
    // This block runs once, when the JVM initializes the class, which happens before the first
    // static method call completes. The library is therefore loaded before any native method above
    // is bound. Only UnsatisfiedLinkError is caught. Any other exception from loadLibrary, such as
    // SecurityException, leaves the initializer wrapped in ExceptionInInitializerError, and later
    // uses of the class then fail with NoClassDefFoundError.
    try {
        // System.loadLibrary takes a bare name and maps it to the platform's file name, such as
        // libtablicjava.so on Linux or tablicjava.dll on Windows, and searches java.library.path
        // for it. The name must stay in step with the file the native build produces, and that
        // file must export the symbols for the methods above.
        System.loadLibrary("tablicjava");
    } catch (UnsatisfiedLinkError e) {
      // The message goes to standard output, not standard error. It appends the error's toString,
      // so the JVM's own explanation of the failure is kept.
      System.out.println("Native code library 'tablicjava' or a dependent library failed to load. \n" + e);
      // System.exit(1) ends the whole JVM with status 1 instead of letting the error propagate, so
      // no caller can catch it or fall back. Shutdown hooks still run. Any server or test harness
      // that loads this class stops entirely if the library is missing.
      System.exit(1);
    }
  }
}
