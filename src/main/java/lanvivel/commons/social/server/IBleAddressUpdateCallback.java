/*
 * Result callback for the device update request: exactly one of the two is called per response.
 */
package lanvivel.commons.social.server;

public interface IBleAddressUpdateCallback {
	void onSuccess();
	void onFailure();
}
