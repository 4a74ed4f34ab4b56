// Stand-in for the data-binding runtime (com.android.databinding:library, not served by any registry here): sets
// or binds a layout and hands back the generated binding of it, made by the app's mappers.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private static final DataBinderMapper MAPPER = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /** Sets the layout as the activity's content and binds it. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) bind(content.getChildAt(0), layoutId);
    }

    /** The binding of an inflated layout root, or null when no mapper knows the layout. */
    private static ViewDataBinding bind(View root, int layoutId) {
        return MAPPER.getDataBinder(null, root, layoutId);
    }
}
