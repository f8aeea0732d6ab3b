package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Application frames from device potentially contains duplicates. This class
 * contains a cache of received application frames from devices and determines
 * if the frame is a duplicate.
 */
public class HMIPApplicationFrameDuplicationChecker {

    /**
     * Timeout period for duplicated frames.
     */
    private static final long DUPLICATION_TIMEOUT = 45000;

    /**
     * Minimum timeout period for duplicated frames.
     */
    private static final long MIN_DUPLICATION_TIMEOUT = 15000;

    /**
     * Maximum entries allowed.
     */
    private static final int MAX_ENTRIES = 50;

    private static IEQ3Logger logger = EQ3LoggerFactory
	    .getLogger(HMIPApplicationFrameDuplicationChecker.class);
    private static HMIPApplicationFrameDuplicationChecker instance = null;

    public static HMIPApplicationFrameDuplicationChecker getInstance()
    {
	if (instance == null) {
	    instance = new HMIPApplicationFrameDuplicationChecker();
	}
	return instance;
    }

    private Map<String, ArrayList<FrameHistoryEntry>> frameHistory;

    public HMIPApplicationFrameDuplicationChecker() {
        frameHistory = new HashMap<String, ArrayList<FrameHistoryEntry>>();
    }

    /**
     * Check whether frame is duplicate
     *
     * @param deviceId
     *            Device Id
     * @param header
     *            Header
     * @param frame
     *            Frame
     * @param accessTime
     *            Access time
     * @return Result
     */
    public boolean isFrameDuplicated(String deviceId, ApplicationHeader header, IHomeMaticIPFrame frame,
            long accessTime) {
        int applicationSequenceNumber = header.getApplicationSequencenumber() & 0xFF;
        HomeMaticIPFrameType frameType = frame.getFrameType();
        boolean response = frameType == HomeMaticIPFrameType.HMIP_APP_ANSWER;
        if (frameType == HomeMaticIPFrameType.HMIP_APP_STATUS) {
            response = ((StatusFrame) frame).isPiggybackAppACK();
        }

        ArrayList<FrameHistoryEntry> deviceFrameHistory;
        if (frameHistory.containsKey(deviceId)) {
            deviceFrameHistory = frameHistory.get(deviceId);
        } else {
            deviceFrameHistory = new ArrayList<>();
            frameHistory.put(deviceId, deviceFrameHistory);
        }

        /**
         * Remove old entries
         */
        if (deviceFrameHistory.size() > 0) {
            FrameHistoryEntry firstEntry = deviceFrameHistory.get(0);

            // Remove entries which are older than the agreed timeout, or older than the
            // minimum timeout while the frame history exceeds the maximum
            while ((firstEntry != null && firstEntry.getTimestamp() + DUPLICATION_TIMEOUT < accessTime)
                    || (firstEntry.getTimestamp() + MIN_DUPLICATION_TIMEOUT < accessTime
                            && deviceFrameHistory.size() > MAX_ENTRIES)) {
                deviceFrameHistory.remove(firstEntry);
                if (deviceFrameHistory.size() > 0) {
                    firstEntry = deviceFrameHistory.get(0);
                } else {
                    break;
                }
            }
        }

        // Check for duplications
        for (FrameHistoryEntry frameHistoryEntry : deviceFrameHistory) {
            if (frameHistoryEntry.isDuplicate(applicationSequenceNumber, frameType, response)) {
                logger.trace("Frame with appSequenceNumber: " + applicationSequenceNumber + ", frameType: "
                        + frameType.toString() + " and response: " + response + " is duplicate to a frame from "
                        + new SimpleDateFormat("HH:mm:ss").format(new Date(frameHistoryEntry.getTimestamp())));
                return true;
            }
        }

        // add current entry to frame history
        deviceFrameHistory.add(new FrameHistoryEntry(applicationSequenceNumber, frameType, response, accessTime));

        return false;
    }

    /**
     * Remove possible responses of this request from history.
     *
     * @param accessPointId
     *            Access Point Id
     * @param deviceId
     *            Device Id
     * @param requestHeader
     *            Request Header
     */
    public void removePossibleAnswerFromHistory(String accessPointId, String deviceId, ApplicationHeader requestHeader) {
        if (frameHistory.containsKey(deviceId)) {
            ArrayList<FrameHistoryEntry> deviceFrameHistory = frameHistory.get(deviceId);
            int applicationSequenceNumber = requestHeader.getApplicationSequencenumber() & 0xFF;

            FrameHistoryEntry entryToRemove = null;
            for (FrameHistoryEntry frameHistoryEntry : deviceFrameHistory) {
                if (frameHistoryEntry.getSequenceNumber() == applicationSequenceNumber && frameHistoryEntry.isResponse()) {
                    entryToRemove = frameHistoryEntry;
                    logger.debug("AP {}: Remove possible respone from history of suspended frame {}", accessPointId,
                            requestHeader.toString());
                    break;
                }
            }
            if (entryToRemove != null) {
                deviceFrameHistory.remove(entryToRemove);
            }
        }
    }
}
