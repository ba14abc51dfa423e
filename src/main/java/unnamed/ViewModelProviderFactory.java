package unnamed;

/**
 * Makes the view model for a requested class.
 */
public interface ViewModelProviderFactory {
    ViewModelBase create(Class modelClass, ModelCreationExtras extras);
}
