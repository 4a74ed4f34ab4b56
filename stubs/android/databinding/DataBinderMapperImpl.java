// Stand-in for the app-level mapper that the data-binding compiler generates in the app (not in the tree): it
// merges the mappers of the modules that use data binding, here com.app.meizuapp.
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.app.meizuapp.DataBinderMapperImpl");
    }
}
