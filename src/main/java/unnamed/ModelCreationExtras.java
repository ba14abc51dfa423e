package unnamed;

/**
 * The extra arguments of a view model request.
 */
public class ModelCreationExtras {
}
