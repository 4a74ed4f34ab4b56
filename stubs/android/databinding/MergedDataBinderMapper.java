// Stand-in for the data-binding runtime (com.android.databinding:library, not served by any registry here): asks
// the mappers of all modules in turn. Mappers named by class are loaded when first needed, so a module whose
// mapper is missing is skipped.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MergedDataBinderMapper extends DataBinderMapper {
    private final List<DataBinderMapper> mappers = new ArrayList<>();
    private final List<String> mapperClassNames = new ArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    protected void addMapper(String mapperClassName) {
        mapperClassNames.add(mapperClassName);
    }

    private synchronized List<DataBinderMapper> all() {
        for (String name : mapperClassNames) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                // That module is not in this build.
            }
        }
        mapperClassNames.clear();
        return mappers;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : all()) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : all()) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
