package de.valmetix.domain.check;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.checkout.AppState;
import app.checkout.Session;
import standin.StandIn;

/**
 * Shared by the tests and the start command: starts the stand-in server on a free local port,
 * points the app's setting (AppUtils.ServerConfig.setServerUrl) at it and gives the app a fresh
 * state (no API user, no customer session, a new Volley queue).
 */
public class StandInSupport {
    public static StandIn start() throws IOException {
        StandIn server = new StandIn();
        AppUtils.ServerConfig.setServerUrl(server.url());
        AppUtils.ServerConfig.setHandler(null);
        AppState state = AppState.instance;
        state.attachContext(RuntimeEnvironment.getApplication());
        if (state.getPaymentSession() != null) state.getPaymentSession().stop();
        state.setPaymentSession(null);
        Session customer = state.getCustomerData();
        customer.setToken(null);
        customer.setTokenValid(false);
        customer.setUsername(null);
        customer.setPassword(null);
        return server;
    }

    /** Volley and AsyncTask deliver to the paused main looper: idles it until done (at most 20 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
