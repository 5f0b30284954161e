package com.elverel.newrelic.jmx;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.newrelic.api.agent.NewRelic;
import com.elverel.instrumentation.InstrumentationUtil;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.openmbean.CompositeDataSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that reads MBean attributes for the configured domain patterns and sends each MBean as
 * one New Relic custom event, optionally also logging it. Settings come from the agent config and
 * the system properties instrumentationServiceName and instrumentationJMXLoggingDisabled.
 */
public class JMXClient {
	private String m_appName;
	private String m_podName;
	private String m_workerName;
	private String m_instrumentationEventName;
	private boolean m_jmxCollectionFlag;
	private boolean m_instrumentationMetricsLoggingFlag;
	private ArrayList<String> m_mbeanDomain_list;

	/**
	 * Pause between collection passes in milliseconds. 60000 ms is one minute, the window of the
	 * InOneMinute counters that writeAttributes resets after each read.
	 */
	private int m_delayTime = 60000;
	private Map<String, Object> m_eventAttributes;
	private Thread m_thread;
	private static MBeanServer m_mBeanServer;
	private static Set<ObjectInstance> instances;

	private static final Logger LOG = LoggerFactory.getLogger(JMXClient.class);

	/**
	 * The client is built at most once. If construction throws, the null result is memoized too,
	 * so every later get() returns null without retrying.
	 */
	private static Supplier<JMXClient> cachedSupplier = Suppliers
			.memoize(new Supplier<JMXClient>() {

				public JMXClient get() {
					try {
						return new JMXClient();
					} catch (Exception e) {
						String msg = e.getMessage();
						LOG.error("Exception while loading: {}", msg);
						return null;
					}
				}
			});

	private Thread.UncaughtExceptionHandler m_handler;

	/**
	 * Static Method that provides the client instance and Start the Relic thread.
	 * 
	 */
	public static void startJMXCollection() {
		if (cachedSupplier.get() != null) {
			LOG.info("JMX Collection ready to start!");
			// Repeated calls reuse the same thread object and only start it when it is not alive.
			cachedSupplier.get().start();
		} else {
			LOG.error("CachedSupplier is empty.");
		}
	}

	public static JMXClient getJMXClient() {
		return cachedSupplier.get();
	}

