package android.databinding;

/**
 * The mapper DataBindingUtil asks, generated into the app: the app module's own mapper.
 */
class DataBinderMapperImpl extends com.rensatix.huaiangjj.DataBinderMapperImpl {
}
