/**
 * Stand-in for the phone operator's billing service, which cannot be had here. It takes no
 * payment and always answers unpaid.
 */
public class BillingService {

	/** Asks to buy the full game; true only when it was paid. */
	public boolean buy() {
		return false;
	}
}