	private JMXClient() {
		// Read Configuration parameters
		getConfig();

		if (!isValidConfig()) {
			LOG.error("Invalid Configuration found when loading Newrelic.yml file, NR thread interruptted.");
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}

		m_eventAttributes = new HashMap<String, Object>();
		this.m_mbeanDomain_list = getDomainList();
		this.m_instrumentationMetricsLoggingFlag = getInstrumentationMetricsLoggingFlag();
		m_mBeanServer = ManagementFactory.getPlatformMBeanServer();
		m_handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread th, Throwable ex) {
				LOG.error("JMXClient Uncaught exception: " + ex);
			}
		};
	}

	/**
	 * public method that creates custom event to New Relic's Insight.
	 * The "custom event" name is specified in Newrelic.yml.
	 * 
	 * @param attributes The key/value pairs of NR custom event parameters
	 * @return true if event is sent successfully, otherwise return false;
	 */
	public boolean createEvent(Map<String, Object> attributes) {
		try {
			// Writes into the caller's map, so it must be mutable; existing pod_name, Worker and
			// Domain entries are overwritten.
			attributes.put("pod_name", m_podName);
			attributes.put("Worker", m_workerName);
			attributes.put("Domain", "com.elverel.instrumentation.custom");
			// appName is added only after recording, so it reaches the local log line but not the
			// event sent to New Relic.
			NewRelic.getAgent().getInsights().recordCustomEvent(m_instrumentationEventName, attributes);
			// Add appName to attributes for local metrics file logging
			attributes.put("appName", m_instrumentationEventName);
			this.logInstrumentationMetricsToFile(this.convertMapToString(attributes));

			return true;
		} catch (Exception e) {
			LOG.error("Exception in method createEvent: "+e.getMessage());
		}
		return false;
	}

	/**
	 *
	 * @param appName The custom event name to record the event under
	 * @param attributes The key/value pairs of NR custom event parameters
	 * @return true if event is sent successfully, otherwise return false;
	 */
	public boolean createEvent(String appName, Map<String, Object> attributes) {
		// Same as above, but the event is recorded under the given name instead of
		// instrumentation_event_name.
		try {
			attributes.put("pod_name", m_podName);
			attributes.put("Worker", m_workerName);
			attributes.put("Domain", "com.elverel.instrumentation.custom");
			NewRelic.getAgent().getInsights().recordCustomEvent(appName, attributes);
			// Add appName to attributes for local metrics file logging
			attributes.put("appName", appName);
			this.logInstrumentationMetricsToFile(this.convertMapToString(attributes));
			return true;
		} catch (Exception e) {
			LOG.error("Exception in method createEvent: "+e.getMessage());
		}
		return false;
	}

	/**
	 * public method that creates custom attributes to NR event.
	 * @param key the key for custom attribute.
	 * @param value the value for custom attribute.
	 * @return true if custom attribute is added successfully, otherwise return false;
	 */
	public boolean addCustomAttribute(String key, String value) {
		try {
			NewRelic.addCustomParameter(key, value);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in method addCustomTransaction: "+ e.getMessage());
		}
		return false;
	}

	/**
	 * public method that creates custom attributes to NR event.
	 * @param key the key for custom attribute.
	 * @param value the value for custom attribute.
	 * @return true if custom attribute is added successfully, otherwise return false;
	 */
	public boolean addCustomAttribute(String key, Number value) {
		try {
			NewRelic.addCustomParameter(key, value);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in method addCustomTransaction: "+ e.getMessage());
		}
		return false;
	}

    /**
     * private method that gets "app_name" from New Relic config.
     * @return true if we can load "app_name" from New Relic config, otherwise false;
     */
	private boolean setAppName() {
		try {
			// Example: "web-app.prod;extra" becomes "web_app_prod". A missing app_name gives null,
			// which throws on contains, so this returns false.
			this.m_appName = (String) NewRelic.getAgent().getConfig().getValue("app_name", null);
			// Strip anything appended after ";" in the app_name
			if (this.m_appName.contains(";")) {
				this.m_appName = this.m_appName.substring(0, this.m_appName.indexOf(";"));
			}
			this.m_appName = this.m_appName.replaceAll("[.-]", "_");
			return true;
		} catch (Exception e) {
			LOG.error("Exception in loading app_name from Newrelic.yml file, NR thread interruptted: " + e.getMessage());
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}
		return false;
	}

    /**
     * private method that gets "instrumentation_event_name" from New Relic config.
     * @return true if we can load "instrumentation_event_name" from New Relic config, otherwise false;
     */
	private boolean setInstrumentationEventName() {
		try {
			this.m_instrumentationEventName = (String) NewRelic.getAgent().getConfig().getValue("instrumentation_event_name", null);
			// A missing value throws on null here, so the field stays null and isValidConfig
			// rejects it.
			this.m_instrumentationEventName = this.m_instrumentationEventName.replaceAll("[.-]", "_");
			return true;
		} catch (Exception e) {
			LOG.error("Exception in loading instrumentation_event_name from Newrelic.yml file, NR thread interruptted: "+e.getMessage());
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}
		return false;
	}

    /**
     * private method that gets "pod_name" from New Relic config.
     * @return true if we can load "pod_name" from New Relic config, otherwise false;
     */
	private boolean setPodName() {
		try {
			this.m_podName = (String) NewRelic.getAgent().getConfig().getValue("pod_name", null);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in loading pod_name from Newrelic.yml file, NR thread interruptted: "+e.getMessage());
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}
		return false;
	}

    /**
     * private method that gets "worker_name" from New Relic config.
     * @return true if we can load "worker_name" from New Relic config, otherwise false;
     */
	private boolean setWorkerName() {
		try {
			this.m_workerName = (String) NewRelic.getAgent().getConfig().getValue("worker_name", null);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in loading worker_name from Newrelic.yml file, NR thread interruptted: "+e.getMessage());
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}
		return false;
	}

    /**
     * private method that gets "jmx_collection_flag" from New Relic config.
     * @return true if we can load "jmx_collection_flag" from New Relic config, otherwise false;
     */
	private boolean setJmxCollectionFlag() {
		try {
			// Defaults to false when absent; a non-Boolean value throws ClassCastException and
			// this returns false.
			this.m_jmxCollectionFlag = NewRelic.getAgent().getConfig().getValue("jmx_collection_flag", false);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in loading jmx_collection_flag from Newrelic.yml file, NR thread interruptted: "+e.getMessage());
			if (this.m_thread != null)
				this.m_thread.interrupt();
		}
		return false;
	}

    /**
     * private method that gets New Relic config.
     */
	private void getConfig() {
		// Each setter catches its own failure, so one missing key does not stop the others from
		// loading.
		setAppName();
		setPodName();
		setWorkerName();
		setJmxCollectionFlag();
		setInstrumentationEventName();
	}

    /**
     * method that checks whether New Relic config is valid.
     * @return true if New Relic config is valid, otherwise false;
     */
	public boolean isValidConfig() {
		if (this.m_instrumentationEventName == null) {
			LOG.error("instrumentation_event_name can not be null");
		}
		// Also false when jmx_collection_flag is off, so a complete config with collection
		// disabled counts as invalid.
		if (this.m_appName == null || this.m_podName == null || this.m_workerName == null || this.m_instrumentationEventName == null) {
			return false;
		} else {
			return this.m_jmxCollectionFlag;
		}
	}


    /**
     * private method that collects JMX metrics from MBeanServer and sends them to New Relic.
     * @param domainName a domain pattern
     */
	@SuppressWarnings("null")
    private void collect(String domainName) {
		
		ObjectName on = null;
		try {
			on = new ObjectName(domainName);
		} catch (MalformedObjectNameException e1) {
			LOG.info("Domian " + domainName +" Not Existed, Skipped !");
			return;
		}
		
		try {
			// On any query failure the platform server is fetched again and queried once more; a
			// second failure is not caught here.
			instances = m_mBeanServer.queryMBeans(on, null);
		}catch(Exception e) {
			m_mBeanServer = ManagementFactory.getPlatformMBeanServer();
			instances = m_mBeanServer.queryMBeans(on, null);
		}

		Iterator<ObjectInstance> iterator = instances.iterator();
		while (iterator.hasNext()) {
			ObjectInstance instance = iterator.next();

			try {
				// The first, case-insensitive test already matches every MemoryPool name; of the
				// later tests only the Runtime one adds anything.
				String curObjectName = instance.getObjectName().toString();
				// Exclude the MemoryPool and Runtime related metrics
				if (curObjectName.toLowerCase().contains(("type=MemoryPool").toLowerCase())
					|| curObjectName.startsWith("java.lang:type=MemoryPool")
					|| curObjectName.startsWith("java.lang:type=Runtime")
					|| curObjectName.startsWith("java.lang:name=G1 Survivor Space,type=MemoryPool")
					|| curObjectName.startsWith("java.lang:name=G1 Eden Space,type=MemoryPool")
					|| curObjectName.startsWith("java.lang:name=CodeHeap 'non-profiled nmethods',type=MemoryPool")
					|| curObjectName.startsWith("java.lang:name=CodeHeap 'non-nmethods',type=MemoryPool")
					|| curObjectName.startsWith("java.lang:name=Compressed Class Space,type=MemoryPool")
					|| curObjectName.startsWith("java.lang:name=Metaspace,type=MemoryPool")){
					continue;
				}
				
				writeAttributes(instance.getObjectName());
				NewRelic.getAgent().getInsights().recordCustomEvent(m_instrumentationEventName, m_eventAttributes);
				logInstrumentationMetricsToFile(this.convertMapToString(m_eventAttributes));
				// m_eventAttributes is shared across MBeans and cleared after each event, so one
				// MBean's attributes do not carry into the next.
				m_eventAttributes.clear();
				
			} catch (RuntimeMBeanException | InstanceNotFoundException | IntrospectionException
					| AttributeNotFoundException | ReflectionException | MBeanException e) {
				LOG.error("Exceptions on collecting MBean (Instrumentation Library Version 3.0.1)-" + instance.getObjectName() + ": " + e.getMessage());
				m_eventAttributes.clear();
			}
		}
	}

    /**
     * helper method that stringifies the attributes.
     * @param map a map
     * @return the stringified attributes
     */
	public String convertMapToString(Map<String, Object> map){

       // Example: entries a=1 and b=2 give "{a=1, b=2}"; the order follows the map's iteration
       // order.
       String mapAsString =  map.keySet().stream()
                .map(key -> key + "=" + map.get(key))
                .collect(Collectors.joining(", ", "{", "}"));
      return mapAsString;
	}



    /**
     * private method that collects the attributes of the MBean with the given Objectname into the event attributes.
     * @param objectName the objectName of MBeans we want to collect
     */
	private void writeAttributes(ObjectName objectName) throws InstanceNotFoundException, IntrospectionException, ReflectionException, AttributeNotFoundException, MBeanException {
		MBeanInfo info = m_mBeanServer.getMBeanInfo(objectName);
		MBeanAttributeInfo[] attrInfo = info.getAttributes();
		
		String m_mbeanName = objectName.getKeyProperty("name");
		String m_mbeanType = objectName.getKeyProperty("type");
		String m_mbeanDomainName = objectName.getDomain();
		String instrumentedName = null;
		// If the domain of mbean equals to com.elverel.instrumentation, fetch instrumented name
		if (m_mbeanDomainName.equals("com.elverel.instrumentation")) {
			// Read before the attribute loop so the per-minute counters can be reset right after
			// their values are taken.
			instrumentedName = (String) m_mBeanServer.getAttribute(objectName, "InstrumentedName");
		}
		// Missing name or type keys become empty strings, so the comparisons below and the event
		// fields never see null.
		if(m_mbeanName == null) {
			m_mbeanName = "";
		}           
		if(m_mbeanType == null) {
			m_mbeanType = "";
		}

		if(m_mbeanType != null && !m_mbeanType.equalsIgnoreCase("MemoryPool")) {

			for (MBeanAttributeInfo attr : attrInfo) {
				String attribute = attr.getName();
				// Password attributes are never read or sent.
				if (attribute.equals("Password")) {
					continue;
				}

				Object value = m_mBeanServer.getAttribute(objectName, attribute);

				// Composite values are flattened to one entry per key: attribute Latency with keys
				// P50 and P90 gives Latency.P50 and Latency.P90.
				if(value != null && value.getClass().getName().equals("javax.management.openmbean.CompositeDataSupport")) {
					CompositeDataSupport cds = (CompositeDataSupport)value;
					for (String s : cds.getCompositeType().keySet()) {
						String ns = attribute+'.'+s;
						// Filter out P10,P25,P75,P90 for vizqlservice and dataserver
						if ((m_mbeanName.equals("vizqlservice") || m_mbeanName.equals("dataserver")) && (ns.endsWith("P10") || ns.endsWith("P75") || ns.endsWith("P25") || ns.endsWith("P90"))) {
							continue;
						}
						m_eventAttributes.put(ns, cds.get(s));
					}

				} else {
					m_eventAttributes.put(attribute, value);
					// After sent invocation count or exception count in one minute, rebase the counter in MethodMetrics to 0
					if (instrumentedName != null && (attribute.equals("InvocationCountInOneMinute") || attribute.equals("ExceptionCountInOneMinute"))) {
						resetCounter(instrumentedName, attribute);
					}
				}
			}
		}
		else {
			// MemoryPool MBeans add nothing to the event.
			return;
		}

		// Written after the attributes, so these replace any attribute of the same name.
		m_eventAttributes.put("pod_name", m_podName);
		m_eventAttributes.put("Worker", m_workerName);
		m_eventAttributes.put("Domain", m_mbeanDomainName);
		m_eventAttributes.put("Type", m_mbeanType);
		m_eventAttributes.put("MBeanName", m_mbeanName);
		m_eventAttributes.put("ObjectName", objectName);
	}

	/**
	 * public method that starts the JMX collection thread.
	 */
	public void start() {
		NewRelic.getAgent().getLogger().log(Level.INFO,"Instrumentation: Starting the NR thread for" + m_appName);
		if (m_thread == null)
			m_thread = new Thread(new Runnable() {

				public void run() {
					while (true) {
						try {
                            // The loop has no exit: an InterruptedException during sleep is logged
                            // and the next pass begins.
                            for (String domainName: m_mbeanDomain_list) {
                                try {
                                    collect(domainName);
                                } catch (RuntimeException e) {
                                    m_eventAttributes.clear();
                                    LOG.error("Exception collecting domain " + domainName + ": " + e);
                                }
                            }
							Thread.sleep(m_delayTime);
						} catch (InterruptedException e) {
							LOG.error(e.getMessage());
						}
					}
				}
			});
		// m_thread is created once; later calls start it only when it is not alive. An invalid
		// configuration, such as collection turned off, never starts it.
		if (m_thread != null && !m_thread.isAlive() && isValidConfig()) {
			m_thread.setUncaughtExceptionHandler(m_handler);
			m_thread.setName("JMXClientThread" + m_appName);
			m_thread.start();
		}
	}

	/**
	 * private method that resets the input JMX metrics to 0.
	 */
	private void resetCounter(String instrumentedName, String counter)  {
			InstrumentationUtil.getMethodMBean(instrumentedName).flushCounter(counter);
	}

    /**
     * private method that gets domain list from the "JMXMetricsConfiguration.json" resource.
     */
	private ArrayList<String> getDomainList() {
		ArrayList<String> domainPatternArr  = new ArrayList ();
        try {
            // The resource is a JSON object keyed by service name, each value an array of
            // ObjectName pattern strings.
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("JMXMetricsConfiguration.json");
            String instrumentationServiceName = System.getProperty("instrumentationServiceName");
            
            // fetch domain pattern list from JMXMetricsConfiguration.json
            
            ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode = mapper.readValue(in, JsonNode.class);
            // An unset property or an unknown service falls back to the "generic" entry.
            if (instrumentationServiceName == null || jsonNode.get(instrumentationServiceName) == null) {
            	// Output warn message that instrumentationServiceName cannot be found in JMX Metrics Configuration file
            	LOG.warn(String.format("ServicName %s cannot be found in JMXMetricsConfiguration.json file, Will use default generic domain patterns.", instrumentationServiceName));
            	instrumentationServiceName = "generic";
            }
            for (JsonNode domainPattern: jsonNode.get(instrumentationServiceName)) {
            	domainPatternArr.add(domainPattern.textValue());
            }
        } catch (Exception e) {
			// Any failure, such as a missing resource, returns whatever was added before it,
			// usually an empty list, so collection passes then query nothing.
			LOG.error(String.format("Get domain list error: %s .", e.getMessage()));
        }
        return domainPatternArr;

    }

	/**
	 * private method that gets the logging flag that determine whether we should log the instrumentation JMX metrics to a local file.
	 */
	private boolean getInstrumentationMetricsLoggingFlag() {
		boolean instrumentationMetricsLoggingFlag = true;
		try {
			// Determine whether to enable writing instrumentation JMX metrics into local file
			String isMetricsLoggingDisabled = System.getProperty("instrumentationJMXLoggingDisabled");
			// An unset property makes equals throw on null; the catch keeps the default true, so
			// logging is on unless the value is exactly "true".
			instrumentationMetricsLoggingFlag = !isMetricsLoggingDisabled.equals("true"); // If the flag is not set or setting value is false, we will enable the logging
		} catch (Exception e) {
			LOG.error(String.format("Get instrumentationJMXLoggingDisabled flag error: %s .", e.getMessage()));
		}
		return instrumentationMetricsLoggingFlag;
	}

	/**
	 * private method that logs the given metrics if logging is enabled.
	 */
	private void logInstrumentationMetricsToFile(String metrics) {
		if (m_instrumentationMetricsLoggingFlag) {
			// write the metrics to the log
			LOG.info(metrics);
		}
	}
}
