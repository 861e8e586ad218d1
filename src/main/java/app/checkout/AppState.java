/*
 * Holds the app's shared state in one instance, created eagerly and reached through the static
 * instance field, because the constructor is private. Screens and helpers read and write it
 * through plain getters and setters, so every caller sees the same values, and nothing here
 * synchronizes access. attachContext has to run before anything that needs the context: getClient
 * uses it to pick the API URL, and the UiUtils display-metric helpers read it. The nested form
 * objects are created once and handed out by reference, so edits made through a getter last until
 * a reset() or a direct field assignment.
 */
package app.checkout;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiTaskManager;
import app.api.GetQueuesRequest;
import app.api.GetRedirectRecords;
import app.api.GetTicketsRequest;
import com.android.volley.RequestQueue;
import app.rpc.ApiClient;
import de.valmetix.domain.check.AppUtils;

import java.util.HashMap;
import java.util.Timer;

public class AppState {

	/**
	 * Created when the class loads; with the private constructor, this is the only AppState the
	 * shown code ever creates.
	 */
	public static final AppState instance = new AppState();

    /**
     * The current area of the app; null means none, which is what DialogCancelListener.logout
     * sets.
     */
    public enum Section {
        CHECKOUT,
        CONTRACTS,
        SUPPORT
    }

    @NonNull
    public final Defaults defaults = new Defaults();

    /**
     * Banners the screens may show; BaseActivity.showBanner opens the active one.
     */
    @NonNull
    public final BannerList banners = new BannerList();

    /**
     * Null until attachContext receives a context; while it is null, getClient returns null, and
     * UiUtils.getDensity and getScreenWidthPx dereference it, so they depend on it being set.
     */
    private Context appContext = null;

    /**
     * Filled from AppUtils.getServerMode each time attachContext gets a non-null context.
     */
    private String serverMode = null;

    /**
     * API clients keyed by the API URL configured at call time. Switching servers adds a separate
     * client, and returning to an earlier URL reuses the client cached for it.
     */
    private HashMap<String, ApiClient> clients = new HashMap<>();

    /**
     * Replaced by a new LocalStore on every attachContext call with a non-null context, so a
     * reference obtained earlier from getStore can point to an older instance.
     */
    private LocalStore store = null;

    private TaskManager taskManager = new TaskManager();

    private ApiTaskManager apiTaskManager = new ApiTaskManager();

    private String token = "";

    /**
     * There is no setter, so this Session object lasts as long as the singleton and callers change
     * it in place.
     */
    private Session customerData = new Session();

    /**
     * Null by default and may be cleared again through setPendingCustomer(null).
     */
    private Session pendingCustomer = null;

    private DomainList domains = new DomainList();

    /**
     * Like customerData, this has no setter, so the same Cart is shared by every caller of
     * getCart.
     */
    private Cart cart = new Cart();

    /**
     * Stays null until the first attachContext call, which creates it even when the context passed
     * in is null.
     */
    private OrderGroupList orderGroups = null;

	private boolean loggedIn = false;

	private String email = null;

	private String login = null;

	private String sessionId = null;

	private String refreshToken = null;

	/**
	 * Defaults to 5 until setMaxRetries changes it; no range check is applied here.
	 */
	private int maxRetries = 5;

    private boolean notifications = true;

    private boolean forceUpdate = false;

    private boolean visible = true;

    /**
     * DialogCancelListener.onCancel sets this back to 0 whenever a dialog is cancelled.
     */
    private int errorCode = 0;

	private HashMap<String, Object> extras = null;

	/**
	 * DialogCancelListener.logout sets this pair's second value to null when it aborts a running
	 * check or customer-data request.
	 */
	private StringPair pair = null;

    private Section section = null;

    private View rootView = null;

    private AlertDialog dialog = null;

    private String name = null;

    private String phone = null;

    private String address = null;

    private String street = null;

    private String country = null;

    private String vatId = null;

    private String language = null;

    private String lastError = null;

    private boolean busy = false;

    /**
     * Stored only; this class never calls the listener itself.
     */
    private DialogCancelListener cancelListener = null;

    private FormattedString message = null;

    private boolean ready = false;

    private boolean checking = false;

