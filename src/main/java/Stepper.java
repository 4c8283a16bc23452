/**
 * Receives the trial form's Buy command.
 */
public interface Stepper {

	void purchase();
}
