/*
 * Drives the shop screens end to end under Robolectric. MainActivity's home row 0 opens
 * DomaincheckActivity, a typed name is checked, an item is picked in ItemSelectionActivity, and
 * CartActivity, CheckoutActivity and ConfirmationActivity follow, all against a fresh local
 * StandIn server. Screens are built one at a time from the next intent of the wanted class that
 * the previous screen started, and selection results are handed back by hand. Each screen reads
 * the shared AppState.instance, so start clears its domains, cart, refresh token and section. The
 * last two tests use Item, Cart and ItemListAdapter without any screen.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.checkout.AppState;
import app.checkout.Cart;
import de.valmetix.domain.check.classes.Domain;
import de.valmetix.domain.check.classes.Item;
import standin.AccountFunctions;
import standin.ShopFunctions;
import standin.StandIn;

/**
 * The shop: domain check, item selection, cart and checkout, from the app's start against the
 * stand-in (ShopFunctions).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Tests change its behaviour through the static ShopFunctions maps and read the orders it
     * stored for the test customer.
     */
    private StandIn server;
    /**
     * Null until the first call to type, which builds the domain check screen. Later calls in the
     * same test reuse it, so its list and state carry over between checked names.
     */
    private ActivityController<DomaincheckActivity> check;
    /**
     * Kept so that a test can drive the checkout screen's lifecycle, such as the return from the
     * terms.
     */
    private ActivityController<CheckoutActivity> checkout;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        // AppState.instance outlives each test, and StandInSupport.start resets only the API user,
        // the session and the request queue, so the shop's own state is cleared here.
        AppState state = AppState.instance;
        state.getDomains().clear();
        state.getCart().clearItems();
        state.setRefreshToken(null);
        state.setSection(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The app's start, home row 0, then the typed name is checked. */
    private DomaincheckActivity type(String typed) throws InterruptedException {
        // The first call waits until the app's start has set the API user, then taps home row 0.
        // The domain check screen is built from the intent that tap started.
        if (check == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> AppUtils.ServerConfig.getApiUser() != null);
            ListView home = main.findViewById(R.id.listviewHome);
            // Passing the row's own view, position 0 and id 0 makes the list's click listener fire
            // as a tap would.
            home.performItemClick(home.getChildAt(0), 0, 0);
            check = Robolectric.buildActivity(DomaincheckActivity.class, next(main, DomaincheckActivity.class)).setup();
        }
        ((EditText) check.get().findViewById(R.id.edtDomain)).setText(typed);
        // Each call sets the text and presses Check on the same screen, so a test can check
        // several names in a row.
        check.get().findViewById(R.id.btnCheck).performClick();
        return check.get();
    }

    /** The next activity of this class started (from any screen); others started before it are skipped. */
    private static Intent next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        // A one-element array lets the lambda hand the match back, because the lambda can only
        // capture effectively final locals.
        Intent[] found = {null};
        idleUntil(() -> {
            // Consumes started intents until one of the expected class appears; intents of other
            // classes are dropped on the way. Each pass of idleUntil runs the loop again, because
            // the start may only happen after the main looper has run.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // If nothing matched within idleUntil's 60 seconds, the assertion fails with the expected
        // class's simple name.
        assertNotNull(expected.getSimpleName(), found[0]);
        return found[0];
    }

    /**
     * The list must not be empty, so a state where no domains exist yet does not count; every
     * domain must also have status 5.
     */
    private static boolean checked() {
        return !AppState.instance.getDomains().isEmpty()
                && AppState.instance.getDomains().stream().allMatch(d -> d.getStatus() == 5);
    }

    /**
     * Lists each domain in order as fullName:action separated by spaces, such as "example.de:0
     * example.com:0", so that one assertion checks order, names and actions.
     */
    private static String rows() {
        StringBuilder rows = new StringBuilder();
        for (Domain d : AppState.instance.getDomains()) rows.append(d.getFullName()).append(':').append(d.getAction()).append(' ');
        return rows.toString().trim();
    }

    /** The list row of the domain at this position, as the list adapter draws it. */
    private View row(Activity activity, int position) {
        // Asks the adapter for a new view with no convertView. The row then exists even where the
        // ListView has not laid it out, such as past the visible area.
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the first item offered for the domain at this position; back in the domain list. */
    private void choose(int position, String button) throws InterruptedException {
        DomaincheckActivity activity = check.get();
        // The button id is looked up by name (btnSelect or btnSelectForTransfer) in the app's
        // package. It must be visible, meaning the row offers it.
        View select = row(activity, position).findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName()));
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        // The click starts ItemSelectionActivity for a result. The same intent must also be the
        // next started activity of that class.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(request, next(activity, ItemSelectionActivity.class));
        ItemSelectionActivity selection = Robolectric.buildActivity(ItemSelectionActivity.class, request).setup().get();
        ListView items = selection.findViewById(android.R.id.list);
        // Taps the first offered item, which must finish the selection screen with a result.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertTrue(selection.isFinishing());
        // Robolectric does not deliver the result by itself, so the check screen is paused, given
        // the selection's result code and intent, and resumed, as on a real return.
        check.pause();
        shadowOf(activity).receiveResult(request, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        check.resume();
    }

    private CartActivity openCart() throws InterruptedException {
        // clickMenuItem returns false when the cart item cannot be clicked, which fails here
        // instead of in next.
        assertTrue(shadowOf(check.get()).clickMenuItem(R.id.menu_go_to_cart));
        return Robolectric.buildActivity(CartActivity.class, next(check.get(), CartActivity.class)).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A checked domain's first item in the cart, checkout after the login it asks for. */
    private CheckoutActivity checkout(String domain) throws InterruptedException {
        type(domain);
        // The rows and their buttons come from the check's answers, so choosing must wait for
        // them.
        idleUntil(ShopJobsTest::checked);
        choose(0, "btnSelect");
        CartActivity cart = openCart();
        cart.findViewById(R.id.btnCartCheckout).performClick();
        // Checkout without a session asks for a login, whose fields are found under AppState's
        // root view rather than in an activity.
        View login = AppState.instance.getRootView();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(AccountFunctions.TEST_EMAIL);
        EditText password = login.findViewById(R.id.edtLoginPassword);
        password.setText(AccountFunctions.TEST_PASSWORD);
        // IME_ACTION_SEND submits the login as the keyboard's send key would; no button is
        // pressed.
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The cart screen starts CheckoutActivity only after the login succeeds, so next waits for
        // it.
        checkout = Robolectric.buildActivity(CheckoutActivity.class, next(cart, CheckoutActivity.class)).setup();
        // The summary list exists only once the checkout screen has loaded its data.
        idleUntil(() -> checkout.get().findViewById(android.R.id.list) != null);
        return checkout.get();
    }

    @Test
    public void domainCheckShowsEachTldAvailableOrTaken() throws Exception {
        // The mixed-case input is checked in lower case under several TLDs, with the typed one
        // first.
        DomaincheckActivity activity = type("Example.DE");
        ListView list = activity.findViewById(android.R.id.list);
        // draws the list at each frame, as a hardware-accelerated device records it after each layout
        Canvas frame = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        List<RuntimeException> failedDraws = new ArrayList<>();
        // Throws are collected rather than allowed to escape the callback, and returning true lets
        // each frame go ahead.
        list.getViewTreeObserver().addOnPreDrawListener(() -> {
            try {
                list.draw(frame);
            } catch (RuntimeException e) {
                failedDraws.add(e);
            }
            return true;
        });
        idleUntil(ShopJobsTest::checked);
        // the typed TLD first; "shop" has no items and leaves the list
        assertEquals("example.de:0 example.com:0 example.net:1 example.org:1 example.eu:1 example.info:1", rows());
        // Row 0 offers the transfer button and row 2 the plain select button.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.btnSelectForTransfer).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.btnSelect).getVisibility());
        // Before scrolling, only five domain rows are in the adapter besides the footer.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        // scrolled to the end, the last row is shown and the "Loading…" footer leaves
        list.setSelection(5);
        // Idling for a second lets the scroll, the rest of the load and the redraws run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Compared as text, so any failed draw appears in the failure message.
        assertEquals("[]", failedDraws.toString());
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * Checks that end while the screen is paused leave AppState's domains empty. All six arrive
     * only once the screen resumes.
     */
    @Test
    public void checksRunningWhileAwayArriveOnReturn() throws Exception {
        type("example");
        check.pause();
        // Waits until RequestManager holds no PossibleTldsRequest, meaning its answer came while
        // the screen was paused.
        idleUntil(() -> !app.net.RequestManager.getInstance().containsClass(requests.PossibleTldsRequest.class));
        assertTrue(AppState.instance.getDomains().isEmpty());
        check.resume();
        idleUntil(ShopJobsTest::checked);
        assertEquals("example.de:0 example.com:0 example.net:1 example.org:1 example.eu:1 example.info:1", rows());
    }

    /**
     * Picking the first item for example.net sets the domain's item and adds one cart entry with
     * that name. The row then shows its remove button, a toast appears, and the cart menu item's
     * title shows the count 1.
     */
    @Test
    public void chosenItemPutsTheDomainIntoTheCart() throws Exception {
        type("example.net");
        idleUntil(ShopJobsTest::checked);
        choose(0, "btnSelect");
        assertEquals("Domain .net", AppState.instance.getDomains().get(0).getItem().getName());
        assertEquals(1, AppState.instance.getCart().size());
        assertEquals("example.net", AppState.instance.getCart().get(0).getDomainName());
        assertEquals(View.VISIBLE, row(check.get(), 0).findViewById(R.id.btnRemove).getVisibility());
        // The toast is posted to the main looper, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("example.net was added to the cart.", ShadowToast.getTextOfLatestToast());
        ActionMenuItemView cartCount = check.get().findViewById(R.id.menu_go_to_cart);
        assertEquals("1", cartCount.getItemData().getTitle().toString());
    }

    @Test
    public void cartShowsRowsAndTotalsAndRemovesItems() throws Exception {
        type("example.net");
        idleUntil(ShopJobsTest::checked);
        choose(0, "btnSelect");
        // Row 1 is example.de, chosen for transfer, which gives the cart a second line.
        choose(1, "btnSelectForTransfer");
        CartActivity cart = openCart();
        // For the totals below, 28,00 / 1,19 = 23,53 net and 28,00 − 23,53 = 4,47 VAT.
        assertEquals("1x Domain .de (example.de [Transfer])", text(row(cart, 1), R.id.txtCartProductName));
        // order value 5,00 + 14,00 + 0,00 + 9,00; net and VAT of it at 19 %
        assertEquals("28,00 EUR 0,00 EUR 23,53 EUR 4,47 EUR 28,00 EUR", text(cart.getWindow().getDecorView(), R.id.txtCartTotalOrderValue)
                + " " + text(cart.getWindow().getDecorView(), R.id.txtCartTotalGrantedDiscountsValue)
                + " " + text(cart.getWindow().getDecorView(), R.id.txtCartSubTotalValue)
                + " " + text(cart.getWindow().getDecorView(), R.id.txtCartTotalPriceOnlyVATValue)
                + " " + text(cart.getWindow().getDecorView(), R.id.txtCartTotalPriceValue));
        // Without a session, checkout only switches AppState's section to CHECKOUT and shows a
        // dialog. The dialog is dismissed so the cart stays in front.
        cart.findViewById(R.id.btnCartCheckout).performClick();
        assertEquals(AppState.Section.CHECKOUT, AppState.instance.getSection());
        assertTrue(AppState.instance.getDialog().isShowing());
        AppState.instance.getDialog().dismiss();

        // Deleting the first line also takes the item from its domain; 28,00 less that line's 5,00
        // and 14,00 leaves 9,00 EUR.
        row(cart, 0).findViewById(R.id.btnCartDelete).performClick();
        assertFalse(AppState.instance.getDomains().get(0).hasItem());
        assertEquals("9,00 EUR", text(cart.getWindow().getDecorView(), R.id.txtCartTotalPriceValue));
        // Deleting the last line empties the cart, and the screen finishes.
        row(cart, 0).findViewById(R.id.btnCartDelete).performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void checkoutPlacesTheOrderAndConfirms() throws Exception {
        checkout("example.eu");
        // back from the terms: the summary is loaded again
        this.checkout.pause().stop().restart().start().resume();
        idleUntil(() -> this.checkout.get().findViewById(android.R.id.list) != null);
        CheckoutActivity checkout = this.checkout.get();
        ListView summary = checkout.findViewById(android.R.id.list);
        assertEquals("1x Domain .eu (example.eu)", text(summary.getAdapter().getView(0, null, summary), R.id.txtCartProductName));
        // sale setup fee 2,00 + 8,00
        assertEquals("10,00 EUR", text(checkout.getWindow().getDecorView(), R.id.txtCartTotalPriceValue));
        // The terms box must be ticked before the order is sent.
        checkout.findViewById(R.id.cbCartTAC).performClick();
        checkout.findViewById(R.id.btnCartCheckout).performClick();
        // The confirmation shows the customer's name and the cart is emptied. The server has
        // stored one order for example.eu with item 105, quantity 1 and transfer 0.
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class,
                next(checkout, ConfirmationActivity.class)).setup().get();
        assertTrue(text(confirmation.getWindow().getDecorView(), R.id.txtConfirmationTitle).contains("Max Mustermann"));
        assertTrue(AppState.instance.getCart().isEmpty());
        assertEquals("[[{item_id=105, quantity=1, domain=example.eu, transfer=0}]]",
                String.valueOf(server.customerByEmail(AccountFunctions.TEST_EMAIL).data.get("orders")));
    }

    @Test
    public void emptyInvalidAndUnsoldNamesShowTheirErrors() throws Exception {
        // A name with a space is refused before any request, with a toast and no domains.
        DomaincheckActivity activity = type("ex ample");
        assertEquals("Please enter a domain.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.instance.getDomains().isEmpty());

        // -x.de is still checked, but its row shows the invalid-name text and cannot be tapped.
        type("-x.de");
        idleUntil(ShopJobsTest::checked);
        assertEquals("The domain name -x.de is not valid", text(row(activity, 0), R.id.txtSelectedItem));
        ListView list = activity.findViewById(android.R.id.list);
        assertFalse(list.getAdapter().isEnabled(0));

        type("example.xyz");
        idleUntil(ShopJobsTest::checked);
        assertEquals("The extension .xyz is not offered.", text(activity.getWindow().getDecorView(), R.id.txtInfoMessage));
        type("example.shop");
        // The earlier example.xyz list can already count as checked, so the wait also requires six
        // domains.
        idleUntil(() -> checked() && AppState.instance.getDomains().size() == 6);
        assertEquals("No products are available for .shop.", text(activity.getWindow().getDecorView(), R.id.txtInfoMessage));
    }

    @Test
    public void checkoutAppliesDiscountsNeedsTheTermsAndShowsServerErrors() throws Exception {
        // The discount under key 12345 is put in ShopFunctions before the checkout loads, so the
        // summary includes it.
        ShopFunctions.DISCOUNTS.put("12345", 10);
        // 5,00 + 14,00 − 1,40 = 17,60, of which 17,60 / 1,19 = 14,79 is net and 2,81 is VAT.
        CheckoutActivity checkout = checkout("example.org");
        // 5,00 + 14,00 less 10 % of 14,00; net and VAT of it at 19 %
        assertEquals("14,79 EUR 2,81 EUR 17,60 EUR", text(checkout.getWindow().getDecorView(), R.id.txtCartSubTotalValue)
                + " " + text(checkout.getWindow().getDecorView(), R.id.txtCartTotalPriceOnlyVATValue)
                + " " + text(checkout.getWindow().getDecorView(), R.id.txtCartTotalPriceValue));
        // With the terms unticked, the press only shows a toast.
        checkout.findViewById(R.id.btnCartCheckout).performClick();
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());

        // Listing example.org as already ordered makes the server refuse the order.
        ShopFunctions.ORDERED.add("example.org");
        checkout.findViewById(R.id.cbCartTAC).performClick();
        checkout.findViewById(R.id.btnCartCheckout).performClick();
        // Waits until the progress dialog has been replaced by the error alert.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("example.org has already been ordered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused order starts no screen and leaves the cart with its one line.
        assertNull(shadowOf(checkout).peekNextStartedActivity());
        assertEquals(1, AppState.instance.getCart().size());
    }

    /**
     * Row 0 shows a sale item, so its setup fee is struck through. Reusing that view for a plain
     * item must clear the strike flag and the sale text.
     */
    @Test
    public void anItemRowRecycledFromADiscountedItemDropsTheSalePrice() {
        Item sale = new Item();
        sale.setSetupFee("10,00");
        sale.setSetupFeeSale("2,00");
        Item plain = new Item();
        plain.setSetupFee("5,00");
        java.util.ArrayList<Item> items = new java.util.ArrayList<>(java.util.List.of(sale, plain));
        app.cart.ui.ItemListAdapter adapter = new app.cart.ui.ItemListAdapter(RuntimeEnvironment.getApplication(), items);
        View row = adapter.getView(0, null, null);
        TextView setup = row.findViewById(R.id.txtItemSetupPrice);
        assertTrue((setup.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // assertSame shows that the convertView was reused, so setup still refers to the TextView
        // now showing the plain item.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals(0, setup.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("", ((TextView) row.findViewById(R.id.txtItemSetupPriceSale)).getText().toString());
    }

    @Test
    public void cartReplacesOnlyTheItemOfTheSameDomain() {
        // Entries are matched by domain. A second item for a.de replaces its first, b.de keeps its
        // own, and the replaced entry moves to the end.
        Cart cart = new Cart();
        cart.addDomain(domain("a", 101));
        cart.addDomain(domain("b", 101));
        cart.addDomain(domain("a", 201));
        assertEquals("[b.de 101, a.de 201]", cart.stream().map(i -> i.getDomainName() + " " + i.getItemId()).collect(Collectors.toList()).toString());
        Domain b = cart.get(0).getDomain();
        // Clearing b's item and syncing removes b from the cart. The remaining map holds a.de's
        // item 201 under key 0.
        b.setItem(null);
        cart.syncDomain(b);
        assertEquals(1, cart.size());
        assertEquals("{0=201}", cart.getCartItems().toString());
    }

    /**
     * Builds sld.de holding a new item that has only its id set.
     */
    private static Domain domain(String sld, int itemId) {
        Domain domain = new Domain();
        domain.setSld(sld);
        domain.setTld("de");
        Item item = new Item();
        item.setItemId(itemId);
        domain.setItem(item);
        return domain;
    }
}
