/*
 * Shows the queue selection for a new support ticket. The queue list is cached in the shared
 * support form together with the locale index it was loaded for. On resume, loadSupportData either
 * fills the spinner from that cache or starts a GetQueuesRequest, showing the progress bar and
 * hiding the form meanwhile. onResult stores successfully loaded queues and fills the spinner. The
 * chosen queue caption is saved on pause and selected again whenever the spinner is rebuilt.
 */
package app.cart.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.api.GetQueuesRequest;
import app.api.ApiCallback;
import app.api.ApiFault;
import app.checkout.AppState;
import de.valmetix.domain.check.AppUtils;
import de.valmetix.domain.check.R;

public class SupportRequestsFragment extends Fragment implements ApiCallback {
	private void loadSupportData(){
		try {
			// The cache is reused only when it is non-empty and was loaded for the current locale
			// index; a language change forces a reload.
			if (AppState.instance.getSupportForm().queues != null && !AppState.instance.getSupportForm().queues.isEmpty()
					&& AppState.instance.getSupportForm().langId == AppUtils.ServerConfig.getLocaleIndex()) {
				this.populateQueueSpinner();
			} else {
				GetQueuesRequest getQueues = new GetQueuesRequest();
				// A new request is started only when the task manager does not report one as
				// already running.
				if (!AppState.instance.getApiTaskManager().isRunning(getQueues)) {
					AppState.instance.getApiTaskManager().executeWithListener(getQueues, this);
				}
				this.getActivity().findViewById(R.id.pgbSupportRequestsLoading).setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.support_requests_new_ticket_main).setVisibility(View.GONE);
			}
		} catch (ApiFault e){
			e.printStackTrace();
		}
	}

	private void saveSelectedQueue(){
		Spinner spinSelectQueue = (Spinner) this.getView().findViewById(R.id.sp_support_requests_ticket_queue);
		// Before the queues arrive the spinner has no entries, and there is nothing to keep.
		if (spinSelectQueue.getSelectedItem() == null) return;
		String selectedQueue = spinSelectQueue.getSelectedItem().toString();
		AppState.instance.getSupportForm().selectedQueue = selectedQueue;
	}

	@Override
	public void onPause() {
		super.onPause();

		this.saveSelectedQueue();
	}

	@Override
	public void onResume() {
		super.onResume();

		View headerView = this.getActivity().findViewById(R.id.support_requests_overview_list_header);
		View messageView = this.getActivity().findViewById(R.id.support_requests_overview_message);
		headerView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);

		this.loadSupportData();
	}

	public void populateQueueSpinner(){
		Spinner spinSelectQueue = (Spinner) this.getView().findViewById(R.id.sp_support_requests_ticket_queue);

		ArrayAdapter<String> adpQueues =
				new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item,
						AppState.instance.getSupportForm().queues.getCaptions());
		adpQueues.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSelectQueue.setAdapter(adpQueues);
		if (AppState.instance.getSupportForm().selectedQueue != null){
			// ArrayAdapter.getPosition returns -1 when the saved caption is not among the current
			// captions.
			int selectionIndex = adpQueues.getPosition(AppState.instance.getSupportForm().selectedQueue);
			spinSelectQueue.setSelection(selectionIndex);
		}

		// Reverses what loadSupportData did while loading: the form appears and the progress bar
		// goes away.
		this.getView().findViewById(R.id.support_requests_new_ticket_main).setVisibility(View.VISIBLE);
		this.getActivity().findViewById(R.id.pgbSupportRequestsLoading).setVisibility(View.GONE);
	}

	@Override
	public void onResult(HashMap<String, Object> data) {
		if (data.get("function") instanceof GetQueuesRequest) {
			GetQueuesRequest request = (GetQueuesRequest) data.get("function");
			// On error, the cached queues and locale index stay as they were.
			if (request.getError() == null) {
				AppState.instance.getSupportForm().queues = request.queues;
				AppState.instance.getSupportForm().langId = AppUtils.ServerConfig.getLocaleIndex();
			}
		}
		// After a switch to the other tab the view is gone; onResume fills the spinner on return.
		if (this.getView() != null) this.populateQueueSpinner();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_support_requests_new_ticket, container, false);
	}
}
