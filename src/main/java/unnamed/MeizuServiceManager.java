package unnamed;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;

/**
 * Hands out the running Meizu watch service and ends it on unpair.
 */
public class MeizuServiceManager {

    private static final MeizuServiceManager INSTANCE = new MeizuServiceManager();

    private MeizuServiceManager() {
    }

    public static MeizuServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The started service, or null while none runs.
     */
    public MeizuBluetoothHandlerService getService() {
        return MeizuBluetoothHandlerService.getInstance();
    }

    /**
     * Stops the running service; its onDestroy releases the watch connection.
     */
    public void disconnect() {
        MeizuBluetoothHandlerService service = getService();
        if (service != null) {
            service.stopService();
        }
    }
}
