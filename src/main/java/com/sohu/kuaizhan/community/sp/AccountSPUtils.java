/*
 * Keeps the signed-in account in a single shared-preferences store reached through one
 * process-wide instance built on BaseSPUtils. The access token is kept as a plain string under its
 * own key, and the Account object is kept as Gson JSON under the key "account". clearAccount
 * empties the whole store, so it removes the token as well.
 */
package com.sohu.kuaizhan.community.sp;

import android.content.Context;

import com.google.gson.Gson;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.util.BaseSPUtils;

public class AccountSPUtils extends BaseSPUtils {

    private static final String FILE_NAME = "account";
    private static final int MODE = Context.MODE_PRIVATE;
    public static AccountSPUtils instance = null;
    public static final String ACCESS_TOKEN = "access_token";

    private AccountSPUtils(Context mContext, String mName, int mMode) {
        super(mContext, mName, mMode);
    }

    /**
     * Opens the private "account" file.
     */
    public synchronized static AccountSPUtils getInstance(Context mContext) {
        return getInstance(mContext, FILE_NAME, MODE);
    }

    /**
     * The first call fixes the file name and mode; every later call returns that same instance,
     * whatever arguments it passes.
     */
    public synchronized static AccountSPUtils getInstance(Context mContext, String mName,
                                                   int mMode) {
        if (instance == null) {
            instance = new AccountSPUtils(mContext, mName, mMode);
        }
        return instance;
    }

    public String getToken() {
        return getString(ACCESS_TOKEN);
    }

    public boolean putToken(String value) {
        return putString(ACCESS_TOKEN, value);
    }

    public boolean clearAccount() {
        return clear();
    }

    public Account getAccount() {
        String json = getString("account");
        DebugLog.d("json " + json);
        // Rebuilds the Account from the JSON written by setAccount, so both methods must keep
        // using the same "account" key.
        return new Gson().fromJson(json, Account.class);
    }

    public boolean setAccount(Account account) {
        String json = new Gson().toJson(account);
        DebugLog.d("json " + json);
        return putString("account", json);
    }
}
