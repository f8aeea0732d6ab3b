/*
 * Loads the shipped device types once from the bundled JSON resource and looks them up by label.
 * load first turns every channel type entry into a ChannelTypeDescription kept in a map by name.
 * It then builds each device type, whose channel names become ChannelDescriptions sharing those
 * objects. Configuration references of channel types and device services are resolved by
 * getConfiguration against ConfigurationParameterFactory's map.
 */
package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.channelspecification.ConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;
import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * A device type: label (e.g. "HmIP-PS"), manufacturer code, type id, update abilities and its description. The
 * shipped types come from the data file /devicetypes.json:
 * <ul>
 * <li>"channelTypes": channel type name (a ChannelType) -&gt; {"linkRole", "linkTypes", "config" and "linkConfig"
 * (references into ConfigurationParameterFactory's list: "NAME" for variant "default", "NAME@variant", or
 * "*@variant" for all parameters of a variant sorted by name), "states"}. A state is {"name", "type" (LogicalType),
 * "ops" (IOOperations bits), "default", "min", "max", "factor"/"offset" (FLOAT, raw = value * factor + offset),
 * "values" (ENUM), "status" (StatusDataType), "command" (DirectExecutionDataType)}. A part a channel type lacks is
 * null in its ChannelTypeDescription.</li>
 * <li>"deviceTypes": [{"label", "manufacturer", "id", "type", "description", "version", "updatable", "background",
 * "live", "channels": [channel type per channel index], "service" (references as "config", optional)}].</li>
 * </ul>
 */
public class DeviceType {

	/**
	 * Null until the first lookup, and still null after a failed load, so the next lookup tries
	 * again.
	 */
	private static List<DeviceType> deviceTypes;

	private final String label;
	private final int manufacturerCode;
	private final int id;
	private final boolean updatable;
	private final boolean backgroundUpdateable;
	private final boolean liveUpdateable;
	private final HMIPDeviceDescription deviceDescription;

	/**
	 * manufacturer and id are unboxed into int, so a device entry without them fails with a
	 * NullPointerException; the three update flags default to false.
	 */
	private DeviceType(JsonObject json, HMIPDeviceDescription deviceDescription) {
		this.label = json.getString("label");
		this.manufacturerCode = json.getInteger("manufacturer");
		this.id = json.getInteger("id");
		this.updatable = json.getBoolean("updatable", false);
		this.backgroundUpdateable = json.getBoolean("background", false);
		this.liveUpdateable = json.getBoolean("live", false);
		this.deviceDescription = deviceDescription;
	}

	/**
	 * @return the shipped device type with that label, or null
	 */
	public static DeviceType getDeviceType(String label) {
		// Linear scan in file order: with duplicate labels the first entry wins, and an unknown
		// label gives null.
		for (DeviceType deviceType : getDeviceTypes()) {
			if (deviceType.label.equals(label)) {
				return deviceType;
			}
		}
		return null;
	}

	/**
	 * synchronized makes concurrent first callers wait for a single load; every later call returns
	 * the same list.
	 */
	private static synchronized List<DeviceType> getDeviceTypes() {
		if (deviceTypes == null) {
			deviceTypes = load();
		}
		return deviceTypes;
	}

	private static List<DeviceType> load() {
		try (InputStream in = DeviceType.class.getResourceAsStream("/devicetypes.json");
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The delimiter \\A matches only at the start of input, so next() returns the whole
			// file as one string.
			JsonObject file = new JsonObject(scanner.useDelimiter("\\A").next());
			JsonObject channelTypesJson = file.getJsonObject("channelTypes");
			Map<String, ChannelTypeDescription> channelTypes = new HashMap<>();
			// All channel types are built before any device type, so a device may name a channel
			// type defined anywhere in the file; an unknown name aborts the whole load.
			for (String name : channelTypesJson.fieldNames()) {
				channelTypes.put(name, createChannelType(name, channelTypesJson.getJsonObject(name)));
			}
			List<DeviceType> result = new ArrayList<>();
			for (Object o : file.getJsonArray("deviceTypes")) {
				JsonObject json = (JsonObject) o;
				List<ChannelDescription> channels = new ArrayList<>();
				for (Object channelType : json.getJsonArray("channels")) {
					if (!channelTypes.containsKey(channelType)) {
						throw new IllegalStateException("Unknown channel type " + channelType);
					}
					channels.add(new ChannelDescription(channelTypes.get(channelType)));
				}
				// version defaults to 1, and without a "service" array getConfiguration yields a
				// null service description.
				result.add(new DeviceType(json, new HMIPDeviceDescription(json.getString("type"),
						json.getString("description"), json.getInteger("version", 1), channels,
						getConfiguration(json.getJsonArray("service")))));
			}
			return result;
		} catch (IOException | NoSuchTypeConverterException e) {
			throw new IllegalStateException("Cannot read the device types", e);
		}
	}

