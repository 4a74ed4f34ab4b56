/*
 * Sign-up data held as package-private strings with setters and no getters.
 */
package lanvivel.commons.social.server;

public class SignUpPayLoad {

	String socialMediaId;
	String bleId;
	/**
	 * password has no setter, so it stays null unless assigned directly from this package.
	 */
	String password;
	String name;
	String gender;
	String emailId;
	String deviceID;
	String mobileNumber;
	/**
	 * Kept as text, not a boolean, so callers pass a string value.
	 */
	String isCloveUser;
	String verificationCode;
	String gcmRegKey;
	String birthDate;
	String role;
	String cloveDeviceBleId;

	public void setSocialMediaId(String socialMediaId) {
		this.socialMediaId = socialMediaId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setDeviceID(String deviceId) {
		this.deviceID = deviceId;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setBleId(String bleId) { this.bleId = bleId; }

	public void setIsCloveUser(String isCloveUser) {
		this.isCloveUser = isCloveUser;
	}

	public void setCloveDeviceBleId(String cloveDeviceBleId) {
		this.cloveDeviceBleId = cloveDeviceBleId;
	}

	public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }

	public void setGcmRegKey(String gcmRegKey) {this.gcmRegKey = gcmRegKey;	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	/**
	 * Declared below the setters but serialized like any other field.
	 */
	String country;

	public void setCountry(String country) { this.country = country; }

}
