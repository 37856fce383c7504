/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.model.pricing;

import java.util.List;

/** The prices of a service: all entries, and the ones shown in the price list. */
public class PriceTable {
	private final List<PriceEntry> entries;
	private final List<PriceEntry> listEntries;

	public PriceTable(List<PriceEntry> entries, List<PriceEntry> listEntries) {
		this.entries = entries;
		this.listEntries = listEntries;
	}

	public List<PriceEntry> getEntries() {
		return entries;
	}

	public List<PriceEntry> getListEntries() {
		return listEntries;
	}
}
