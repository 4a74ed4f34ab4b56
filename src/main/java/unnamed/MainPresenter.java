package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Presenter of the callemex main screen: each load gives the attached view a message stamped
 * with the time it was loaded, so a reload shows as a new message.
 */
public class MainPresenter {

    private MainContract.View view;

    public void attachView(MainContract.View view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadMessage() {
        if (view != null) {
            view.showMessage("Message loaded at "
                    + new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
        }
    }
}
