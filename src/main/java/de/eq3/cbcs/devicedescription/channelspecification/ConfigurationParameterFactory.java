/*
 * Builds, once and lazily, a single shared map from parameter keys to static configuration
 * parameters for channels. A fixed sequence of category factories fills this map in turn.
 * getConfigurationParameterList creates and fills the map on its first call under the class lock,
 * then returns the same instance on every later call. addGeneratedParameters merges further
 * entries into that instance and forces the static fill first if it has not yet run.
 */
package de.eq3.cbcs.devicedescription.channelspecification;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.BlindCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.ClimateCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.ClimateGeneralConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.DimmerCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.DimmerOutputBehaviourCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.GeneralConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.HeatingCoolingCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.LinkConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.MaintenanceConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.RouterFilterConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.RouterStaticRouteConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.SwitchCalendarConfigurationParameterFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class ConfigurationParameterFactory. Mainly used to generate a list of static Configuration Parameters for each
 * Channel.
 */
public class ConfigurationParameterFactory {

  /** The configuration parameter list. */
  private static HashMap<ParameterMapKey, ConfigurationParameter> configurationParameterList;

  /**
   * Gets the configuration parameter list.
   * 
   * @return the configuration parameter list
   */
  @SuppressWarnings("nls")
  public synchronized static HashMap<ParameterMapKey, ConfigurationParameter> getConfigurationParameterList() {
    // The null check and the fill both run inside the static synchronized method, so concurrent
    // first callers wait and the fill happens at most once.
    if (configurationParameterList == null) {
      // The field is assigned before filling, so if a factory throws, later calls see a non-null
      // map and return its partial contents without retrying.
      configurationParameterList = new HashMap<>();
      // An exception from any factory ends the sequence, so the factories listed after the failing
      // one add nothing.
      try {
        // Every factory receives the same map instance and adds its entries in this fixed order.
        MaintenanceConfigurationParameterFactory.fillParameterList(configurationParameterList);
        GeneralConfigurationParameterFactory.fillParameterList(configurationParameterList);
        ClimateGeneralConfigurationParameterFactory.fillParameterList(configurationParameterList);
        ClimateCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        HeatingCoolingCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        RouterFilterConfigurationParameterFactory.fillParameterList(configurationParameterList);
        RouterStaticRouteConfigurationParameterFactory.fillParameterList(configurationParameterList);
        BlindCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        DimmerCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        SwitchCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        DimmerOutputBehaviourCalendarConfigurationParameterFactory.fillParameterList(configurationParameterList);
        LinkConfigurationParameterFactory.fillParameterList(configurationParameterList);
      } catch (Exception e) {
        // the entries filled so far are kept
      }
    }
    // The caller gets the shared instance itself, so changes made through it are seen by every
    // later caller.
    return configurationParameterList;
  }

  /**
   * Adds the generated parameters.
   * 
   * @param parameter the parameter
   */
  static void addGeneratedParameters(Map<ParameterMapKey, ConfigurationParameter> parameter) {
    // Calling the getter first ensures the static entries exist before the merge, so putAll
    // replaces any static entry whose key equals a generated one. A null argument makes putAll
    // throw NullPointerException.
    getConfigurationParameterList().putAll(parameter);
  }

}
