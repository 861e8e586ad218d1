/*
 * Runs the domain search screen. A submitted name is normalized, earlier results and queued
 * requests are cleared, and a PossibleTldsRequest is queued. Its response fills the shared domain
 * list in AppState. Every later response handler advances one entry and then calls
 * loadMoreDomains, which queues follow-up requests only for entries near the visible part of the
 * list. Status moves from 0 to 1 when an item request is queued, from 1 to 2 when items arrive,
 * from 2 to 3 when an availability check is queued, and to 5 when an entry is finished or has
 * failed. onResume registers the activity for the three request classes and onPause releases them.
 */
package de.valmetix.domain.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.valmetix.domain.check.classes.Domain;
import de.valmetix.domain.check.classes.Item;
import de.valmetix.domain.check.fragments.DomainListFragment;

import java.util.ArrayList;
import java.util.Map;

import app.checkout.AppState;
import app.checkout.FormattedString;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;
import app.cart.ui.ItemSelectionListener;

import requests.DomainCheckRequest;
import requests.PossibleItemsForDomainRequest;
import requests.PossibleTldsRequest;

/**
 * Turns a typed domain name into one list entry per TLD and moves each entry through status steps
 * by queuing requests. The entries live in AppState.instance.getDomains().
 */
public class DomaincheckActivity extends BaseActivity implements ItemSelectionListener
{
    /**
     * Looked up once in onCreate; loadMoreDomains, sendDomainCheck and restartCheck use it without
     * a null check, so they must not run before onCreate.
     */
    protected DomainListFragment listFragment;
    /**
     * Built by the first showAllItemsAddedDialog call and reused afterwards, so its listeners are
     * attached only once.
     */
    protected AlertDialog allItemsAddedDialog = null;
    /**
     * Set from the item selection result in onActivityResult or through setSelectedDomain.
     */
    protected Domain selectedDomain = null;

    public void refreshList()
    {
        if(listFragment != null) {
            listFragment.refreshList();
        }
    }
    /**
     * Only the normalized text is checked for emptiness; sendDomainCheck later stores the raw
     * field text. Input that normalizes to null or an empty string only shows a toast and touches
     * no state. On success, the loggedIn flag makes the field's focus listener clear the text the
     * next time it gains focus. restartCheck must run before sendDomainCheck, so the new TLD
     * entries are not appended to the previous search.
     */
    public void submitDomain()
    {
        String tmpDomain = ((EditText)this.findViewById(R.id.edtDomain)).getText().toString();
        tmpDomain = Domain.normalize(tmpDomain);
        if(tmpDomain == null || tmpDomain.equals(""))
        {
            showToastText(this, this.getResources().getString(R.string.enter_a_domain), Toast.LENGTH_SHORT);
        }
        else
        {
            AppState.instance.setLoggedIn(true);
            restartCheck();
            sendDomainCheck();
        }
    }

    /**
     * Queues work in two windows: from index 0 through two entries past the fragment's visible
     * count, then five entries starting at the visible count. With 4 visible, the first call
     * covers indices 0 to 5 and the second 4 to 8. Indices 4 and 5 are not queued twice, because
     * the first call already moved them from status 0 to 1 or from 2 to 3. Nothing is queued while
     * notifications are flagged or the list is empty.
     */
    public void loadMoreDomains()
    {
        AppState state = AppState.instance;
        if(state.isNotifications()) return;
        if(state.getDomains().isEmpty()) return;

        processDomains(0, listFragment.getVisibleCount()+2);
        processDomains(listFragment.getVisibleCount(), 5);
    }

    /**
     * The error code is reset only when the dialog is currently showing; otherwise nothing
     * changes.
     */
    public void dismissAllItemsAddedDialog() {
        if(allItemsAddedDialog != null)
        {
            if(allItemsAddedDialog.isShowing())
            {
                allItemsAddedDialog.dismiss();
                AppState.instance.setErrorCode(0);
            }
        }
    }

