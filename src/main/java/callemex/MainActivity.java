/*
 * Screen that shows a message produced by a presenter. Setup attaches this view to a new presenter
 * and requests the message, each tap on the message requests it again, and destruction detaches
 * the view.
 */
package callemex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.MainContract;
import unnamed.MainPresenter;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainContract.View {

    private static final String TAG = MainActivity.class.getSimpleName();

    private MainPresenter presenter;

    private TextView messageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle bundle) {
        // The views exist here because BaseActivity.onCreate calls setContentView before this
        // hook.
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setOnClickListener(this);
        presenter = new MainPresenter();
        presenter.attachView(this);
        presenter.loadMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        presenter.loadMessage();
    }
}
