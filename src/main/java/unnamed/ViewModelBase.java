package unnamed;

/**
 * The base of every view model.
 */
public class ViewModelBase {
}
