/*
 * Holds string fields for a user device record (identifiers, Bluetooth MAC, model, versions and
 * dates) and declares no methods.
 */
package lanvivel.commons.social.server;

public class BleAddressUpdateResponse {
	private String userDeviceId;
	private String customerId;
	private String deviceName;
	private String serialNumber;
	private String btMacAddress;
	private String modelNumber;
	private String firmwareVersion;
	private String manufactureDate;
	private String hardwareVersion;
	private String createdDate;
	private String lastModifiedDate;
	
}
