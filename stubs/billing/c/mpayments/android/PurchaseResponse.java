/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android;

public class PurchaseResponse {
}
