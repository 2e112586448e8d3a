package android.databinding;

/** Stand-in for the data-binding runtime's component: the app declares no binding adapters. */
public interface DataBindingComponent {
}
