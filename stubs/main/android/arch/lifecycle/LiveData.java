/*
 * Stand-in for android.arch.lifecycle.LiveData (Android Architecture Components), which no
 * registry reachable here serves: a value holder that notifies its observers, with only the
 * members that the SDK calls. As in the real one, observeForever delivers the current value at
 * once when one was ever set, even null.
 */
package android.arch.lifecycle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LiveData<T> {
    private final Set<Observer<? super T>> observers = new CopyOnWriteArraySet<>();
    private T value;
    private boolean valueSet;

    public void observeForever(Observer<? super T> observer) {
        observers.add(observer);
        if (valueSet) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
    }

    public T getValue() {
        return value;
    }

    /**
     * No main-thread check here, unlike LiveData, which throws off the main thread.
     */
    protected void setValue(T value) {
        this.value = value;
        valueSet = true;
        for (Observer<? super T> observer : observers) {
            observer.onChanged(value);
        }
    }
}
