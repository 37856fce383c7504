/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.model.pricing;

public class PriceEntry {
	private final Double amount;

	public PriceEntry(Double amount) {
		this.amount = amount;
	}

	public Double getAmount() {
		return amount;
	}
}