    /**
     * A null message hides the info line with GONE so it takes no space; otherwise the message is
     * formatted with this activity as context and shown.
     */
    public void showInfoMessage(FormattedString message) {
        TextView txtInfoMessage = (TextView) findViewById(R.id.txtInfoMessage);

        int visibility = View.GONE;
        if(message != null) {
            txtInfoMessage.setText(message.format(this));
            visibility = View.VISIBLE;
        }
        txtInfoMessage.setVisibility(visibility);
    }

    /**
     * Wires the domain field and the check button; clearFocus at the end leaves the field without
     * focus when the screen is set up.
     */
    protected void setupInputViews() {
        final EditText edtDomain = (EditText)this.findViewById(R.id.edtDomain);
        edtDomain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(v instanceof EditText)
                {
                    EditText textField = (EditText)v;
                    // On focus the hint is cleared. If a search was submitted since the last focus
                    // (loggedIn flag set), the flag is reset and the old text cleared so a new
                    // name can be typed.
                    if(hasFocus)
                    {
                        textField.setHint("");
                        AppState state = AppState.instance;
                        if(state.isLoggedIn())
                        {
                            state.setLoggedIn(false);
                            textField.setText("");
                        }
                    }
                    else
                    {
                        // Restores the example hint when the field loses focus.
                        textField.setHint(DomaincheckActivity.this.getResources().getString(R.string.example_domain));
                    }
                }
            }
        }
        );

        edtDomain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action submits. The keyboard is hidden first, and
                // true marks the event as consumed; any other action returns false and keeps the
                // default behaviour.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DomaincheckActivity.this.hideSoftKeyboard(v);
                    DomaincheckActivity.this.submitDomain();
                    handled = true;
                }
                return handled;
            }
        });

        edtDomain.clearFocus();
        Button btnCheck = (Button)findViewById(R.id.btnCheck);
        // The click goes to this activity's onClick, which calls submitDomain for btnCheck.
        btnCheck.setOnClickListener(this);
    }

    public Domain getSelectedDomain(){ return this.selectedDomain; }
    /**
     * Makes the list fragment and its view visible before any result arrives, then stores the
     * unnormalized field text via setEmail; onRequestEnd passes that stored value to
     * Domain.fromMap when the TLD list comes back.
     */
    public void sendDomainCheck()
    {
        final EditText edtDomain = (EditText)this.findViewById(R.id.edtDomain);

        showOrHideFragment(listFragment, true);
        listFragment.getView().setVisibility(View.VISIBLE);

        AppState.instance.setEmail(edtDomain.getText().toString());
        RequestManager.getInstance().enqueue(new PossibleTldsRequest(this));
    }

    /**
     * Used by the cart menu item and by the positive button of the items-added dialog.
     */
    public void openCart() {
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }

    /**
     * Called when the TLD request fails or the input yields no second-level name.
     */
    public void hideList()
    {
        if(listFragment != null) {
            showOrHideFragment(listFragment, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_domain_check);

        // Must follow setContentView, since the lookup uses a fragment id from the inflated
        // layout.
        listFragment = (DomainListFragment) this.getSupportFragmentManager().findFragmentById(R.id.fmtDomainList);

        setupInputViews();
        setupLayoutFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch(item.getItemId())
        {
            case R.id.menu_go_to_cart:
                this.openCart();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        EditText edtDomain = (EditText)this.findViewById(R.id.edtDomain);
        AppState.instance.setRefreshToken(edtDomain.getText().toString());

        RequestManager.getInstance().release(PossibleTldsRequest.class, true, false);
        RequestManager.getInstance().release(PossibleItemsForDomainRequest.class, true, false);
        RequestManager.getInstance().release(DomainCheckRequest.class, true, false);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cart entry shows the number of cart entries as its title and is hidden entirely when
        // the cart is empty.
        MenuItem itemCart = menu.findItem(R.id.menu_go_to_cart);
        AppState state = AppState.instance;
        itemCart.setTitle(String.valueOf(state.getCart().size()));
        itemCart.setTitleCondensed(String.valueOf(state.getCart().size()));
        itemCart.setVisible(!state.getCart().isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View actNameView = this.findViewById(R.id.txtActivityName);
        if(actNameView != null && actNameView instanceof TextView)
        {
            ((TextView)actNameView).setText(R.string.txt_activity_name_domaincheck);
        }
        EditText edtDomain = (EditText)this.findViewById(R.id.edtDomain);

        AppState state = AppState.instance;
        // Restores the text saved in onPause; without a saved value the field keeps its current
        // text.
        if(state.getRefreshToken() != null)
        {
            edtDomain.setText(state.getRefreshToken());
        }

        // Registers this activity for the three request types whose results onRequestEnd handles.
        RequestManager.getInstance().register(PossibleTldsRequest.class, this);
        RequestManager.getInstance().register(PossibleItemsForDomainRequest.class, this);
        RequestManager.getInstance().register(DomainCheckRequest.class, this);

        boolean canRefresh = true;
        // A set checking flag discards the previous search. State and list are reset, the list is
        // hidden, the field is emptied, and the flag is cleared so this happens only once.
        if(state.isChecking())
        {
            state.setChecking(false);
            restartCheck();
            findViewById(R.id.fmtDomainList).setVisibility(View.GONE);
            edtDomain.setText("");
            canRefresh = false;
        }

        // With no entries the list stays hidden and nothing is queued.
        if(state.getDomains().isEmpty())
        {
            findViewById(R.id.fmtDomainList).setVisibility(View.GONE);
            canRefresh = false;
        }

        if(canRefresh)
        {
            // Resumes queuing for entries still at status 0 or 2 near the visible part of the
            // list.
            loadMoreDomains();
        }
        bannerHide(null);
    }

    public void setSelectedDomain(Domain domain) {
        selectedDomain = domain;
    }

    /**
     * Clears AppState search data and queued requests, then empties the fragment's list and
     * refreshes the options menu. Used before a new search, on back press, and when onResume sees
     * the checking flag.
     */
    protected void restartCheck()
    {
        clearState();
        listFragment.resetList();
        refreshOptionsMenu();
    }

    /**
     * Requests of all three types are cancelled and the domain list is emptied; the cart is left
     * untouched here.
     */
    public void clearState()
    {
        AppState state = AppState.instance;

        state.setEmail(null);
        state.setLogin(null);
        state.setSessionId(null);
        RequestManager.getInstance().cancel(PossibleItemsForDomainRequest.class);
        RequestManager.getInstance().cancel(PossibleTldsRequest.class);
        RequestManager.getInstance().cancel(DomainCheckRequest.class);

        state.getDomains().clear();
    }

    /**
     * Has no body; item choices reach this screen through onActivityResult from
     * ItemSelectionActivity.
     */
    @Override
    public void onItemSelected(Item item)
    {
    }

    @Override
    public void dismissAllDialogs() {
        // The base class closes its dialogs first, then the items-added dialog is closed as well.
        super.dismissAllDialogs();
        dismissAllItemsAddedDialog();
    }

    /**
     * The dialog is created only on the first call, and later calls show the same instance. Error
     * code 4 is set after show so showPendingDialog can show the dialog again. Either button, or
     * any dismissal, resets the code to 0.
     */
    public void showAllItemsAddedDialog()
    {
        if(allItemsAddedDialog == null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            allItemsAddedDialog = alertDialogBuilder.create();

            allItemsAddedDialog.setMessage(this.getResources().getString(R.string.all_items_added));
            allItemsAddedDialog.setCancelable(true);

            allItemsAddedDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.continue_cart),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppState.instance.setErrorCode(0);
                            openCart();
                        }
                    }
            );

            allItemsAddedDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.continue_shopping),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppState.instance.setErrorCode(0);
                            // cancel() dismisses the dialog, so the dismiss listener below runs as
                            // well.
                            dialog.cancel();
                        }
                    }
            );

            allItemsAddedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs for every way the dialog closes, so the options menu, whose cart entry
                    // shows the cart size, is refreshed.
                    AppState.instance.setErrorCode(0);
                    DomaincheckActivity.this.refreshOptionsMenu();
                }
            });

            allItemsAddedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // Adjusted in the show listener, after the dialog's views exist. Both buttons
                    // get weight 1 and full width so they split the row evenly, and the message
                    // text is centred.
                    Button positive = allItemsAddedDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positive.getLayoutParams();
                    positiveButtonLL.weight = 1;
                    positiveButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    positive.setLayoutParams(positiveButtonLL);

                    Button negative = allItemsAddedDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negative.getLayoutParams();
                    negativeButtonLL.weight = 1;
                    negativeButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    negative.setLayoutParams(negativeButtonLL);

                    TextView messageText = (TextView) allItemsAddedDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                }
            });
        }
        allItemsAddedDialog.show();
        AppState.instance.setErrorCode(4);
    }

    // Status 0 -> fetch possible items (1); status 2 -> check availability (3)
    public void processDomains(int start, int length)
    {
        // end is clamped to the list size, so a start past the end queues nothing; start 4 and
        // length 5 on a 6-entry list visits only indices 4 and 5. The passes are separate, so an
        // entry moved from 0 to 1 in the first is never picked up by the second. The list is
        // refreshed once at the end, and only if some status changed.
        boolean refresh = false;
        int end = start + length;
        AppState state = AppState.instance;

        if(end > state.getDomains().size()) end = state.getDomains().size();
        for(int i = start; i < end; ++i)
        {
            Domain currentElement = state.getDomains().get(i);
            if(currentElement.getStatus() == 0)
            {
                PossibleItemsForDomainRequest rq = new PossibleItemsForDomainRequest(this, currentElement.getFullName(), Boolean.TRUE);
                rq.setDomain(currentElement);
                RequestManager.getInstance().enqueue(rq);
                // Advancing the status right after queuing keeps later loadMoreDomains calls from
                // queuing the same entry again while its response is pending.
                currentElement.setStatus(1);
                state.getDomains().replaceDomain(currentElement);
                refresh = true;
            }
        }

        for(int i = start; i < end; ++i)
        {
            Domain currentElement = state.getDomains().get(i);
            if(currentElement.getStatus() == 2)
            {
                DomainCheckRequest rq = new DomainCheckRequest(this, currentElement.getFullName());
                rq.setDomain(currentElement);
                RequestManager.getInstance().enqueue(rq);
                currentElement.setStatus(3);
                state.getDomains().replaceDomain(currentElement);
                refresh = true;
            }
        }

        if(refresh)
        {
            refreshList();
        }
    }

    /**
     * Writes the domain back into the shared list; used for the result of the item selection
     * screen.
     */
    public void replaceDomain(Domain domain)
    {
        AppState.instance.getDomains().replaceDomain(domain);
    }

    @Override
    public void showPendingDialog()
    {
        // Code 4 is the marker set by showAllItemsAddedDialog; any other code goes to the base
        // class.
        if(AppState.instance.getErrorCode() == 4)
        {
            showAllItemsAddedDialog();
        }
        else
        {
            super.showPendingDialog();
        }
    }

    @Override
    public void onRequestEnd(ApiRequest request)
    {
        super.onRequestEnd(request);

        if(request instanceof PossibleTldsRequest)
        {
            // On failure the message is shown as a toast and the list hidden; refreshList and
            // loadMoreDomains still run afterwards.
            if(request.isApiError())
            {
                this.showToastText(this, request.getMessage(), Toast.LENGTH_SHORT);
                this.hideList();
            }
            else
            {
                // The "tlds" object holds one entry per offered TLD, each with a "tld" string.
                // Domain.fromMap builds a Domain from the stored input and this map; its sld and
                // tld are kept via setLogin and setSessionId.
                FormMap values = request.getResult();
                values = values.getObject("tlds");

                AppState state = AppState.instance;
                Domain tmpDomain = Domain.fromMap(state.getEmail(), values);
                state.setLogin(tmpDomain.getSld());
                state.setSessionId(tmpDomain.getTld());

                // Without a second-level name nothing is added, and the return also skips
                // refreshList and loadMoreDomains.
                if(state.getLogin() == null || state.getLogin().equals(""))
                {
                    this.hideList();
                    return;
                }
                else
                {
                    boolean exist = false;
                    String currentTld;
                    // Each entry becomes a new Domain with status 0 and action 2, all sharing the
                    // same second-level name. If the map yields com, de, net and the requested TLD
                    // is de, the list becomes de, com, net.
                    for (Map.Entry<String, Object> tmpResultMap : values.entrySet())
                    {
                        currentTld = values.getObject(tmpResultMap.getKey()).getStringValue("tld");
                        Domain tmpDom = new Domain();
                        tmpDom.setAction(2);
                        tmpDom.setSld(AppState.instance.getLogin());
                        tmpDom.setStatus(0);
                        tmpDom.setTld(currentTld);
                        // The requested TLD goes to the top of the list
                        if(currentTld.equals(AppState.instance.getSessionId()))
                        {
                            AppState.instance.getDomains().add(0, tmpDom);
                            exist = true;
                        }
                        else
                        {
                            AppState.instance.getDomains().add(tmpDom);
                        }
                    }

                    FormattedString infoMessage = null;
                    // A requested TLD that is not among the offered ones gets an info message
                    // naming it. With a match, or no requested TLD, passing null hides any earlier
                    // message.
                    if(!exist && AppState.instance.getSessionId() != null)
                    {
                        Object[] args = {AppState.instance.getSessionId()};
                        infoMessage = new FormattedString();
                        infoMessage.setResourceId(R.string.error_tld_doesnt_exist);
                        infoMessage.setFormatArgs(args);
                    }
                    showInfoMessage(infoMessage);
                }
            }
            refreshList();
            loadMoreDomains();
        }

        if(request instanceof PossibleItemsForDomainRequest)
        {
            Domain tmpDomain = ((PossibleItemsForDomainRequest)request).getDomain();

            // On error the message is kept in errorMessage and status 5 is set, so the entry is never
            // queued again.
            if(request.isApiError())
            {
                tmpDomain.setErrorMessage(request.getMessage());
                tmpDomain.setAction(2);
                tmpDomain.setStatus(5);
            }
            else
            {
                FormMap values = request.getResult();
                // "item_data_list" maps each key to one item's data, and each becomes an Item via
                // Item.fromMap.
                values = values.getObject("item_data_list");

                // An entry with no items is removed from the list; if it is the requested TLD, the
                // info line tells the user why it disappeared.
                if(values == null || values.isEmpty())
                {
                    AppState state = AppState.instance;
                    state.getDomains().removeDomain(tmpDomain);

                    if(tmpDomain.getTld().equals(state.getSessionId()))
                    {
                        Object[] args = {tmpDomain.getTld()};
                        FormattedString infoMessage = new FormattedString();
                        infoMessage.setResourceId(R.string.error_tld_no_items);
                        infoMessage.setFormatArgs(args);
                        this.showInfoMessage(infoMessage);
                        tmpDomain.setStatus(2);
                    }
                }
                else
                {
                    // Status 2 makes the entry eligible for an availability check in the
                    // loadMoreDomains call at the end of this block.
                    tmpDomain.setStatus(2);
                    ArrayList<Item> items = new ArrayList<Item>();

                    for(Map.Entry<String, Object> currentMap : values.entrySet())
                    {
                        FormMap currentItem = values.getObject(currentMap.getKey());
                        items.add(Item.fromMap(currentItem));
                    }
                    tmpDomain.setItems(items);
                }
            }

            AppState.instance.getDomains().replaceDomain(tmpDomain);
            refreshList();
            loadMoreDomains();
        }

        if(request instanceof DomainCheckRequest)
        {
            Domain tmpDomain = ((DomainCheckRequest)request).getDomain();

            if(request.isApiError())
            {
                // On failure the message is stored and action set to 2, the value new entries
                // start with.
                tmpDomain.setErrorMessage(request.getMessage());
                tmpDomain.setAction(2);
            }
            else
            {
                FormMap values = request.getResult();

                // Only the string "1" under is_available sets action 1; a missing value or
                // anything else leaves action 0.
                tmpDomain.setAction(0);
                if(values.getStringValue("is_available") != null && values.getStringValue("is_available").equals("1"))
                {
                    tmpDomain.setAction(1);
                }
                else
                {
                    tmpDomain.setAction(0);
                }
            }
            // Status 5 is set whether or not the check failed, so processDomains never queues this
            // entry again.
            tmpDomain.setStatus(5);
            AppState.instance.getDomains().replaceDomain(tmpDomain);
            refreshList();
            loadMoreDomains();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // 888 is the request code passed by openItemSelection, and "333" is the extra under
            // which ItemSelectionActivity returns the domain with its chosen item; a result other
            // than RESULT_OK changes nothing.
            switch(requestCode)
            {
                case 888:
                if(resultCode == RESULT_OK) {
                    Domain currentDomain = data.getParcelableExtra("333");
                    replaceDomain(currentDomain);
                    // The returned domain replaces its list entry, is added to the cart and
                    // becomes the selected domain.
                    AppState.instance.getCart().addDomain(currentDomain);
                    this.selectedDomain = currentDomain;
                }
                break;
            }
    }

    @Override
    public void onBackPressed()
    {
        // Resets the search, hides the list, empties the field and clears the cart's items before
        // the default back handling; restartCheck alone leaves the cart untouched.
        final EditText edtDomain = (EditText)this.findViewById(R.id.edtDomain);

        restartCheck();

        this.findViewById(R.id.fmtDomainList).setVisibility(View.GONE);
        edtDomain.setText("");
        AppState.instance.getCart().clearItems();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btnCheck:
                submitDomain();
                break;

            default:
                super.onClick(view);
        }
    }

    public void removeItemAction(View btn) {
        // The row position comes from the button tag R.id.itemPosition; a missing tag yields a
        // null Integer, and unboxing it for removeItem throws NullPointerException.
        Integer position = (Integer) btn.getTag(R.id.itemPosition);
        removeItem(position);

    }

    /**
     * i must be a valid index into the domain list. The item is cleared on the list entry first,
     * then the cart is synced with that same entry and the menu's cart count is refreshed.
     */
    public void removeItem(int i) {
        AppState state = AppState.instance;
        Domain domTmp = state.getDomains().get(i);
        domTmp.setItem(null);
        this.refreshList();
        state.getCart().syncDomain(state.getDomains().get(i));
        this.refreshOptionsMenu();
    }

    public void selectItemAction(View btn) {
        // The Domain comes from the button tag R.id.itemObject; a missing tag leads to the toast
        // in openItemSelection.
        Domain dom = (Domain) btn.getTag(R.id.itemObject);
        openItemSelection(dom);
    }

    /**
     * Passes the domain as extra "111" with request code 888, the values ItemSelectionActivity and
     * onActivityResult expect.
     */
    public void openItemSelection(Domain domain) {
        if(domain != null) {
            Intent intent = new Intent(this, ItemSelectionActivity.class);
            intent.putExtra("111", domain);
            startActivityForResult(intent, 888);
        } else {
            this.showToastText(this, this.getResources().getString(R.string.error_no_domain_given), Toast.LENGTH_SHORT);
        }
    }

    protected void setupLayoutFocus() {
        View layoutMain = findViewById(R.id.layout_main);
        // Focus landing on the main layout hides the soft keyboard.
        layoutMain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(hasFocus)
                {
                    hideSoftKeyboard(view);
                }
            }
        });
    }
}
