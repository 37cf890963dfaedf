/*
 * Stand-in for android.arch.lifecycle.ViewModel (Android Architecture Components), which no
 * registry reachable here serves: the SDK only extends it.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
}