    /**
     * Stored only; this class neither schedules nor cancels the timer.
     */
    private Timer timer = null;

    private GetRedirectRecords.RedirectRecordList redirectRecords = null;

    private GetTicketsRequest.TicketList tickets = null;
	
	private RequestQueue requestQueue = null;
	
	/**
	 * Like the other form objects below, created once and never replaced, since there is no
	 * setter; getDraft always returns this same object.
	 */
	@NonNull
	private Draft draft = new Draft();

    @NonNull
    private GraphMode graphMode = new GraphMode();

    @NonNull
    private Details details = new Details();

    @NonNull
    private SupportForm supportForm = new SupportForm();
    
    @NonNull
    private RescueForm rescueForm = new RescueForm();
	
	/**
	 * Private so that the static instance field stays the single entry point.
	 */
	private AppState() {}

    @Nullable
    public Section getSection() { return this.section; }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Nullable
    public OrderGroupList getOrderGroups() { return this.orderGroups; }

    public void setTickets(
            GetTicketsRequest.TicketList tickets
    ) {
	    this.tickets = tickets;
    }

    @Nullable
    public String getLastError() { return this.lastError; }

    public void setPendingCustomer(@Nullable Session pendingCustomer) {
        this.pendingCustomer = pendingCustomer;
    }

    @Nullable
    public GetRedirectRecords.RedirectRecordList getRedirectRecords() {
        return this.redirectRecords;
    }

    @NonNull
    public Draft getDraft() {
        return this.draft;
    }

    @NonNull
    public RescueForm getRescueForm() {
        return this.rescueForm;
    }

    @NonNull
    public GraphMode getGraphMode() { return this.graphMode; }

    @Nullable
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    @NonNull
    public SupportForm getSupportForm() { return this.supportForm; }

    @NonNull
    public TaskManager getTaskManager() {
        return this.taskManager;
    }

    @NonNull
    public ApiTaskManager getApiTaskManager() { return this.apiTaskManager; }

    @Nullable
    public GetTicketsRequest.TicketList getTickets() { return this.tickets; }

    @Nullable
    public Session getPendingCustomer() { return this.pendingCustomer; }

    /**
     * Asks AppUtils.ServerConfig for the API URL on every call and reuses the cached client for
     * that URL. For example, two calls with the same configured URL return the same client; after
     * the URL changes, a second entry is added and the first one stays in the map.
     */
    @Nullable
    public ApiClient getClient() {
        if (this.appContext != null) {
            String url = AppUtils.ServerConfig.getApiUrl(appContext);
            ApiClient client = this.clients.get(url);

            // Each new client gets an XmlRpcValueCodec before it is cached, so every client
            // returned here carries that codec.
            if (client == null) {
                client = new ApiClient(url);
                client.setValueCodec(new XmlRpcValueCodec());
                this.clients.put(url, client);
            }

            return client;
        }

        return null;
    }

    public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public boolean isNotifications() {
        return this.notifications;
    }

