/*
 * Ignores the requested class and extras and always returns a new DefaultViewModel.
 */
package unnamed;

public final class ViewModelFactory implements ViewModelProviderFactory {
    @Override
    public final ViewModelBase create(Class modelClass, ModelCreationExtras extras) {
        return new DefaultViewModel();
    }
}
