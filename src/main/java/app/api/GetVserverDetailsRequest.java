/*
 * Fetches the details of one virtual server order and copies each entry of the reply's
 * "vserver_details" map into a VserverDetails object. Missing entries keep the defaults: null
 * texts, false flags and status UNKOWN. Text flags are converted to booleans, the status name is
 * mapped onto VserverStatus, and the web panel address is kept only if it forms a valid URL. The
 * finished object replaces the public details field in one assignment at the end.
 */
package app.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class GetVserverDetailsRequest extends ApiRequestBase {
	/**
	 * Holds an empty details object with all defaults until a reply is parsed successfully.
	 */
	public VserverDetails details = new VserverDetails();

	public static class VserverDetails {
		public String orderNo = null;
		public String orderDescription = null;
		public String vserverOrderId = null;
		public String mainIp = null;
		public String mainIpv6 = null;
		public String mainIpv6Gateway = null;
		public String name = null;
		public String reverseName = null;
		public String netmask = null;
		public String broadcast = null;
		public String gateway = null;
		public String defaultPassword = null;
		public String osId = null;
		public String osName = null;
		public String osLang = null;
		public boolean osIs64Bit = false;
		public boolean osIsEol = false;
		public VserverStatus status = VserverStatus.UNKOWN;
		public String lastCheck = null;
		public String monitorStatus = null;
		public String autostartStatus = null;
		public String hostId = null;
		public String osStatus = null;
		public String apache = null;
		public String php = null;
		public String mysql = null;
		public String webpanelUrl = null;
		public boolean rebootInProcess = false;
	}

	/**
	 * toString returns the lower-case name, which upper-cased matches the constant name that
	 * parseResponse looks up.
	 */
	public enum VserverStatus {
		READY {
			@Override
			public String toString() {
				return "ready";
			}
		},
		IN_RESCUE {
			@Override
			public String toString() {
				return "in_rescue";
			}
		},
		IN_PROCESS {
			@Override
			public String toString() {
				return "in_process";
			}
		},
		LOCKED {
			@Override
			public String toString() {
				return "locked";
			}
		},
		UNKOWN {
			@Override
			public String toString() {
				return "unkown";
			}
		};
	}

	/**
	 * The order id is sent as vsrvord_id; the request needs a login session.
	 */
	public GetVserverDetailsRequest(String vsrvordId) {
		super("app_external.vserver_get_details", false);
		setParam("vsrvord_id", vsrvordId);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		// Shadows the field of the same name; every assignment below goes to this local object.
		GetVserverDetailsRequest.VserverDetails details = new GetVserverDetailsRequest.VserverDetails();

		// Returning here drops the local object, so an error reply leaves the details field as it
		// was before the call.
		if(getError() != null) return;

		// When no error was reported, the reply is expected to contain this map.
		HashMap<String, Object> detailsResponse = (HashMap<String, Object>) response.get("vserver_details");

		// Each entry is copied through toString, so numbers or other objects in the reply arrive
		// as their text form.
		if(detailsResponse.get("order_no") != null) details.orderNo = detailsResponse.get("order_no").toString();
		if(detailsResponse.get("order_desc") != null) details.orderDescription = detailsResponse.get("order_desc").toString();
		if(detailsResponse.get("vsrvord_id") != null) details.vserverOrderId = detailsResponse.get("vsrvord_id").toString();
		if(detailsResponse.get("vsrv_main_ip") != null) details.mainIp = detailsResponse.get("vsrv_main_ip").toString();
		if(detailsResponse.get("vsrv_main_ipv6") != null) details.mainIpv6 = detailsResponse.get("vsrv_main_ipv6").toString();
		if(detailsResponse.get("vsrv_main_ipv6_gateway") != null) details.mainIpv6Gateway = detailsResponse.get("vsrv_main_ipv6_gateway").toString();
		if(detailsResponse.get("vsrv_name") != null) details.name = detailsResponse.get("vsrv_name").toString();
		if(detailsResponse.get("vsrv_name_reverse") != null) details.reverseName = detailsResponse.get("vsrv_name_reverse").toString();
		if(detailsResponse.get("vsrv_netmask") != null) details.netmask = detailsResponse.get("vsrv_netmask").toString();
		if(detailsResponse.get("vsrv_broadcast") != null) details.broadcast = detailsResponse.get("vsrv_broadcast").toString();
		if(detailsResponse.get("vsrv_gateway") != null) details.gateway = detailsResponse.get("vsrv_gateway").toString();
		if(detailsResponse.get("vsrv_default_pw") != null) details.defaultPassword = detailsResponse.get("vsrv_default_pw").toString();
		if(detailsResponse.get("vsrv_os_id") != null) details.osId = detailsResponse.get("vsrv_os_id").toString();
		if(detailsResponse.get("vsrv_os_name") != null) details.osName = detailsResponse.get("vsrv_os_name").toString();
		if(detailsResponse.get("vsrv_os_lang") != null) details.osLang = detailsResponse.get("vsrv_os_lang").toString();
		// Boolean.parseBoolean returns true only for "true" in any letter case, so a value such as
		// "1" gives false.
		if(detailsResponse.get("vsrv_os_is_64bit") != null) details.osIs64Bit = Boolean.parseBoolean(detailsResponse.get("vsrv_os_is_64bit").toString());
		if(detailsResponse.get("vsrv_os_is_eol") != null) details.osIsEol = Boolean.parseBoolean(detailsResponse.get("vsrv_os_is_eol").toString());
		if(detailsResponse.get("vsrv_status") != null) {
			try {
				// Upper-casing with Locale.ROOT keeps the result the same in every default locale,
				// e.g. "in_rescue" becomes IN_RESCUE; a name with no matching constant throws
				// IllegalArgumentException, which is caught, and status stays UNKOWN.
				details.status = VserverStatus.valueOf(detailsResponse.get("vsrv_status").toString().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException exception) {exception.printStackTrace();}
		}
		if(detailsResponse.get("vsrvstat_last_check") != null) details.lastCheck = detailsResponse.get("vsrvstat_last_check").toString();
		if(detailsResponse.get("vsrvstat_status") != null) details.monitorStatus = detailsResponse.get("vsrvstat_status").toString();
		if(detailsResponse.get("vsrv_autostart_status") != null) details.autostartStatus = detailsResponse.get("vsrv_autostart_status").toString();
		if(detailsResponse.get("vsrvh_id") != null) details.hostId = detailsResponse.get("vsrvh_id").toString();
		if(detailsResponse.get("vsrv_os_status") != null) details.osStatus = detailsResponse.get("vsrv_os_status").toString();
		if(detailsResponse.get("vsrvh_id") != null) details.hostId = detailsResponse.get("vsrvh_id").toString();
		if(detailsResponse.get("vsrv_os_apache") != null) details.apache = detailsResponse.get("vsrv_os_apache").toString();
		if(detailsResponse.get("vsrv_os_php") != null) details.php = detailsResponse.get("vsrv_os_php").toString();
		if(detailsResponse.get("vsrv_os_mysql") != null) details.mysql = detailsResponse.get("vsrv_os_mysql").toString();
		if(detailsResponse.get("vsrv_os_webpanel") != null) {
			// The URL is built only to see whether it throws; a malformed value leaves webpanelUrl
			// null.
			try {
				// nur gültige URLs übernehmen
				new URL(detailsResponse.get("vsrv_os_webpanel").toString());

				details.webpanelUrl = detailsResponse.get("vsrv_os_webpanel").toString();
			} catch (MalformedURLException e) {e.printStackTrace();}
		}
		// Unlike the two flags above, this one is true only for the exact text "1".
		if(detailsResponse.get("reboot_in_process") != null) details.rebootInProcess = detailsResponse.get("reboot_in_process").toString().equals("1");

		this.details = details;
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
