/*
 * Abstraction of a device link that exposes its address and accepts a listener.
 */
package unnamed;

public interface DeviceLink {

    String getAddress();
    void setListener(DeviceLinkListener listener);
}
