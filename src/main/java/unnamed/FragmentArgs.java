package unnamed;

/**
 * The host of the Meizu SyncFragment, told when the watch has sent all its data.
 */
public interface FragmentArgs {

    void onMeizuDeviceSyncComplete();
}