	private static ChannelTypeDescription createChannelType(String name, JsonObject json)
			throws NoSuchTypeConverterException {
		List<LinkType> linkTypes = new ArrayList<>();
		// A missing linkTypes array gives an empty list; valueOf throws IllegalArgumentException
		// for an unknown name, as it does for the channel type name and linkRole below.
		for (Object linkType : json.getJsonArray("linkTypes", new JsonArray())) {
			linkTypes.add(LinkType.valueOf((String) linkType));
		}
		StateDescription states = null;
		// No states key leaves the state description null, while an empty array gives an empty
		// one.
		if (json.containsKey("states")) {
			List<StateParameter> parameters = new ArrayList<>();
			for (Object state : json.getJsonArray("states")) {
				parameters.add(createStateParameter((JsonObject) state));
			}
			states = new StateDescription(parameters);
		}
		return new ChannelTypeDescription(ChannelType.valueOf(name), LinkRole.valueOf(json.getString("linkRole", "NONE")),
				linkTypes, getConfiguration(json.getJsonArray("config")), getConfiguration(json.getJsonArray("linkConfig")),
				states);
	}

	private static StateParameter createStateParameter(JsonObject json) throws NoSuchTypeConverterException {
		LogicalType type = LogicalType.valueOf(json.getString("type"));
		// Stays null for types other than FLOAT and ENUM, so AbstractParameter picks the
		// converter; for STRING that throws NoSuchTypeConverterException, which load wraps.
		ITypeConverter converter = null;
		Object defaultValue = json.getValue("default");
		Object min = json.getValue("min");
		Object max = json.getValue("max");
		if (type == LogicalType.FLOAT) {
			converter = new DoubleToInteger(json.getDouble("factor", 1.0), json.getDouble("offset", 0.0));
		} else if (type == LogicalType.ENUM) {
			// For ENUM, min and max become the first and last listed value and the default falls
			// back to the first: values ["A","B","C"] without default give default "A", min "A",
			// max "C". values[0] is evaluated first, so an empty array throws
			// ArrayIndexOutOfBoundsException.
			String[] values = json.getJsonArray("values").stream().map(String.class::cast).toArray(String[]::new);
			converter = new StringEnumToInteger(values);
			defaultValue = json.getString("default", values[0]);
			min = values[0];
			max = values[values.length - 1];
		}
		String status = json.getString("status");
		String command = json.getString("command");
		// byteValue keeps the low 8 bits of ops, and a missing ops key throws
		// NullPointerException; status and command stay null when absent.
		return new StateParameter(json.getString("name"), type, new IOOperations(json.getInteger("ops").byteValue()),
				converter, defaultValue, min, max, status == null ? null : StatusDataType.valueOf(status),
				command == null ? null : DirectExecutionDataType.valueOf(command));
	}

	private static ConfigurationDescription getConfiguration(JsonArray references) {
		if (references == null) {
			return null;
		}
		Map<ParameterMapKey, ConfigurationParameter> all = ConfigurationParameterFactory.getConfigurationParameterList();
		List<ConfigurationParameter> parameters = new ArrayList<>();
		for (Object reference : references) {
			String[] parts = ((String) reference).split("@");
			String variant = parts.length > 1 ? parts[1] : "default";
			if ("*".equals(parts[0])) {
				// Sorting by name makes a "*" expansion independent of the map's iteration order;
				// a variant with no parameters adds nothing.
				all.entrySet().stream().filter(e -> e.getKey().getVariant().equals(variant)).map(Map.Entry::getValue)
						.sorted(Comparator.comparing(AbstractParameter::getName)).forEach(parameters::add);
			} else if (all.containsKey(new ParameterMapKey(parts[0], variant))) {
				parameters.add(all.get(new ParameterMapKey(parts[0], variant)));
			} else {
				throw new IllegalStateException("Unknown configuration parameter " + reference);
			}
		}
		return new ConfigurationDescription(parameters);
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}

	public HMIPDeviceDescription getDeviceDescription() {
		return deviceDescription;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public boolean isBackgroundUpdateable() {
		return backgroundUpdateable;
	}

	public boolean isLiveUpdateable() {
		return liveUpdateable;
	}
}
