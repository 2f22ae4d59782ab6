/*
 * Stand-in for the cn.com.venvy SDK's ObservableManager: the one default VenvyObservable of the
 * process, on which the SDK's parts publish and hear (e.g. the play position, "get_current_time").
 */
package cn.com.venvy.common.observer;

public class ObservableManager {
    private static final VenvyObservable DEFAULT = new VenvyObservable();

    public static VenvyObservable getDefaultObserable() {
        return DEFAULT;
    }
}
