/*
 * Stand-in for android.arch.lifecycle.Observer (Android Architecture Components), which no
 * registry reachable here serves: only the member that the SDK calls.
 */
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
