/*
 * Holds one over-the-air update message carried in a MAC frame and converts it to and from its
 * byte payload. setPayload decodes the first byte into the message type and pause flag, then fills
 * only the fields that type carries. generatePayload writes those fields back in the same layout,
 * and getRawFrameData appends that payload after the header bytes. The message type must be set,
 * by setPayload or setOTAUFrameType, before generating a payload or calling getFrameType, since
 * both switch on it.
 */
package de.eq3.cbcs.protocol.hmip.application.otau;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.mac.MacFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class OTAUFrame extends MacFrame{
    
    /**
     * OTAU Frame Type.
     */
    private OTAUFrameType otauFrameType;
    
    /**
     * Address of the update frame. (UPDATE_DATA, UPDATE_CONTINUE)
     */
    private int updateFrameAddress;
    
    /**
     * Manufacturer code.
     */
    private int manufacturerCode;
    
    /**
     * Device type.
     */
    private int deviceType;
    
    /**
     * Firmware size.
     */
    private int dataSize;
    
    /**
     * Identifies the current update process.
     */
    private int updateId;
    
    /**
     * Major, minor and patch version are carried only by UPDATE_INIT and parse to 0..255 each.
     */
    private int firmwareVersionMajor;
    
    private int firmwareVersionMinor;
    
    private int firmwareVersionPatch;
    
    private ListenerMode listenerMode;
    
    /**
     * Four bytes taken from an UPDATE_DO payload and written back unchanged by generatePayload.
     */
    private byte[] imageMac;
    
    /**
     * Image bytes of an UPDATE_DATA message; generatePayload writes the whole backing array, not
     * just up to the position.
     */
    private ByteBuffer updateData;
    
    private OTAUStatus answer;
    
    /**
     * Mirrors bit 0x10 of the first payload byte, both when parsing and when generating.
     */
    private boolean pause;
    
    public OTAUFrame(ApplicationHeader header) {
        super(header);
    }
    
    public boolean isPause() {
        return this.pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public ByteBuffer getUpdateData() {
        return this.updateData;
    }

    public void setUpdateData(ByteBuffer updateData) {
        this.updateData = updateData;
    }

    public OTAUFrameType getOTAUFrameType() {
        return this.otauFrameType;
    }

    public void setOTAUFrameType(OTAUFrameType otauFrameType) {
        this.otauFrameType = otauFrameType;
    }
    
    public int getUpdateFrameAddress() {
        return this.updateFrameAddress;
    }

    public void setUpdateFrameAddress(int updateFrameAddress) {
        this.updateFrameAddress = updateFrameAddress;
    }

    public int getManufacturerCode() {
        return this.manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDataSize() {
        return this.dataSize;
    }

    public void setDataSize(int firmwareSize) {
        this.dataSize = firmwareSize;
    }

    public int getUpdateId() {
        return this.updateId;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }
    
    public int getFirmwareVersionMajor() {
        return this.firmwareVersionMajor;
    }

    public void setFirmwareVersionMajor(int firmwareVersionMajor) {
        this.firmwareVersionMajor = firmwareVersionMajor;
    }

    public int getFirmwareVersionMinor() {
        return this.firmwareVersionMinor;
    }

    public void setFirmwareVersionMinor(int firmwareVersionMinor) {
        this.firmwareVersionMinor = firmwareVersionMinor;
    }

    public int getFirmwareVersionPatch() {
        return this.firmwareVersionPatch;
    }

    public void setFirmwareVersionPatch(int firmwareVersionPatch) {
        this.firmwareVersionPatch = firmwareVersionPatch;
    }

    public OTAUStatus getAnswer() {
        return this.answer;
    }

    public void setAnswer(OTAUStatus answer) {
        this.answer = answer;
    }
    
    public byte[] getImageMac() {
        return this.imageMac;
    }

    public void setImageMac(byte[] imageMac) {
        this.imageMac = imageMac;
    }

    @Override
    public void setPayload(byte[] payload) throws InvalidEnumValueException, InvalidParameterLengthException{
        try {
             int index = 0;
             // The low nibble of the first byte selects the message type and bit 0x10 is the pause
             // flag, e.g. 0x13 gives type value 3 with pause set. An unknown type value makes
             // getByValue throw InvalidEnumValueException, which is not caught here.
             this.otauFrameType = OTAUFrameType.getByValue(payload[index] & 0x0f);
             if(((payload[index++] & 0x10) != 0x00)) {
                 this.pause = true;
             } else {
                 this.pause = false;
             }
             switch(this.otauFrameType) {
                 case UPDATE_INIT: {
                     // UPDATE_INIT is read big-endian and spans 15 bytes with the type byte: 2
                     // bytes of manufacturer code, 4 of device type, 3 version bytes, 4 of data
                     // size, and a last byte whose low nibble is the update id. A device type or
                     // size whose top byte is 0x80 or more becomes a negative int.
                     this.manufacturerCode = ((payload[index++] & 0xff) << 8)
                             | ((payload[index++] & 0xff));
                     this.deviceType = ((payload[index++] & 0xff) << 24)
                             | ((payload[index++] & 0xff) << 16)
                             | ((payload[index++] & 0xff) <<  8)
                             | ((payload[index++] & 0xff)      );
                     this.firmwareVersionMajor = (payload[index++] & 0xff);
                     this.firmwareVersionMinor = (payload[index++] & 0xff);
                     this.firmwareVersionPatch = (payload[index++] & 0xff);
                     this.dataSize= ((payload[index++] & 0xff) << 24)
                             | ((payload[index++] & 0xff) << 16)
                             | ((payload[index++] & 0xff) <<  8)
                             | ((payload[index++] & 0xff)      );
                     this.updateId = (payload[index++] & 0x00f);
                     break;
                 }
                 case UPDATE_DATA: {
                    // The second byte packs the update id in its high nibble and the top 4 bits of
                    // a 20-bit frame address in its low nibble, e.g. 3A 12 34 gives update id 3
                    // and address 0xA1234.
                    this.updateId = (payload[index] & 0x00f0) >> 4;
                    this.updateFrameAddress = ((payload[index++] & 0x000f) << 16)
                             | ((payload[index++] & 0x00ff) <<  8)
                             | ((payload[index++] & 0x00ff)      );
                    // All bytes after the address become update data, so a 4-byte payload gives an
                    // empty buffer; the buffer is left positioned at its end, not flipped.
                    this.updateData = ByteBuffer.allocate(payload.length - index);
                    this.updateData.put(payload, index, payload.length - index);
                    break;
                 }
                 case UPDATE_DO:
                     // Four bytes are read big-endian into manufacturerCode, and imageMac receives
                     // a copy of those same four bytes, indices 1 to 4.
                     this.manufacturerCode = ((payload[index++] & 0xff) << 24)
                             | ((payload[index++] & 0xff) << 16)
                             | ((payload[index++] & 0xff) <<  8)
                             | ((payload[index++] & 0xff));
                     this.imageMac = Arrays.copyOfRange(payload, 1, index);
                     break;
                 case UPDATE_STATUS:
                     // The whole payload, including the type byte, is handed to OTAUStatus.
                     this.answer = new OTAUStatus(payload);
                     break;
                 case UPDATE_CONTINUE:
                     this.updateId = (payload[index] & 0x00f0) >> 4;
                     this.updateFrameAddress = ((payload[index++] & 0x000f) << 16)
                             | ((payload[index++] & 0x00ff) <<  8)
                             | ((payload[index++] & 0x00ff)      );
                     break;
                 case UPDATE_END:
                     // Only the high nibble of the second byte is read.
                     this.updateId = (payload[index] & 0x00f0) >> 4;
                     break;
                 default:
                     break;
             }
        } catch(IndexOutOfBoundsException ex) {
            // Any read past the end, including on an empty payload, is reported as an invalid
            // length, with the original exception as the cause.
            throw new InvalidParameterLengthException("Otau frame has invalid payload length", ex);
        }
    }

    @Override
    public ByteBuffer getRawFrameData() throws InvalidParameterLengthException {
        
        // The payload is appended after the header bytes, so the header buffer needs room for it;
        // otherwise ByteBuffer.put throws BufferOverflowException.
        final ByteBuffer bb = this.getHeader().getRawHeaderData();
        
        final byte[] payload = ByteArrayUtils.getUsedData(this.generatePayload());
        
        bb.put(payload);
        
        return bb;
        
    }

    @Override
    public HomeMaticIPFrameType getFrameType() {
        // Switching on a null otauFrameType throws NullPointerException; the default branch is
        // reached by any OTAUFrameType constant not listed here.
        switch(this.otauFrameType) {
            
            case UPDATE_INIT:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_INIT;
                
            case UPDATE_DATA:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_UPDATE_DATA;
                
            case UPDATE_DO:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_UPDATE_DO;

            case UPDATE_STATUS:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_UPDATE_STATUS;
                
            case UPDATE_CONTINUE:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_UPDATE_CONTINUE;

            case UPDATE_END:
                return HomeMaticIPFrameType.HMIP_APP_OTAU_UPDATE_END;

            default: 
                return HomeMaticIPFrameType.HMIP_APP_OTAU;

        }
    }
    
    protected ByteBuffer generatePayload() throws InvalidParameterLengthException{        
        // The buffer is a fixed 50 bytes and its position after writing marks the bytes used.
        // Writing more throws BufferOverflowException, so UPDATE_DATA can carry at most 46 image
        // bytes after its 4 leading bytes.
        final ByteBuffer data = ByteBuffer.allocate(50);

        if(this.isPause()) {
            // Bit 0x10 marks a paused frame, the same bit setPayload reads.
            data.put((byte)(this.otauFrameType.getValue() | 0x10));
        } else {
            data.put(this.otauFrameType.getValue());
        }
        
        switch(this.otauFrameType) {
            case UPDATE_INIT:
                // Writes the same 15-byte big-endian layout that setPayload reads;
                // manufacturerCode is cut to its low 16 bits.
                data.put((byte)((this.manufacturerCode >> 8) & 0xff));
                data.put((byte)( this.manufacturerCode       & 0xff));
                data.put((byte)((this.deviceType >> 24)      & 0xff));
                data.put((byte)((this.deviceType >> 16)      & 0xff));
                data.put((byte)((this.deviceType >>  8)      & 0xff));
                data.put((byte)((this.deviceType >>  0)      & 0xff));
                data.put((byte)( this.firmwareVersionMajor   & 0xff));
                data.put((byte)( this.firmwareVersionMinor   & 0xff));
                data.put((byte)( this.firmwareVersionPatch   & 0xff));
                data.put((byte)((this.dataSize    >> 24)      & 0xff));
                data.put((byte)((this.dataSize    >> 16)      & 0xff));
                data.put((byte)((this.dataSize    >>  8)      & 0xff));
                data.put((byte)((this.dataSize    >>  0)      & 0xff));
                data.put((byte)((this.updateId )             & 0xff));
                break;
                
            case UPDATE_DATA:
                // Packs update id and address as setPayload unpacks them, e.g. id 3 and address
                // 0xA1234 give 3A 12 34; higher bits of either are dropped.
                data.put((byte)(((this.updateId << 4) & 0xf0) | ((this.updateFrameAddress >> 16) & 0x0f)));
                data.put((byte)((this.updateFrameAddress >> 8)  & 0xff));
                data.put((byte)((this.updateFrameAddress >> 0)  & 0xff));
                // updateData must be set for this type.
                data.put(updateData.array());
                break;
                
            case UPDATE_DO:
                data.put(this.imageMac);
                break;
                
            case UPDATE_STATUS:
                data.put(this.answer.getSerialData());
                break;
                
            case UPDATE_CONTINUE:
                data.put((byte)(((this.updateId << 4) & 0xf0) | ((this.updateFrameAddress >> 16) & 0x0f)));
                data.put((byte)((this.updateFrameAddress >> 8)  & 0xff));
                data.put((byte)((this.updateFrameAddress >> 0)  & 0xff));
                break;
                
            case UPDATE_END:
                // The update id goes in the high nibble and the low nibble stays zero, matching
                // what setPayload reads.
                data.put((byte)((this.updateId & 0x0f) << 4));
                break;

            default: 
                // Other types produce only the type byte.
                break;
        }
        
        return data;
    }

    public ListenerMode getListenerMode() {
        return this.listenerMode;
    }

    public void setListenerMode(ListenerMode listenerMode) {
        this.listenerMode = listenerMode;
    }
}
