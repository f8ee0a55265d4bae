// Stand-in for AndroidX Lifecycle's Lifecycle.Event, which blankj utilcode 1.30.7 reads in its activity callbacks.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }
}
