package android.databinding;

import android.view.View;

/** Stand-in for the data-binding runtime's mapper: makes the binding of a layout's root view. */
public abstract class DataBinderMapper {
    /** The binding of layoutId for view, or null when the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
