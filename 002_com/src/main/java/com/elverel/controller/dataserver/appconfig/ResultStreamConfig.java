package com.elverel.controller.dataserver.appconfig;

/**
 * Contains the menagerie of configuration details related to the result streams produced
 * from the data service.
 */
public class ResultStreamConfig {

   /**
    * Describes the transactions that benefit from alternate ways of using the pooled sessions.
    */
   public enum ConfigConstants {
      /**
       * Default of 8 * 1024 * 1024 = 8,388,608 bytes per chunk.
       */
      ResultStream("dataserver.result_stream.result_iterator_chunk_size", 8 * 1024 * 1024),
      /**
       * Default of 1 * 1024 * 1024 = 1,048,576 bytes per chunk, one eighth of the non-pooled
       * stream.
       */
      PooledResultStream("dataserver.pooled_result_stream.result_iterator_chunk_size", 1 * 1024 * 1024);

      private final String m_settingString;
      /**
       * Boxed value, but both constants give a non-null default.
       */
      private final Integer m_defaultChunkSize;

      /**
       * @param settingString    The key to the settings value.
       * @param defaultChunkSize The default chunk size for the associated setting.
       */
      ConfigConstants(String settingString, Integer defaultChunkSize) {
         m_settingString = settingString;
         m_defaultChunkSize = defaultChunkSize;
      }

      /**
       * @return The size of the chunk for the enum instance.
       */
      Integer getDefaultChunkSize() {
         return m_defaultChunkSize;
      }

      /**
       * @return The lookup string for the associated site setting.
       */
      String getSettingString() {
         return m_settingString;
      }
   }

   /**
    * Holds the enum default until the setter is called. The setter accepts null, and the getter
    * then returns null.
    */
   private Integer m_resultIteratorChunkSize;

   /**
    * Default constructor that blanketly takes the defaults for the input config constants.
    *
    * @param constants The grouping of configs specific to result stream scenarios.
    */
   public ResultStreamConfig(ConfigConstants constants) {
      // A null constants argument throws NullPointerException here.
      m_resultIteratorChunkSize = constants.getDefaultChunkSize();
   }

   /**
    * @return The number of bytes for the result stream chunk size.
    */
   public Integer getResultIteratorChunkSize() {
      return m_resultIteratorChunkSize;
   }

   /**
    * Sets the result stream chunk size.
    *
    * @param resultIteratorChunkSize The number of bytes for the result stream chunk size.
    */
   public void setResultIteratorChunkSize(Integer resultIteratorChunkSize) {
      m_resultIteratorChunkSize = resultIteratorChunkSize;
   }
}
