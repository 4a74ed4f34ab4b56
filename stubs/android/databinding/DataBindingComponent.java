// Stand-in for the data-binding runtime (com.android.databinding:library, not served by any registry here): the
// binding adapters' holder handed to each binding; this app's layouts use no adapters, so it is empty.
package android.databinding;

public interface DataBindingComponent {
}
