package unnamed;

/**
 * The main screen of the callemex app: the view shows the message its presenter loads.
 */
public interface MainContract {

    interface View extends BaseView {
        void showMessage(String message);
    }
}
