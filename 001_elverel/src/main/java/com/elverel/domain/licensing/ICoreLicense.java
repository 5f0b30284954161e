package com.elverel.domain.licensing;

/**
 * The Interface ICoreLicense.
 * 
 */
public interface ICoreLicense {
  /**
   * Gets the ip address for this object.
   * 
   * @return the ip
   */
  String getMachineIp();

  /**
   * Gets the number of machine cores.
   * 
   * @return the machine cores
   */
  int getMachineCores();

  /**
   * Gets the number of allocated cores.
   * 
   * @return the cores
   */
  int getAllocatedCores();

  int getAllocatedPrepCores();
}
