package com.elverel.controller.dataserver.appconfig;

public class SessionPoolLoggingConfig {

   /**
    * The static default is set when the class initializes, before any instance exists, so
    * declaring it below this field still gives 1000.
    */
   private Integer m_listAllFrequency = DEFAULT_LIST_ALL_FREQUENCY;

   // Default transaction count for listAll frequency.
   public static final Integer DEFAULT_LIST_ALL_FREQUENCY = 1000;

   /**
    * @return The number of transactions until a listAll round of logging is done on the session pool.
    */
   public Integer getListAllFrequency() {
      return m_listAllFrequency;
   }

   /**
    * @param listAllFrequency The number of transactions until we log all sessions in the session pool.
    */
   public void setListAllFrequency(Integer listAllFrequency) {
      m_listAllFrequency = listAllFrequency;
   }

   /**
    * @return Is listAll enabled?
    */
   public Boolean shouldListAll() {
      // Zero or a negative frequency turns listAll off. A null frequency throws
      // NullPointerException when it is unboxed here.
      return m_listAllFrequency > 0;
   }
}
