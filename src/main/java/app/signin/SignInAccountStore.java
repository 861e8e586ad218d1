/*
 * A process-wide store that reads a saved sign-in account from the "com.google.android.gms.signin"
 * preferences file. getDefaultAccount reads the default account's id, builds the key
 * googleSignInAccount:<id> and reads the JSON under it. It passes that JSON to
 * GoogleSignInAccount.zab. Any missing value or JSONException gives null.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

import org.json.JSONException;

public class SignInAccountStore
{
    /**
     * Created once under sLock by getInstance.
     */
    private static SignInAccountStore sInstance;
    private static final Lock sLock;
    /**
     * Held around each preference read.
     */
    private final Lock lock;
    private final SharedPreferences preferences;

    static {
        sLock = new ReentrantLock();
    }

    private SignInAccountStore(Context context)
    {
        this.lock = new ReentrantLock();
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context)
    {
        Preconditions.checkNotNull(context);
        sLock.lock();
        SignInAccountStore signInAccountStore;
        try {
            if (sInstance == null) {
                // Uses the application context, so the first caller's Activity is not held. Later
                // contexts are ignored.
                sInstance = new SignInAccountStore(context.getApplicationContext());
            }
            signInAccountStore = sInstance;
        } finally {
            sLock.unlock();
        }
        return signInAccountStore;
    }

    private static String makeKey(String prefix, String suffix) {
        // String.valueOf turns a null part into "null". Example: ("googleSignInAccount", "42")
        // gives "googleSignInAccount:42".
        String prefixText = String.valueOf(prefix);
        String suffixText = String.valueOf(suffix);
        StringBuilder sb = new StringBuilder(prefixText.length() + 1 + suffixText.length());
        sb.append(prefixText);
        sb.append(':');
        sb.append(suffixText);
        return sb.toString();
    }

    @Nullable
    private final GoogleSignInAccount getAccountForKey(String key)
    {
        // A null or empty id means no default account is stored.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = getString(makeKey("googleSignInAccount", key));
        if (json != null) {
            try {
                return GoogleSignInAccount.zab(json);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    private final String getString(String key)
    {
        String string;
        this.lock.lock();
        try {
            string = this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
        return string;
    }

    @Nullable
    public GoogleSignInAccount getDefaultAccount() {
        // Two reads: first the default id, then the account JSON stored under that id.
        return getAccountForKey(getString("defaultGoogleSignInAccount"));
    }

}
