/*
 * Holds one channel's cached state values, its configuration values and its link partners, and
 * looks up state and configuration parameters in the channel type description. toJson writes these
 * three collections in the saved form and load reads them back. load adds to whatever the maps and
 * the list already hold rather than replacing it.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.StateDescription;
import de.eq3.cbcs.devicedescription.StateParameter;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel of an HmIP device. Saved as {"values": {name: [value, timestamp]}, "config": {name: value}, "links":
 * [{"id", "channel", "address", "state", "values", "pending"}]}.
 */
public class HMIPChannel implements IChannel {

	private final ChannelDescription channelDescription;
	/**
	 * Only non-null values are kept: ConcurrentHashMap rejects null values, so setParameterValue
	 * removes the entry instead.
	 */
	private final Map<String, IParameterValue> parameterValues = new ConcurrentHashMap<>();
	private final Map<String, Object> configurationValues = new ConcurrentHashMap<>();
	/**
	 * A CopyOnWriteArrayList lets callers iterate the live list from getLinkPartners while
	 * partners are added; addIfAbsent relies on LinkPartner.equals, which compares partner id and
	 * channel index only.
	 */
	private final CopyOnWriteArrayList<LinkPartner> linkPartners = new CopyOnWriteArrayList<>();

	public HMIPChannel(ChannelDescription channelDescription) {
		this.channelDescription = channelDescription;
	}

	@Override
	public ChannelDescription getChannelDescription() {
		return channelDescription;
	}

	@Override
	public StateParameter getStateParameter(String name) {
		// Linear search: the first state parameter with an equal name wins, and a channel type
		// without a state description yields null.
		StateDescription states = channelDescription.getChannelTypeDescription().getStateDescription();
		if (states != null) {
			for (StateParameter parameter : states.getParameters()) {
				if (parameter.getName().equals(name)) {
					return parameter;
				}
			}
		}
		return null;
	}

	@Override
	public ConfigurationParameter getConfigurationParameter(String name) {
		ConfigurationDescription configuration = channelDescription.getChannelTypeDescription()
				.getConfigurationDescription();
		return configuration == null ? null : configuration.getParameter(name);
	}

	@Override
	public IParameterValue getParameterValue(String name) {
		return parameterValues.get(name);
	}

	@Override
	public void setParameterValue(String name, long timestamp, Object value) {
		if (value == null) {
			parameterValues.remove(name);
		} else {
			parameterValues.put(name, new ParameterValue(value, timestamp));
		}
	}

	@Override
	public Map<String, Object> getConfigurationValues() {
		return configurationValues;
	}

	@Override
	public List<LinkPartner> getLinkPartners() {
		return linkPartners;
	}

	@Override
	public LinkPartner getLinkPartner(String deviceId, int channelIndex) {
		// The probe partner has a null address because indexOf matches by partner id and channel
		// index only, so the address plays no part in the lookup.
		int index = linkPartners.indexOf(new LinkPartner(deviceId, channelIndex, null));
		return index < 0 ? null : linkPartners.get(index);
	}

	@Override
	public void addLinkPartner(LinkPartner partner) {
		linkPartners.addIfAbsent(partner);
	}

	JsonObject toJson() {
		JsonObject values = new JsonObject();
		// Each value is saved as a two-element array, with the value at index 0 and the timestamp
		// at index 1; load reads them back by these positions.
		parameterValues.forEach((name, value) -> values.put(name,
				new JsonArray().add(value.getValue()).add(value.getTimestamp())));
		JsonArray links = new JsonArray();
		for (LinkPartner partner : linkPartners) {
			// The partner's maps are copied into HashMaps before wrapping, and a null state,
			// meaning nothing pending, is written as JSON null.
			links.add(new JsonObject().put("id", partner.getLinkPartnerID()).put("channel", partner.getChannelIndex())
					.put("address", partner.getAddress())
					.put("state", partner.getState() == null ? null : partner.getState().name())
					.put("values", new JsonObject(new HashMap<>(partner.getValues())))
					.put("pending", new JsonObject(new HashMap<>(partner.getPendingValues()))));
		}
		// The configuration values are copied the same way, so the returned JsonObject does not
		// share the channel's live map.
		return new JsonObject().put("values", values).put("config", new JsonObject(new HashMap<>(configurationValues)))
				.put("links", links);
	}

	void load(JsonObject json) {
		JsonObject values = json.getJsonObject("values", new JsonObject());
		for (String name : values.fieldNames()) {
			JsonArray value = values.getJsonArray(name);
			// Goes through setParameterValue, so a saved null value leaves no entry instead of
			// putting null into the map.
			setParameterValue(name, value.getLong(1), value.getValue(0));
		}
		configurationValues.putAll(json.getJsonObject("config", new JsonObject()).getMap());
		for (Object o : json.getJsonArray("links", new JsonArray())) {
			JsonObject link = (JsonObject) o;
			LinkPartner partner = new LinkPartner(link.getString("id"), link.getInteger("channel"),
					link.getString("address"));
			partner.getValues().putAll(link.getJsonObject("values", new JsonObject()).getMap());
			partner.getPendingValues().putAll(link.getJsonObject("pending", new JsonObject()).getMap());
			// A missing state leaves the partner's state null, meaning it is established on the
			// device; a name that is not a LinkState constant makes valueOf throw.
			if (link.getString("state") != null) {
				partner.setState(LinkState.valueOf(link.getString("state")));
			}
			// Partners are appended in saved order with a plain add.
			linkPartners.add(partner);
		}
	}
}
