/*
 * Write-only request body describing a device and its hardware, filled through setters and meant
 * for Gson serialization, since every field except metaData maps to a JSON key through
 * SerializedName.
 */
package lanvivel.commons.model.entities;

import com.google.gson.annotations.SerializedName;


/**
 * With Gson's default settings, fields left null are omitted from the output, so any setter that
 * is never called removes that key from the JSON.
 */
public class SwapedDeviceRequestData {

    /**
     * customerId :
     * modelNumber :
     * serialNumber :
     * deviceName :
     * btMacAddress :
     * firmwareVersion :
     * hardwareVersion :
     * manufactureDate :
     * metaData : {"auxModelNumber":""}
     */

    @SerializedName(value="customerId")
    private String customerId;
    /**
     * Each SerializedName value equals its field name, so renaming a Java field keeps the JSON key
     * unchanged only while the annotation is left as is.
     */
    @SerializedName(value="modelNumber")
    private String modelNumber;
    @SerializedName(value="serialNumber")
    private String serialNumber;
    @SerializedName(value="deviceName")
    private String deviceName;
    @SerializedName(value="btMacAddress")
    private String btMacAddress;
    @SerializedName(value="firmwareVersion")
    private String firmwareVersion;
    @SerializedName(value="hardwareVersion")
    private String hardwareVersion;
    @SerializedName(value="manufactureDate")
    private String manufactureDate;
    /**
     * Unlike every other field here, metaData has no SerializedName annotation.
     */
    private MetaDataBean metaData;
    /**
     * Setters return void rather than this, so calls cannot be chained.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setBtMacAddress(String btMacAddress) {
        this.btMacAddress = btMacAddress;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Passing null drops the whole nested metaData object from Gson output under default settings.
     */
    public void setMetaData(MetaDataBean metaData) {
        this.metaData = metaData;
    }

    /**
     * Serializes as a nested object holding a single auxModelNumber string.
     */
    public static class MetaDataBean {
        /**
         * auxModelNumber :
         */

        private String auxModelNumber;

        public void setAuxModelNumber(String auxModelNumber) {
            this.auxModelNumber = auxModelNumber;
        }
    }
}
