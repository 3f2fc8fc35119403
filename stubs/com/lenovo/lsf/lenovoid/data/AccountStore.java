// Stand-in for the account SDK (a sign-in service): keeps in memory the one signed-in account and its
// service tickets, one per realm. Nobody is signed in at start; only signIn, which tests call (the app
// never does), signs an account in.
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();
    private final Map<String, String> tickets = new HashMap<>();
    private String userName;

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    /** Signs userName in, as the service's sign-in page would; the tickets of the last account go. */
    public static void signIn(String userName) {
        synchronized (INSTANCE) {
            INSTANCE.userName = userName;
            INSTANCE.tickets.clear();
        }
    }

    /** Signs the account out; false when nobody was signed in. */
    public synchronized boolean signOut() {
        boolean signedIn = userName != null;
        userName = null;
        tickets.clear();
        return signedIn;
    }

    public synchronized String getUserName() {
        return userName;
    }

    /** The realm's ticket: a new one when asked to fetch again or none is held; null when signed out. */
    public synchronized String getTicket(String realmId, boolean forceFetch) {
        if (userName == null) {
            return null;
        }
        if (forceFetch || !tickets.containsKey(realmId)) {
            tickets.put(realmId, UUID.randomUUID().toString().replace("-", ""));
        }
        return tickets.get(realmId);
    }

    /** The user name ("UserName") of account when it is the signed-in one, else null. */
    public synchronized String getUserData(Context context, String store, String key, Account account) {
        return "UserName".equals(key) && userName != null && userName.equals(account.name) ? userName : null;
    }
}
