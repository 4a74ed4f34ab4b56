package unnamed;

import android.app.Service;

/**
 * Told when the Meizu watch service (MeizuBluetoothHandlerService) has announced itself.
 */
public interface MeizuServiceListener {

    void onServiceReady(Service service);
}
