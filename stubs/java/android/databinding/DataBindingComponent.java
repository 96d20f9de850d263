// Stand-in for the data binding runtime's DataBindingComponent (the library is not served): a type only.
package android.databinding;

public interface DataBindingComponent {
}
