/*
 * Abstract activity base that, on creation, inflates the layout a subclass names and then passes
 * the saved state to the subclass's setup hook.
 */
package callemex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.BaseView;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    private static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData, so subclasses can look up views inside that hook.
        setContentView(getLayoutId());
        initData(savedInstanceState);
    }

    protected abstract void initData(Bundle bundle);

    protected abstract int getLayoutId();

}
