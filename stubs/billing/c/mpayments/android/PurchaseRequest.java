/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android;

public class PurchaseRequest {
	private final String apiKey;
	private String clientId;
	private String languageCode;
	private String info;
	private boolean testModeEnabled;

	public PurchaseRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setTestModeEnabled(boolean testModeEnabled) {
		this.testModeEnabled = testModeEnabled;
	}

	public boolean isTestModeEnabled() {
		return testModeEnabled;
	}

	public String toString() {
		return apiKey + ";" + clientId + ";" + languageCode + ";" + info + ";" + testModeEnabled;
	}
}