	public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isChecking() {
        return this.checking;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isReady() { return this.ready; }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setLogin(String login) {
		this.login = login;
	}

    public Cart getCart() {
        return this.cart;
    }

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getEmail() {
		return this.email;
	}

    public void setStreet(String street) {
        this.street = street;
    }

	public String getRefreshToken() {
		return this.refreshToken;
	}

    public void setPhone(String phone) {
        this.phone = phone;
    }

	public String getLogin() {
		return this.login;
	}

    public void setAddress(String address) {
        this.address = address;
    }

	public String getSessionId() {
		return this.sessionId;
	}

    public void setCountry(String country) { this.country = country; }

	public String getStreet() {
		return this.street;
	}

    public void setName(String name) { this.name = name; }

	public String getPhone() {
		return this.phone;
	}

    /**
     * A null context leaves the previous store and server mode untouched. Each non-null context
     * builds a fresh LocalStore. The group list is created only on the first call and survives later
     * ones.
     */
    public void attachContext(Context ctx) {
        // The context is assigned even when null, so a null argument makes getClient return null
        // from then on, while the store and server mode keep their old values.
        this.appContext = ctx;

        if (this.appContext != null) {
            this.store = new LocalStore(this.appContext);
            this.serverMode = AppUtils.getServerMode(ctx);
        }

        if (this.orderGroups == null) {
            this.orderGroups = new OrderGroupList();
        }
    }

	public String getAddress() {
		return this.address;
	}

	public void setToken(String token) {
	    this.token = token;
	}

	public String getCountry() {
		return this.country;
	}

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

	public String getName() {
		return this.name;
	}

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

	public Context getAppContext() {
        return this.appContext;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

	public Session getCustomerData() {
        return this.customerData;
    }

	public void setVatId(String vatId) {
		this.vatId = vatId;
	}

	public LocalStore getStore() {
		return this.store;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getToken() { return this.token; }

    public void setMessage(FormattedString message) { this.message = message; }

	public int getErrorCode() {
    	return this.errorCode;
	}

	public void setDialog(AlertDialog alertDialog) {
	    this.dialog = alertDialog;
    }

    public DomainList getDomains() {
        return this.domains;
    }

	public void setPair(StringPair pair) {
	    this.pair = pair;
    }

	public int getMaxRetries() {
        return this.maxRetries;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public Details getDetails() {
        return this.details;
    }

    public void setCancelListener(DialogCancelListener listener) {
	    this.cancelListener = listener;
    }

	public String getLanguage() {
        return this.language;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

	public String getVatId() {
        return this.vatId;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Nullable
    public FormattedString getMessage() {
        return this.message;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public AlertDialog getDialog() {
        return this.dialog;
    }

    public void setLastError(String lastError) { this.lastError = lastError; }

    public StringPair getPair() {
        return this.pair;
    }

    public void setRedirectRecords(GetRedirectRecords.RedirectRecordList redirectRecords) {
        this.redirectRecords = redirectRecords;
    }

    public View getRootView() { return this.rootView; }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public DialogCancelListener getCancelListener() {
        return this.cancelListener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Timer getTimer() {
        return this.timer;
    }

    /**
     * A non-static inner class tied to the singleton; reset() sets every field back to its
     * initializer value, so editPosition is -1 both at creation and after a reset.
     */
    public class Details {
        public int editPosition = -1;
        public String domainId = null;
        public String type = null;
        public String subdomain = null;
        public String location = null;
        public String statusCode = null;
        public String title = null;
        public String description = null;
        public String author = null;
        public String keywords = null;
        public String robots = null;
        public String favicon = null;

        public void reset() {
            this.editPosition = -1;
            this.domainId = null;
            this.type = null;
            this.subdomain = null;
            this.location = null;
            this.statusCode = null;
            this.title = null;
            this.description = null;
            this.author = null;
            this.keywords = null;
            this.robots = null;
            this.favicon = null;
        }
    }

    /**
     * reset() restores the initial state: all three ids become empty strings and resetBootdevice
     * becomes true again.
     */
    public class Draft {
        public String lang = "";
        public String osId = "";
        public String ospsId = "";
        public boolean resetBootdevice = true;

        public void reset() {
            this.lang = "";
            this.osId = "";
            this.ospsId = "";
            this.resetBootdevice = true;
        }
    }

    /**
     * Wraps one int so that every holder of the object from getGraphMode sees later changes to
     * value.
     */
    public class GraphMode { public int value = 0; }

    /**
     * Has no reset(). Clearing support form data means assigning each field.
     */
    public class SupportForm {
        /**
         * Starts as an empty list rather than null, so callers can iterate it before any queues
         * are loaded.
         */
        public GetQueuesRequest.QueueList queues = new GetQueuesRequest.QueueList();
        public String selectedQueue = null;
        public String ticket = null;
        public String bankName = null;
        public String accountHolder = null;
        public int langId = 0;
    }

    public class RescueForm {
        /**
         * "1" is both the initial and the reset rescue mode.
         */
        public String rescueMode = "1";
        public boolean resetServer = false;

        public void reset() {
            this.rescueMode = "1";
            this.resetServer = false;
        }
    }

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    /**
     * Static nested, unlike the form classes, so it can be created without an AppState; its body
     * is empty and adds nothing to BaseModel.
     */
    public static class Defaults extends BaseModel {

	}
	
}
