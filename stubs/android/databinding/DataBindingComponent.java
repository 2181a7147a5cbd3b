// Stand-in for the Android data binding runtime, which no registry serves (Maven Central has only its
// base library).
package android.databinding;

public interface DataBindingComponent {
}
