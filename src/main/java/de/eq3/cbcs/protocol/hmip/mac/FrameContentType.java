package de.eq3.cbcs.protocol.hmip.mac;

public enum FrameContentType  {

	COMPRESSED_ICMP, HM_IP_APPLICATION, HM_IP_NETWORK_MANAGEMENT, HM_IP_ROUTE_MANAGEMENT;


}
