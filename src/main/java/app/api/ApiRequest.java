package app.api;

import java.util.HashMap;

/**
 * Interface für ApiRequests
 *
 */
public interface ApiRequest {

	/**
	 * Verarbeitung der Antwort
	 * @param response Antwort als HashMap
	 */
	public void parseResponse(HashMap<String, Object> response);
	/**
	 * Liefert die Version der Schnittstelle
	 * @return Versionsnummer
	 */
	public int getVersion();
	/**
	 * Liefert ev. aufgetretene Fehler
	 * @return ApiError-Objekt
	 */
	public ApiError getError();
	/**
	 * Liefert ob die Verbindung verschlüsselt sein muss
	 * @return Verbindung verschlüsselt?
	 */
	public boolean isSecure();
	/**
	 * Liefert den FaultCode
	 * @return FaultCode
	 */
	public String getFaultCode();
	/**
	 * Liefert ob der Request ohne gültige Login-Session auskommt
	 * @return Ohne Login möglich?
	 */
	public boolean worksWithoutLogin();
	/**
	 * Liefert den Namen des Requests
	 * @return Name des Requests
	 */
	public String getName();
	/**
	 * Liefert die Parameter für den Request
	 * @return Parameter des Requests als HashMap
	 */
	public HashMap<String, Object> getParams();

}
