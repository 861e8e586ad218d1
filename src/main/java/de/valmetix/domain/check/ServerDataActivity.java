/*
 * Shows the details of the currently selected server order as three tables: configuration and
 * network, software and operating system, and hardware. onResume checks that an order is selected
 * and the user is logged in, then loadServerData clears the container and queues an
 * OrderDetailsRequest. Its result comes back through onRequestEnd, and showServerData maps the
 * response fields into ResultMap rows. DetailTableBuilder then appends these rows to the
 * container. Most rows show the value when it is not blank and otherwise a "not available" text.
 * Flag fields count as true only for the exact string "1".
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import app.checkout.AppState;
import app.checkout.CheckResult;
import app.checkout.DetailTableBuilder;
import app.checkout.ResultMap;
import app.checkout.UrlHolder;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;
import requests.OrderDetailsRequest;

public class ServerDataActivity extends BaseActivity {
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The inherited flag is set before the layout is inflated.
		returnToMainOnLogout = true;

        setContentView(R.layout.activity_server_data);
    }
	
	@Override
	protected void onPause() {
		// A pending details request is cancelled when the screen leaves the foreground; onResume
		// always starts a fresh load, so nothing is lost.
		RequestManager.getInstance().cancelAndRemoveClass(OrderDetailsRequest.class);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		final AppState state = AppState.instance;
		// Without a selected order or a logged-in user there is nothing to show, so the main
		// screen opens instead of sending a request.
		if(state.getOrderGroups().getSelectedOrderData() == null || !state.getCustomerData().isLoggedIn()) {
			openMainScreen();
			return;
		}

		final View view = findViewById(R.id.txtActivityName);
		if(view != null && view instanceof TextView) {
			((TextView)view).setText(R.string.txt_activity_name_server_data);
		}
				
		loadServerData();
	}

	/**
	 * The container is emptied first because every resume reloads, and the tables would otherwise
	 * be appended a second time.
	 */
	private void loadServerData() {
		findViewById(R.id.pgbServerDataLoading).setVisibility(View.VISIBLE);
		ViewGroup vg = (ViewGroup) findViewById(R.id.llServerDataMainContainer);
		vg.removeAllViews();
		
		RequestManager.getInstance().enqueue(new OrderDetailsRequest(this));
	}
	
	public void showServerData(FormMap data) {
		// Each network row shows the value as received when it is not blank after trimming,
		// otherwise the "not available" text. A value of "  " therefore shows as not available,
		// while " x " is shown with its spaces.
		ResultMap r1 = new ResultMap(getString(R.string.server_data_configuration_title));
		r1.putText(getString(R.string.server_data_server_name),
					(data.getStringValue("srv_name") != null && !"".equals(data.getStringValue("srv_name").trim())) ? data.getStringValue("srv_name") : getString(R.string.server_data_server_na));
		r1.putText(getString(R.string.server_data_server_name_default),
					(data.getStringValue("srv_name_reverse") != null && !"".equals(data.getStringValue("srv_name_reverse").trim())) ? data.getStringValue("srv_name_reverse") : getString(R.string.server_data_server_na));
		r1.putText(getString(R.string.server_data_main_ip),
					(data.getStringValue("srv_main_ip") != null && !"".equals(data.getStringValue("srv_main_ip").trim())) ? data.getStringValue("srv_main_ip") : getString(R.string.server_data_server_na));
		r1.putText(getString(R.string.server_data_netmask),
					(data.getStringValue("srv_netmask") != null && !"".equals(data.getStringValue("srv_netmask").trim())) ? data.getStringValue("srv_netmask") : getString(R.string.server_data_server_na));
		r1.putText(getString(R.string.server_data_broadcast),
					(data.getStringValue("srv_broadcast") != null && !"".equals(data.getStringValue("srv_broadcast").trim())) ? data.getStringValue("srv_broadcast") : getString(R.string.server_data_server_na));
		r1.putText(getString(R.string.server_data_gateway),
					(data.getStringValue("srv_gateway") != null && !"".equals(data.getStringValue("srv_gateway").trim())) ? data.getStringValue("srv_gateway") : getString(R.string.server_data_server_na));

		// The prefix length is appended only when present and is trimmed. For example, address A
		// with a prefix length of " 64 " is shown as "A/64".
		if(data.getStringValue("srv_main_ipv6") != null && !"".equals(data.getStringValue("srv_main_ipv6").trim())) {
			String ipv6 = data.getStringValue("srv_main_ipv6");
			if(data.getStringValue("srv_main_ipv6_cidr") != null && !"".equals(data.getStringValue("srv_main_ipv6_cidr").trim())) {
				ipv6 += "/" + data.getStringValue("srv_main_ipv6_cidr").trim();
			}
			r1.putText(getString(R.string.server_data_main_ipv6),
					ipv6);
		} else {
			r1.putText(getString(R.string.server_data_main_ipv6),
					getString(R.string.server_data_server_na));
		}
		r1.putText(getString(R.string.server_data_gateway_ipv6),
					(data.getStringValue("srv_main_ipv6_gateway") != null && !"".equals(data.getStringValue("srv_main_ipv6_gateway").trim())) ? data.getStringValue("srv_main_ipv6_gateway") : getString(R.string.server_data_server_na));
		
		ResultMap r2 = new ResultMap(getString(R.string.server_data_software_title));

		// A missing operating system name is shown as an in-process state, not as not available.
		if(data.getStringValue("srv_os_name") == null || "".equals(data.getStringValue("srv_os_name").trim())) {
			r2.putState(getString(R.string.server_data_selected_os),
						CheckResult.CheckState.IN_PROCESS,
						"");
		} else {
			r2.putText(getString(R.string.server_data_selected_os), data.getStringValue("srv_os_name"));
		}

		if(data.getStringValue("srvord_installdevice_name") == null || "".equals(data.getStringValue("srvord_installdevice_name").trim())) {
			r2.putState(getString(R.string.server_data_os_installed_on),
						CheckResult.CheckState.IN_PROCESS,
						"");
		} else {
			r2.putText(getString(R.string.server_data_os_installed_on), data.getStringValue("srvord_installdevice_name"));
		}

		// The boot device row is added only when a device name exists. While the server status is
		// "in_process", the row shows a state instead of the name.
		if(data.getStringValue("srvord_bootdevice_name") != null && !"".equals(data.getStringValue("srvord_bootdevice_name").trim())) {
			if("in_process".equals(data.getStringValue("srv_status"))) {
				r2.putState(getString(R.string.server_data_bootdevice),
							CheckResult.CheckState.IN_PROCESS, "");
			} else {
				r2.putText(getString(R.string.server_data_bootdevice),
							data.getStringValue("srvord_bootdevice_name"));
			}
		}

		// A blank language falls back to the default language text, not to not available.
		if(data.getStringValue("srv_os_selected_lang") == null || "".equals(data.getStringValue("srv_os_selected_lang").trim())) {
			r2.putText(getString(R.string.server_data_os_lang),
					getString(R.string.server_data_os_lang_default));
		} else {
			r2.putText(getString(R.string.server_data_os_lang),
					data.getStringValue("srv_os_selected_lang"));
		}


		// A license counts as needed only for exactly "1". The CPU price fills the cost text when
		// present; otherwise the true state has an empty description.
		if(data.getStringValue("srv_os_license_needed") != null && "1".equals(data.getStringValue("srv_os_license_needed"))) {
			String licenseDescription = "";
			if(data.getStringValue("srv_os_license_cpu_price") != null && !"".equals(data.getStringValue("srv_os_license_cpu_price").trim())) {
				licenseDescription = getString(R.string.server_data_os_license_cost, data.getStringValue("srv_os_license_cpu_price"));
			}
			r2.putState(getString(R.string.server_data_os_license),
					CheckResult.CheckState.TRUE,
					licenseDescription);
		} else {
			r2.putState(getString(R.string.server_data_os_license),
					CheckResult.CheckState.FALSE,
					"");
		}

		// Like the OS row above, the development status stays in process until an OS is chosen.
		if(data.getStringValue("srv_os_name") == null || "".equals(data.getStringValue("srv_os_name").trim())) {
			r2.putState(getString(R.string.server_data_os_development_status),
						CheckResult.CheckState.IN_PROCESS,
						"");
		} else {
			String devStatus;
			// A null status means stable. After trimming, "1" maps to testing, "2" to beta, and
			// any other value to stable.
			if(data.getStringValue("srv_os_status") == null) {
				devStatus = getString(R.string.server_data_os_development_status_stable);
			} else {
				String status = data.getStringValue("srv_os_status").trim();
				switch (status) {
					case "1":
						devStatus = getString(R.string.server_data_os_development_status_testing);
						break;
					case "2":
						devStatus = getString(R.string.server_data_os_development_status_beta);
						break;
					default:
						devStatus = getString(R.string.server_data_os_development_status_stable);
				}
			}
			r2.putText(getString(R.string.server_data_os_development_status), devStatus);
		}

		// Anything but exactly "1", including null, is shown as false.
		if(data.getStringValue("srv_os_is_64bit") == null || !"1".equals(data.getStringValue("srv_os_is_64bit"))) {
			r2.putState(getString(R.string.server_data_os_64bit_support),
					CheckResult.CheckState.FALSE,
					"");
		} else {
			r2.putState(getString(R.string.server_data_os_64bit_support),
					CheckResult.CheckState.TRUE,
					"");
		}

		if(data.getStringValue("srv_os_has_autoinstall") == null || !"1".equals(data.getStringValue("srv_os_has_autoinstall"))) {
			r2.putState(getString(R.string.server_data_os_autoinstall_support),
					CheckResult.CheckState.FALSE,
					"");
		} else {
			r2.putState(getString(R.string.server_data_os_autoinstall_support),
					CheckResult.CheckState.TRUE,
					"");
		}

		// Only null and "-1" mean no RAID support. Any other value, including an empty string, is
		// shown as supported and formatted into the level text.
		if(data.getStringValue("srv_os_raidlevel") == null || "-1".equals(data.getStringValue("srv_os_raidlevel"))) {
			r2.putState(getString(R.string.server_data_os_raid_support),
					CheckResult.CheckState.FALSE,
					"");
		} else {
			r2.putState(getString(R.string.server_data_os_raid_support),
					CheckResult.CheckState.TRUE,
					getString(R.string.server_data_os_raid_level,
							data.getStringValue("srv_os_raidlevel")));
		}

		// Only "1" marks the OS as no longer supported; null and all other values are shown as
		// supported.
		if(data.getStringValue("srv_os_is_eol") != null && "1".equals(data.getStringValue("srv_os_is_eol"))) {
			r2.putState(getString(R.string.server_data_os_support_status),
					CheckResult.CheckState.FALSE,
					getString(R.string.server_data_os_support_status_no_longer_supported));
		} else {
			r2.putState(getString(R.string.server_data_os_support_status),
					CheckResult.CheckState.TRUE,
					getString(R.string.server_data_os_support_status_supported));
		}

		// Status mapping: "ready" and "in_rescue" mean installed, "locked" is false with no text,
		// "in_process" is in process with no text, and null or any unknown status is in process
		// with the "not installed" text.
		if(data.getStringValue("srv_status") == null) {
			r2.putState(getString(R.string.server_data_install_status),
					CheckResult.CheckState.IN_PROCESS,
					getString(R.string.server_data_install_status_not_installed));
		} else {
			switch (data.getStringValue("srv_status")) {
                case "ready":
                case "in_rescue":
                    r2.putState(getString(R.string.server_data_install_status),
                            CheckResult.CheckState.TRUE,
                            getString(R.string.server_data_install_status_installed));
                    break;
				case "locked":
					r2.putState(getString(R.string.server_data_install_status),
							CheckResult.CheckState.FALSE,
							"");
					break;
                case "in_process":
                    r2.putState(getString(R.string.server_data_install_status),
                            CheckResult.CheckState.IN_PROCESS,
                            "");
                    break;
				default:
					r2.putState(getString(R.string.server_data_install_status),
							CheckResult.CheckState.IN_PROCESS,
							getString(R.string.server_data_install_status_not_installed));
					break;
			}
		}

		// The rescue row is true only for the status "in_rescue". The rescue OS name is appended
		// after a comma when it is not blank.
		if(data.getStringValue("srv_status") == null || !"in_rescue".equals(data.getStringValue("srv_status"))) {
			r2.putState(getString(R.string.server_data_rescue_mode),
					CheckResult.CheckState.FALSE,
					getString(R.string.server_data_rescue_mode_deactivated));
		} else {
			if (data.getStringValue("srv_rescue_os_name") == null || "".equals(data.getStringValue("srv_rescue_os_name").trim())) {
				r2.putState(getString(R.string.server_data_rescue_mode),
						CheckResult.CheckState.TRUE,
						getString(R.string.server_data_rescue_mode_activated));
			} else {
				r2.putState(getString(R.string.server_data_rescue_mode),
						CheckResult.CheckState.TRUE,
						getString(R.string.server_data_rescue_mode_activated) + ", " + data.getStringValue("srv_rescue_os_name"));
			}
		}

		// The web panel row appears only when the value parses as a URL. A malformed value,
		// including an empty string, which has no protocol, makes the constructor throw, so the
		// row is omitted and only the stack trace is printed.
		if(data.getStringValue("srv_os_webpanel") != null) {
			try {
				URL webpanel = new URL(data.getStringValue("srv_os_webpanel"));
				r2.putSource(getString(R.string.server_data_webpanel), new UrlHolder(webpanel));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		ResultMap r3 = new ResultMap(getString(R.string.server_data_hardware_title));

		r3.putText(getString(R.string.server_data_cpu),
			(data.getStringValue("srv_cpu") != null && !"".equals(data.getStringValue("srv_cpu").trim())) ? data.getStringValue("srv_cpu") : getString(R.string.server_data_server_na));
		r3.putText(getString(R.string.server_data_cpu_count),
			(data.getStringValue("srv_hw_cpu_count") != null && !"".equals(data.getStringValue("srv_hw_cpu_count").trim())) ? data.getStringValue("srv_hw_cpu_count") : getString(R.string.server_data_server_na));
		r3.putText(getString(R.string.server_data_cpu_cores),
			(data.getStringValue("srv_cpu_cores") != null && !"".equals(data.getStringValue("srv_cpu_cores").trim())) ? data.getStringValue("srv_cpu_cores") : getString(R.string.server_data_server_na));
		r3.putText(getString(R.string.server_data_cpu_cores_logical),
			(data.getStringValue("srv_hw_cpucores_logical") != null && !"".equals(data.getStringValue("srv_hw_cpucores_logical").trim())) ? data.getStringValue("srv_hw_cpucores_logical") : getString(R.string.server_data_server_na));
		// The CPU flags are trimmed before comparison, so " 1 " also counts as true here, unlike
		// the OS flags above.
		r3.putState(getString(R.string.server_data_64_bit_support_cpu),
			(data.getStringValue("srv_64bit_support") != null && "1".equals(data.getStringValue("srv_64bit_support").trim())) ? CheckResult.CheckState.TRUE : CheckResult.CheckState.FALSE,
			"");
		r3.putState(getString(R.string.server_data_virtualisation_support),
			(data.getStringValue("srv_hw_has_virtualization_support") != null && "1".equals(data.getStringValue("srv_hw_has_virtualization_support").trim())) ? CheckResult.CheckState.TRUE : CheckResult.CheckState.FALSE,
			"");
			
		// The RAM text combines the size in MB with an optional trimmed type. For example, size
		// "16384" and type " ECC " give "16384 MB ECC".
		if(data.getStringValue("srv_ram_size") != null && !"".equals(data.getStringValue("srv_ram_size").trim())) {
			String ramText = data.getStringValue("srv_ram_size") + " MB";
			if(data.getStringValue("srv_ram_type") != null && !"".equals(data.getStringValue("srv_ram_type").trim())) {
				ramText += " " + data.getStringValue("srv_ram_type").trim();
			}
			r3.putText(getString(R.string.server_data_ram), ramText);
		} else {
			r3.putText(getString(R.string.server_data_ram),
				getString(R.string.server_data_server_na));
		}
		r3.putText(getString(R.string.server_data_hdd),
			data.getStringValue("srv_hdd_count") + " x " + data.getStringValue("srv_hdd_size") + " GB");

		// The drive text starts as not available. The drive list is used only when no single size
		// is given, and the empty-size check here does not trim.
		String hddText = getString(R.string.server_data_server_na);
		if(data.getStringValue("srv_hdd_size") == null || "".equals(data.getStringValue("srv_hdd_size"))) {
			// HDD-List
			if(data.getObject("srv_hdd_list") != null) {
				// The counter adds a newline after every entry except the last. For example, two
				// entries give "2 x 500 GB SSD\n4 x 2000 GB", with no trailing break.
				int i = 0;
				hddText = "";
				for(Map.Entry<String, Object> x : data.getObject("srv_hdd_list").entrySet()) {
					FormMap hdd = data.getObject("srv_hdd_list").getObject(x.getKey());
					hddText += hdd.getStringValue("count") + " x ";
					hddText += hdd.getStringValue("size") + " GB";
					if(hdd.getStringValue("type") != null && !"".equals(hdd.getStringValue("type"))) {
						hddText += " " + hdd.getStringValue("type");
					}
					if(i < data.getObject("srv_hdd_list").size() - 1) {
						hddText += "\n";
					}
					i++;
				}
			}
		} else {
			// Single HDD
			hddText = "";
			// For a single drive the "count x " prefix is optional and the type is appended only
			// when not empty, so size "500" alone gives "500 GB".
			if(data.getStringValue("srv_hdd_count") != null && !"".equals(data.getStringValue("srv_hdd_count"))) {
				hddText += data.getStringValue("srv_hdd_count") + " x ";
			}
			hddText += data.getStringValue("srv_hdd_size") + " GB";
			if(data.getStringValue("srv_hdd_type") != null && !"".equals(data.getStringValue("srv_hdd_type"))) {
				hddText += " " + data.getStringValue("srv_hdd_type");
			}
		}

		r3.putText(getString(R.string.server_data_hdd), hddText);

		r3.putState(
			getString(R.string.server_data_hw_raid),
			(data.getStringValue("srv_has_hwraid") != null && "1".equals(data.getStringValue("srv_has_hwraid").trim())) ? CheckResult.CheckState.TRUE : CheckResult.CheckState.FALSE,
			"");
		// Only the literal values "-1" and "none" mark the RAID level as absent. Every other value
		// is formatted into the RAID level text.
		if(!"-1".equals(data.getStringValue("srv_hwraid_level")) && !"none".equals(data.getStringValue("srv_hwraid_level"))) {
			r3.putText(getString(R.string.server_data_hw_raid_level),
				getString(R.string.server_data_hw_raid_txt, data.getStringValue("srv_hwraid_level")));
		} else {
			r3.putState(getString(R.string.server_data_hw_raid_level), CheckResult.CheckState.FALSE, "");
		}
		r3.putText(getString(R.string.server_data_datacenter),
				(data.getStringValue("srv_datacenter_name") != null && !"".equals(data.getStringValue("srv_datacenter_name").trim())) ? data.getStringValue("srv_datacenter_name") : getString(R.string.server_data_server_na));
		r3.putText(getString(R.string.server_data_location),
				data.getStringValue("srv_location"));
		
		// The three tables are appended in order to the container that loadServerData cleared:
		// network first, then software, then hardware.
		DetailTableBuilder.build(r1, this, (LinearLayout) findViewById(R.id.llServerDataMainContainer));
		DetailTableBuilder.build(r2, this, (LinearLayout) findViewById(R.id.llServerDataMainContainer));
		DetailTableBuilder.build(r3, this, (LinearLayout) findViewById(R.id.llServerDataMainContainer));
	}
	
	@Override
	public void onRequestEnd(final ApiRequest r) {
		super.onRequestEnd(r);
        if(r instanceof OrderDetailsRequest) {
			// On an API error the message is shown and the screen closes. On success the tables
			// are built before the spinner is hidden.
			if(r.isApiError()) {
				showToastText(this, r.getMessage(), Toast.LENGTH_LONG);
				finish();
			} else {
				showServerData(r.getResult());
				findViewById(R.id.pgbServerDataLoading).setVisibility(View.GONE);
			}
        }
	}
}
