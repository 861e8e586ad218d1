/*
 * Checks that SignInAccountStore reads its default account from the sign-in SharedPreferences
 * file. The default key there holds an account id, and the account's JSON is stored under
 * "googleSignInAccount:" followed by that id.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInAccountStoreTest {
    @Test
    public void readsTheStoredDefaultAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // The store is created before the entries are written, so getDefaultAccount must read the
        // preferences at the moment it is called.
        SignInAccountStore store = SignInAccountStore.getInstance(context);
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", "id1")
                .putString("googleSignInAccount:id1", "{\"id\":\"id1\",\"email\":\"ann@example.com\","
                        + "\"expirationTime\":\"1\",\"obfuscatedIdentifier\":\"x1\",\"grantedScopes\":[]}")
                .putString("googleSignInAccount:id2", "{\"id\":\"id2\"}")
                .commit();
        assertEquals("ann@example.com", store.getDefaultAccount().getEmail());

        // an entry the library cannot parse counts as no account
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", "id2").commit();
        // id2's JSON has only an id, and the store returns null for it rather than throwing.
        assertNull(store.getDefaultAccount());
    }
}
