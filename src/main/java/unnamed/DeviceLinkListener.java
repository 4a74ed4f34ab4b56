package unnamed;

/**
 * Listener of a DeviceLink.
 */
public interface DeviceLinkListener {
}
