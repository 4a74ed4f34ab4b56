/*
 * A write-only value holder: each setter stores its argument unchanged, with no checks, and the
 * package-private fields are the only way to read the values back.
 */
package lanvivel.commons.social.server;

/**
 * Body of iot/user/device: the paired watch as the server records it for the user.
 */
public class BleAddressUpdatePayload {

	/**
	 * Any field whose setter is never called stays null; calling a setter again replaces the
	 * earlier value.
	 */
	String watchMac;
	String deviceCode;
	String deviceModel;
	String firmwareVersion;
	String hardwareVersion;
	String extraInfo;
	String deviceName;
	String checksum;

	public void setWatchMac(String watchMac) {
		this.watchMac = watchMac;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
}
