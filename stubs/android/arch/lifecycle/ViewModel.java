// Stand-in for android.arch.lifecycle ViewModel (lifecycle 1.1, not served): the support libraries' base class of kept state.
package android.arch.lifecycle;

public abstract class ViewModel {

    /**
     * Called by the ViewModelStore when it is cleared and this model is no longer used.
     */
    protected void onCleared() {
    }
}
