/*
 * Collects the string identifiers of the core verticles and workers, each taken from
 * Class.getName() of the class it names, so every value is a fully qualified class name that
 * follows that class when it is renamed or moved to another package.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.server.core.internal.HMIPTRXWriterWorker;
import de.eq3.cbcs.server.core.live_otau.DeviceLiveUpdateSubsystem;
import de.eq3.cbcs.server.core.otau.DeviceBackgroundUpdateSubsystem;
import de.eq3.cbcs.server.core.otau.util.FirmwareLoaderFileSystem;

/**
 * Holds constants only, so any class can implement it or refer to its fields statically to reach
 * these identifiers.
 */
public interface CoreVerticleIdentifier {

	/**
	 * Names prefixed VERTICLE_ refer to verticle classes; the WORKER_ group further down refers to
	 * worker classes, some of them in other packages.
	 */
	public static final String VERTICLE_RFD_API_HANDLER = BackendCommandHandler.class.getName();
	public static final String VERTICLE_RFD_HMIP_FRAME_HANDLER = IncomingHMIPFrameHandler.class.getName();
	public static final String VERTICLE_RFD_DEVICE_INCLUSION_ACCEPT = DeviceInclusionAcceptHandler.class.getName();
	public static final String VERTICLE_BACKEND_EVENT_LOGGING = BackendEventLogger.class.getName();
	
	public static final String VERTICLE_RFD_FIRMWARE_UPDATE_SUBSYSTEM = DeviceBackgroundUpdateSubsystem.class.getName();
	public static final String VERTICLE_RFD_LIVE_FIRMWARE_UPDATE_SUBSYSTEM = DeviceLiveUpdateSubsystem.class.getName();
	
	public static final String VERTICLE_RFD_ACCESSPOINT_CLEANUP_SUBSYSTEM = AccessPointCleanupSubsystem.class.getName();
	public static final String VERTICLE_DEVICE_CONFIGURATION_CHANGER = DeviceInclusionDefaultConfigurationChanger.class.getName();
	public static final String VERTICLE_CYCLIC_SMOKE_DETECTOR_AWAKENING = CyclicSmokeDetectorAwakening.class.getName();
	
	/**
	 * The value comes from CheckDeviceExistHandler, so it equals that class's name and not the
	 * constant's name.
	 */
	public static final String VERTICLE_DEVICE_ACCESSPOINT_EXCHANGE = CheckDeviceExistHandler.class.getName();
	
	public static final String WORKER_RFD_HMIP_WRITER = HMIPTRXWriterWorker.class.getName();
	public static final String WORKER_RFD_KEYSERVER = KeyServerWorker.class.getName();
	public static final String WORKER_RFD_TRANSACTION_SUBSYSTEM = TransactionSubsystemHandler.class.getName();
	
	/**
	 * Taken from the firmware loader class in the otau.util package, so this identifier moves with
	 * that class.
	 */
	public static final String WORKER_FIRMWARE_UPDATE_LOADER = FirmwareLoaderFileSystem.class.getName();
}
