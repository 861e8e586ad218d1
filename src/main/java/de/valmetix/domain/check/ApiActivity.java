/*
 * Serves as a manual test screen for the app's API requests. onCreate builds a fixed set of
 * requests with literal arguments and indexes them by name. send looks up the one chosen in a
 * spinner and runs it through the shared API task manager with this activity as listener. onResult
 * writes a text entry for the finished request to a log kept in AppState and mirrored in a
 * TextView. While a request runs, the log view is hidden behind a progress bar. Because the log
 * lives in AppState, it survives the screen being recreated, and onCreate shows it again.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.api.ApiFault;
import app.api.ApiRequest;
import app.api.ApiRequestBase;
import app.api.CreateDnsRecordRequest;
import app.api.CreateRedirectRecord;
import app.api.CreateTicketRequest;
import app.api.DeleteDnsRecordRequest;
import app.api.DeleteRedirectRecord;
import app.api.GetDnsRecordsRequest;
import app.api.GetDomainOrderDetails;
import app.api.GetQueuesRequest;
import app.api.GetRedirectRecords;
import app.api.GetTicketsRequest;
import app.api.IcmpCheckRequest;
import app.api.PossibleOsImagesRequest;
import app.api.PostinstallScriptsRequest;
import app.api.RegisterFieldsRequest;
import app.api.RegisterNewRequest;
import app.api.ResetServerRequest;
import app.api.ServerAutoreinstallRequest;
import app.api.ServerDetailsRequest;
import app.api.ServerListRequest;
import app.api.ServerRescueModeRequest;
import app.api.ServerRescueModeStatusRequest;
import app.api.ServerStatusRequest;
import app.api.SshCheckRequest;
import app.api.TrafficGraphRequest;
import app.api.UpdateDnsRecordRequest;
import app.api.UpdateRedirectRecord;
import app.api.VatPrefixListRequest;

import app.checkout.AppState;

public class ApiActivity extends BaseActivity {
   /**
    * Maps each request's getName() to the request. It is filled once in onCreate and read by send
    * with the spinner's selected text, so spinner entries must match these names. A second request
    * with the same name would replace the first.
    */
   private HashMap<String, ApiRequest> requestsByName;

   /**
    * Resets the log text held in AppState and shows the reset value, so the next onResult starts a
    * fresh log.
    */
   public void clear(View view) {
      TextView logView = (TextView)this.findViewById(R.id.txt_devtest_api_functions_log);
      AppState appState = AppState.instance;
      appState.setToken("");
      logView.setText(appState.getToken());
   }

   @Override
   public void onResult(HashMap<String, Object> result) {
      // The result map's "function" entry is the request that finished; the cast below fails with
      // ClassCastException if it holds another type.
      TextView logView = (TextView)this.findViewById(R.id.txt_devtest_api_functions_log);
      AppState appState = AppState.instance;
      // Each entry is a separator with the request's string form, then its parameters and the
      // whole result map. It is placed before the earlier text, so the newest call appears at the
      // top. Example: after calls X then Y, the stored text reads Y's block, then X's.
      StringBuilder header = (new StringBuilder()).append("\n\n\n----- ").append(result.get("function")).append(" -----\n\n[Parameters]\n");
      ApiRequest request = (ApiRequest)result.get("function");
      appState.setToken(header.append(request.getParams()).append("\n\n[Result]\n").append(result.toString()).append(appState.getToken()).toString());
      logView.setText(appState.getToken());
      // The blocks below are separate if statements, each keyed on a request class. They log that
      // type's fields at warning level under a tag made from this activity's string form.
      if(result.get("function") instanceof RegisterFieldsRequest) {
         RegisterFieldsRequest registerFields = (RegisterFieldsRequest)result.get("function");

         // One group of five lines per entry in fieldList; an empty list logs nothing.
         for(int i = 0; i < registerFields.fieldList.size(); ++i) {
            Log.w("" + this, "field=" + registerFields.fieldList.get(i).label);
            Log.w("" + this, "caption=" + registerFields.fieldList.get(i).hint);
            Log.w("" + this, "mandatory=" + registerFields.fieldList.get(i).negated);
            Log.w("" + this, "op=" + registerFields.fieldList.get(i).operator);
            Log.w("" + this, "value=" + registerFields.fieldList.get(i).compareValue);
         }
      }

      if(result.get("function") instanceof RegisterNewRequest) {
         RegisterNewRequest registerNew = (RegisterNewRequest)result.get("function");
         // Only whether a customer token is present is logged, never its value.
         Log.w("" + this, "customer_token=" + (registerNew.customerToken != null ? "***" : null));
      }

      if(result.get("function") instanceof ServerListRequest) {
         ServerListRequest serverList = (ServerListRequest)result.get("function");
         Log.w("" + this, "server_list_count=" + serverList.count);

         // Logs one group per server in servers; the count line comes from the request's own count
         // field, not from the list size.
         for(int i = 0; i < serverList.servers.size(); ++i) {
            Log.w("" + this, "order_no=" + serverList.servers.get(i).orderNo);
            Log.w("" + this, "srv_id=" + serverList.servers.get(i).serverId);
            Log.w("" + this, "srv_main_ip=" + serverList.servers.get(i).mainIp);
            Log.w("" + this, "srv_name=" + serverList.servers.get(i).serverName);
            Log.w("" + this, "status=" + serverList.servers.get(i).status);
         }
      }

      if(result.get("function") instanceof ServerDetailsRequest) {
         ServerDetailsRequest serverDetails = (ServerDetailsRequest)result.get("function");
         // Details can be null, so the order number is logged only when they are present.
         if(serverDetails.details != null) {
            Log.w("" + this, "order_no=" + serverDetails.details.orderNo);
         }
      }

      if(result.get("function") instanceof PossibleOsImagesRequest) {
         PossibleOsImagesRequest osImages = (PossibleOsImagesRequest)result.get("function");

         for(int i = 0; i < osImages.osImages.size(); ++i) {
            Log.w("" + this, "os_id=" + osImages.osImages.get(i).osId);
            Log.w("" + this, "os_status=" + osImages.osImages.get(i).status);
            Log.w("" + this, "os_name=" + osImages.osImages.get(i).osName);
         }
      }

      // Only a call without error is reported; a failed reinstall logs nothing here.
      if(result.get("function") instanceof ServerAutoreinstallRequest && ((ServerAutoreinstallRequest)result.get("function")).getError() == null) {
         Log.w("" + this, "Autoreinstall ok.");
      }

      if(result.get("function") instanceof PostinstallScriptsRequest) {
         PostinstallScriptsRequest postinstallScripts = (PostinstallScriptsRequest)result.get("function");
         // The logged count is the request's scriptsCount field; the loop still walks the scripts
         // list by its own size.
         Log.w("" + this, "os_postinstall_scripts_count=" + postinstallScripts.scriptsCount);

         for(int i = 0; i < postinstallScripts.scripts.size(); ++i) {
            Log.w("" + this, "id=" + postinstallScripts.scripts.get(i).index);
            Log.w("" + this, "srv_osps_id=" + postinstallScripts.scripts.get(i).id);
            Log.w("" + this, "srv_osps_name=" + postinstallScripts.scripts.get(i).name);
         }
      }

      if(result.get("function") instanceof TrafficGraphRequest) {
         TrafficGraphRequest trafficGraph = (TrafficGraphRequest)result.get("function");
         Log.w("" + this, "traffic_graph=" + trafficGraph.trafficGraph);
      }

      // Server status, ICMP and SSH checks each log their result fields on single lines, with no
      // list to walk.
      if(result.get("function") instanceof ServerStatusRequest) {
         ServerStatusRequest serverStatus = (ServerStatusRequest)result.get("function");
         Log.w("" + this, "server_on=" + serverStatus.serverOn);
         Log.w("" + this, "server_connected=" + serverStatus.serverConnected);
         Log.w("" + this, "server_load=" + serverStatus.serverLoad);
      }

      if(result.get("function") instanceof IcmpCheckRequest) {
         IcmpCheckRequest icmp = (IcmpCheckRequest)result.get("function");
         Log.w("" + this, "icmp=" + icmp.icmp);
      }

      if(result.get("function") instanceof SshCheckRequest) {
         SshCheckRequest ssh = (SshCheckRequest)result.get("function");
         Log.w("" + this, "ssh=" + ssh.ssh);
      }

      if(result.get("function") instanceof GetDomainOrderDetails) {
         GetDomainOrderDetails domainOrder = (GetDomainOrderDetails)result.get("function");
         Log.w("" + this, "order_id=" + domainOrder.details.domainKey);
         Log.w("" + this, "domain_id=" + domainOrder.details.domainId);
         Log.w("" + this, "domain_name=" + domainOrder.details.domainName);
         Log.w("" + this, "domain_name_idn=" + domainOrder.details.domainNameIdn);
         Log.w("" + this, "order_status=" + domainOrder.details.orderStatus);
         Log.w("" + this, "redirect_record_type=" + domainOrder.details.redirectRecordTypes);
         Log.w("" + this, "redirect_record_wildcard=" + domainOrder.details.redirectRecordWildcard);
         Log.w("" + this, "redirect_record_used=" + domainOrder.details.redirectRecordUsed);
         Log.w("" + this, "redirect_record_free=" + domainOrder.details.redirectRecordFree);
         Log.w("" + this, "redirect_record_max=" + domainOrder.details.redirectRecordMax);

         // Each dnsRecord's name is logged under the DNS type label, followed by its max, used and
         // free counts.
         for(GetDomainOrderDetails.DnsRecord dnsRecord : domainOrder.details.dnsRecords) {
            Log.w("" + this, "DNS type=" + dnsRecord.name);
            Log.w("" + this, "max=" + dnsRecord.max);
            Log.w("" + this, "used=" + dnsRecord.used);
            Log.w("" + this, "free=" + dnsRecord.free);
         }
      }

      if(result.get("function") instanceof CreateRedirectRecord) {
         CreateRedirectRecord createRedirect = (CreateRedirectRecord)result.get("function");
         Log.w("" + this, "redirect_record_id=" + createRedirect.recordId);
      }

      // The record list is read straight from the cast request; each record logs eleven labelled
      // lines.
      if(result.get("function") instanceof GetRedirectRecords) {
         for(GetRedirectRecords.RedirectRecord record : ((GetRedirectRecords)result.get("function")).records) {
            Log.w("" + this, "redirect_record_id=" + record.recordKey);
            Log.w("" + this, "redirect_record_type=" + record.type);
            Log.w("" + this, "redirect_record_location=" + record.location);
            Log.w("" + this, "redirect_record_status_code=" + record.statusCode);
            Log.w("" + this, "redirect_record_name=" + record.name);
            Log.w("" + this, "redirect_record_title=" + record.title);
            Log.w("" + this, "redirect_record_description=" + record.description);
            Log.w("" + this, "redirect_record_author=" + record.author);
            Log.w("" + this, "redirect_record_keywords=" + record.keywords);
            Log.w("" + this, "redirect_record_robots=" + record.robots);
            Log.w("" + this, "redirect_record_favicon=" + record.favicon);
         }
      }

      // Each ticket logs both the text form and the date form of its created and changed times.
      if(result.get("function") instanceof GetTicketsRequest) {
         for(GetTicketsRequest.Ticket ticket : ((GetTicketsRequest)result.get("function")).tickets) {
            Log.w("" + this, "ticket_id=" + ticket.id);
            Log.w("" + this, "queue_id=" + ticket.queueId);
            Log.w("" + this, "queue=" + ticket.queue);
            Log.w("" + this, "status=" + ticket.status);
            Log.w("" + this, "status_message=" + ticket.statusMessage);
            Log.w("" + this, "created=" + ticket.createdText);
            Log.w("" + this, "createdDate=" + ticket.created);
            Log.w("" + this, "changed=" + ticket.changedText);
            Log.w("" + this, "changedDate=" + ticket.changed);
            Log.w("" + this, "subject=" + ticket.subject);
         }
      }

      if(result.get("function") instanceof GetQueuesRequest) {
         for(GetQueuesRequest.Queue queue : ((GetQueuesRequest)result.get("function")).queues) {
            Log.w("" + this, "queue_id=" + queue.id);
            Log.w("" + this, "queue=" + queue.caption);
         }
      }

      if(result.get("function") instanceof CreateTicketRequest) {
         CreateTicketRequest createTicket = (CreateTicketRequest)result.get("function");
         Log.w("" + this, "ticketnumber=" + createTicket.ticketNumber);
      }

      // Each VAT prefix logs its index under the label id, then the prefix and the two country
      // names.
      if(result.get("function") instanceof VatPrefixListRequest) {
         for(VatPrefixListRequest.VatPrefix vatPrefix : ((VatPrefixListRequest)result.get("function")).vatPrefixes) {
            Log.w("" + this, "id=" + vatPrefix.index);
            Log.w("" + this, "vat_prefix=" + vatPrefix.vatPrefix);
            Log.w("" + this, "country_de=" + vatPrefix.countryDe);
            Log.w("" + this, "country_en=" + vatPrefix.countryEn);
         }
      }

      // Each DNS record logs six labelled lines, from id to prio.
      if(result.get("function") instanceof GetDnsRecordsRequest) {
         for(GetDnsRecordsRequest.DnsRecord dnsRecord : ((GetDnsRecordsRequest)result.get("function")).records) {
            Log.w("" + this, "dns_record_id=" + dnsRecord.id);
            Log.w("" + this, "dns_record_name=" + dnsRecord.name);
            Log.w("" + this, "dns_record_type=" + dnsRecord.type);
            Log.w("" + this, "dns_record_content=" + dnsRecord.content);
            Log.w("" + this, "dns_record_ttl=" + dnsRecord.ttl);
            Log.w("" + this, "dns_record_prio=" + dnsRecord.prio);
         }
      }

      // Reached for every result, whatever the request type: the log becomes visible again and the
      // progress bar is hidden, undoing what send set up.
      this.findViewById(R.id.sw_devtest_api_functions_log).setVisibility(View.VISIBLE);
      this.findViewById(R.id.pgbLoadingNext).setVisibility(View.GONE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Builds the screen in this order: layout, then log or progress bar visibility from the task
      // manager's state, then the stored log text, then the request table.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_api);
      AppState appState = AppState.instance;
      // If a request is busy or queued when the screen opens, the progress bar replaces the log
      // until onResult runs.
      if(!appState.getApiTaskManager().hasRunning() && appState.getApiTaskManager().getResumable().size() <= 0) {
         this.findViewById(R.id.sw_devtest_api_functions_log).setVisibility(View.VISIBLE);
         this.findViewById(R.id.pgbLoadingNext).setVisibility(View.GONE);
      } else {
         this.findViewById(R.id.sw_devtest_api_functions_log).setVisibility(View.GONE);
         this.findViewById(R.id.pgbLoadingNext).setVisibility(View.VISIBLE);
      }

      ((TextView)this.findViewById(R.id.txt_devtest_api_functions_log)).setText(appState.getToken());
      // A new map on each onCreate, so a recreated screen gets new request objects.
      this.requestsByName = new HashMap();
      // Every request is built with fixed literal arguments, configured through its setters where
      // it has any, and then stored under its own getName().
      ResetServerRequest resetRequest = new ResetServerRequest("474");
      resetRequest.setReasonType("3");
      resetRequest.setReasonText("app_test");
      this.requestsByName.put(resetRequest.getName(), resetRequest);
      // Requests without a dedicated class use ApiRequestBase, with the function name as the first
      // argument and parameters added through setParam.
      ApiRequestBase request = new ApiRequestBase("app_external.server_rescue_get_possible_mode_list", false);
      request.setParam("ord_id", "217504");
      this.requestsByName.put(request.getName(), request);
      ServerRescueModeRequest rescueModeRequest = new ServerRescueModeRequest("503", true);
      rescueModeRequest.setMode(1);
      this.requestsByName.put(rescueModeRequest.getName(), rescueModeRequest);
      // The variable request is reused for each plain request; every instance is put into the map
      // before the variable is reassigned, so each one stays reachable by name.
      request = new ServerRescueModeStatusRequest("503", true);
      this.requestsByName.put(request.getName(), request);
      request = new GetDnsRecordsRequest("55672");
      this.requestsByName.put(request.getName(), request);
      // Record type, value and TTL go to the constructor; the subdomain is the only part set
      // afterwards.
      CreateDnsRecordRequest createDnsRecord = new CreateDnsRecordRequest("55672", "A", "203.0.113.10", "86400");
      createDnsRecord.setSubdomain("*");
      this.requestsByName.put(createDnsRecord.getName(), createDnsRecord);
      request = new DeleteDnsRecordRequest("928706");
      this.requestsByName.put(request.getName(), request);
      // The update request takes only the record id at construction; TTL and value are set through
      // setters before it is stored.
      UpdateDnsRecordRequest updateDnsRecord = new UpdateDnsRecordRequest("928706");
      updateDnsRecord.setTtl("43200");
      updateDnsRecord.setValue("127.0.0.1");
      this.requestsByName.put(updateDnsRecord.getName(), updateDnsRecord);
      request = new RegisterFieldsRequest("5");
      this.requestsByName.put(request.getName(), request);
      request = new RegisterNewRequest();
      request.setParam("email", "test.user@mail.example");
      request.setParam("anrede", "Herr");
      request.setParam("vorname", "Max");
      request.setParam("name", "Mustermann");
      this.requestsByName.put(request.getName(), request);
      request = new VatPrefixListRequest();
      this.requestsByName.put(request.getName(), request);
      request = new ApiRequestBase("app_external.get_country_list", true);
      this.requestsByName.put(request.getName(), request);
      request = new ServerListRequest();
      this.requestsByName.put(request.getName(), request);
      request = new ServerDetailsRequest("348");
      this.requestsByName.put(request.getName(), request);
      request = new PossibleOsImagesRequest("77", "en");
      this.requestsByName.put(request.getName(), request);
      request = new ServerAutoreinstallRequest("77", "337", null, "0");
      this.requestsByName.put(request.getName(), request);
      request = new PostinstallScriptsRequest("77", "218244");
      this.requestsByName.put(request.getName(), request);
      request = new TrafficGraphRequest("77", 0, "de");
      this.requestsByName.put(request.getName(), request);
      request = new ApiRequestBase("app_external.domain_get_domain_orders", false);
      this.requestsByName.put(request.getName(), request);
      request = new ServerStatusRequest("77");
      this.requestsByName.put(request.getName(), request);
      request = new IcmpCheckRequest("77");
      this.requestsByName.put(request.getName(), request);
      request = new SshCheckRequest("77", "22");
      this.requestsByName.put(request.getName(), request);
      request = new GetDomainOrderDetails("194375");
      this.requestsByName.put(request.getName(), request);
      // The redirect type and status code come from constants on CreateRedirectRecord rather than
      // literals.
      CreateRedirectRecord createRedirect = new CreateRedirectRecord("55672", CreateRedirectRecord.headerRedirectType, "http://www.foobar.de");
      createRedirect.setSubdomain("foobar");
      createRedirect.setStatusCode(CreateRedirectRecord.redirectStatusCode);
      this.requestsByName.put(createRedirect.getName(), createRedirect);
      request = new DeleteRedirectRecord("46707");
      this.requestsByName.put(request.getName(), request);
      // Only the record id is given at construction; each redirect field to change is set through
      // its own setter.
      UpdateRedirectRecord updateRedirect = new UpdateRedirectRecord("46708");
      updateRedirect.setLocation("http://www.foobar2.de");
      updateRedirect.setTitle("foobar2");
      updateRedirect.setDescription("foobar2");
      updateRedirect.setAuthor("foobar2");
      updateRedirect.setKeywords("foobar2");
      updateRedirect.setRobots("foobar, foobar");
      updateRedirect.setFavicon("http://www.foobar2.de/fav.ico");
      this.requestsByName.put(updateRedirect.getName(), updateRedirect);
      request = new GetRedirectRecords("55672");
      this.requestsByName.put(request.getName(), request);
      request = new GetTicketsRequest();
      this.requestsByName.put(request.getName(), request);
      request = new GetQueuesRequest();
      this.requestsByName.put(request.getName(), request);
      // When a request is added here, the spinner in the layout needs a matching entry, or send
      // cannot reach it.
      request = new CreateTicketRequest("3", "subject_devtest", "content_devtest");
      this.requestsByName.put(request.getName(), request);
   }

   /**
    * Runs the request chosen in the spinner with this activity as listener, so its outcome arrives
    * in onResult.
    */
   public void send(View view) {
      // The spinner is read at click time, so whatever entry is selected when the button is
      // pressed decides the request.
      Spinner functionSelect = (Spinner)this.findViewById(R.id.sp_devtest_api_functions_select);
      // A selected text with no matching key yields null, which is passed on to the task manager
      // unchanged.
      ApiRequest request = this.requestsByName.get(functionSelect.getSelectedItem().toString());
      // The log is hidden and the progress bar shown before the call; onResult reverses this.
      this.findViewById(R.id.sw_devtest_api_functions_log).setVisibility(View.GONE);
      this.findViewById(R.id.pgbLoadingNext).setVisibility(View.VISIBLE);

      try {
         // AppState.instance supplies the shared task manager, the same one onCreate queries for
         // running and resumable work.
         AppState.instance.getApiTaskManager().executeWithListener(request, this);
      } catch (ApiFault fault) {
         // An ApiFault thrown by executeWithListener is handled here: the progress bar is hidden
         // and errorMessageFor turns the fault into the long toast's text.
         this.findViewById(R.id.pgbLoadingNext).setVisibility(View.GONE);
         showToastText(this, errorMessageFor(fault), Toast.LENGTH_LONG);
      }

   }
}
