/*
 * A final view model that adds nothing to ViewModelBase.
 */
package unnamed;

public final class DefaultViewModel extends ViewModelBase {
}
