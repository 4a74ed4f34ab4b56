/*
 * Turns a layout resource id plus that layout's root view into the generated binding object for
 * it. A static table maps the two known layout ids to the local indexes 1 and 2. The single-view
 * getDataBinder reads that index, requires the view's tag, and builds a binding only when the tag
 * matches the layout's expected tag string. Unknown layouts give null, and collectDependencies
 * returns the base adapters mapper as this mapper's one dependency.
 */
package com.app.meizuapp;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import com.renvaria.android.titanconnected.R;
import unnamed.ActivityAlarmBindingImpl;
import unnamed.ActivityAlarmSettingBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  
  private static final SparseIntArray viewIdToLayoutId = new SparseIntArray(2);
  
  static {
    viewIdToLayoutId.put(R.layout.activity_alarm, 1);
    viewIdToLayoutId.put(R.layout.activity_alarm_setting, 2);
  }
      
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so any unregistered layout id skips the
    // block and returns null.
    int localizedLayoutId = viewIdToLayoutId.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // For example, an activity_alarm root tagged "layout/activity_alarm_0" gets an
          // ActivityAlarmBindingImpl; any other tag throws rather than returning null.
          if("layout/activity_alarm_0".equals(tag)) {
            return new ActivityAlarmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm is invalid. Received: " + tag);
      }
        case  2: {
          if("layout/activity_alarm_setting_0".equals(tag)) {
            return new ActivityAlarmSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm_setting is invalid. Received: " + tag);
      }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked, and even a registered layout ends in null, since no
    // case here builds a binding from several roots.
    int localizedLayoutId = viewIdToLayoutId.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
    mappers.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return mappers;
  }
}
