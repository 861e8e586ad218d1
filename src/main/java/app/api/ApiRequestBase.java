package app.api;

import java.util.HashMap;

/**
 * Basis für alle ApiRequests
 * Stellt Funktionen bereit um mit Requests/Responses umzugehen
 * Alle Requests leiten von dieser Klasse ab
 *
 */
public class ApiRequestBase implements ApiRequest {
	protected int apiVersion = 1;
	protected String faultCode = null;
	protected String faultString = null;
	protected ApiError error = null;
	protected String name;
	protected HashMap<String, Object> params;
	protected HashMap<String, Object> response;
	protected boolean worksWithoutLogin;
	protected boolean secure;

	/**
	 * Geschützter Default-Konstruktor
	 */
	protected ApiRequestBase() {
		//Leerer Konstruktor
	}

	/**
	 * Konstruktor
	 * @param name Name der API-Methode
	 * @param worksWithoutLogin Geht der Request ohne Login?
	 */
	public ApiRequestBase(String name, boolean worksWithoutLogin) {
		// Delegates with secure set to true, so only callers of the four-argument constructor can
		// turn it off.
		this(name, worksWithoutLogin, null);
	}

	/**
	 * Konstruktor
	 * @param name Name der API-Methode
	 * @param worksWithoutLogin Geht der Request ohne Login?
	 * @param params Parameter die mit Request übertragen werden
	 */
	public ApiRequestBase(String name, boolean worksWithoutLogin, HashMap<String, Object> params) {
		this(name, worksWithoutLogin, params, true);
	}

	/**
	 * Konstruktor
	 * @param name Name der API-Methode
	 * @param worksWithoutLogin Geht der Request ohne Login?
	 * @param params Parameter die mit Request übertragen werden
	 * @param secure Muss Verbindung verschlüsselt sein?
	 */
	public ApiRequestBase(String name, boolean worksWithoutLogin, HashMap<String, Object> params, boolean secure) {
		this.name = name;
		this.worksWithoutLogin = worksWithoutLogin;
		this.secure = secure;
		// A supplied map is used as is, not copied, so later setParam calls write into the
		// caller's map.
		if(params == null) {
			this.params = new HashMap<String, Object>();
		} else {
			this.params = params;
		}
	}

	@Override
	public void parseResponse(HashMap<String, Object> response) {
		this.response = response;

		// Only an ApiError instance counts; any other value under "error" leaves error null.
		if(response.get("error") != null && response.get("error") instanceof ApiError) {
			error = (ApiError) response.get("error");
		} else {
			error = null;
		}

		// Fault fields are overwritten on every parse, so a reused request keeps no earlier fault.
		this.faultCode = (response.get("faultCode") == null)? null : response.get("faultCode").toString();
		this.faultString = (response.get("faultString") == null)? null : response.get("faultString").toString();
	}

	/**
	 * Liefert die verwendete Versionsnummer der Schnittstelle
	 * @return Versionsnummer
	 */
	@Override
	public int getVersion() {
		return apiVersion;
	}

	/**
	 * Liefert das ApiError-Objekt falls ein Fehler aufgetreten ist
	 * @return ApiError-Objekt
	 */
	@Override
	public ApiError getError() {
		return error;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}

	/**
	 * Liefer den FaultCode
	 * @return FaultCode
	 */
	@Override
	public String getFaultCode() {
		return faultCode;
	}

	/**
	 * Liefert ob der Request ohne aktive Login-Session auskommt
	 * @return Ohne Login möglich?
	 */
	@Override
	public boolean worksWithoutLogin() {
		return worksWithoutLogin;
	}

	/**
	 * Liefert den FaultString
	 * @return FaultString
	 */
	public String getFaultString() { return faultString; }

	/**
	 * Setzt einen Parameter des Requests
	 * @param name Name
	 * @param value Wert
	 * @return vorheriger Wert des Parameters
	 */
	public Object setParam(String name, Object value) {
		// Overwrites an existing key and returns the previous value, or null if there was none.
		return params.put(name, value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public HashMap<String, Object> getParams() {
		return params;
	}
	
	@Override
	public boolean equals(Object object) {

		if (object instanceof ApiRequest) {

			// Equality uses params, login flag and name; version and secure flag are not compared.
			if (!this.getParams().equals(((ApiRequest) object).getParams())) {
				return false;
			}

			if (this.worksWithoutLogin() != ((ApiRequest) object).worksWithoutLogin()) {
				return false;
			}
			
			if (!((ApiRequest) object).getName().equals(this.getName())) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}


	@Override
	public String toString() {
		return getName();
	}

}
