/*
 * Holds the secret for the current account and chooses where it lives in GMMKV from
 * MailConfigManager.doMainStorage. In domain storage mode the key is the part of the email after
 * the at sign, or the whole value for a node host without one; otherwise one fixed key serves all
 * accounts. setEmail selects the account and discards the cached secret when it changes, getSecret
 * loads lazily from storage, setSecret writes through, and reset clears the selection and the
 * default-account email.
 */
package net.cynefen.ares.account;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.mmkv.GMMKV;

import org.apache.commons.lang3.StringUtils;

/**
 * 【Single Use Mode】
 * <p>
 * <pre>
 * key    value
 * SECRET_KEY   secret
 * </pre>
 * <p>
 * 【Domain Use Mode】
 * <p>
 * <pre>
 * key    value
 * domain1    secret1
 * domain2    secret2
 * ...
 * ...
 * </pre>
 * <p>
 * 【Node Use Mode】
 * <p>
 * <pre>
 * key    value
 * node1   secret1
 * node2   secret2
 * ...
 * ...
 * </pre>
 */
public class Secret {
    private static String SECRET_KEY = "SECRET_KEY";

    private static Secret instance;

    private String email;

    private String secret;

    public static synchronized Secret getInstance() {
        if (instance == null) {
            instance = new Secret();
        }
        return instance;
    }

    /**
     * Blank input is logged and ignored, leaving the current email and secret in place; only a
     * real change clears the cached secret, so repeating the same value keeps it.
     */
    public void setEmail(String email) {
        if (StringUtils.isNotBlank(email)) {
            if (StringUtils.isBlank(this.email)) {
                Log.i(SECRET_KEY, ">>>> Set secret_key node 【" + email + "】");

                this.email = email;

                secret = null;
            } else {
                if (!email.equals(this.email)) {
                    Log.i(SECRET_KEY, ">>>> Change secret_key node 【" + this.email + " -> " + email + "】");
                    this.email = email;

                    secret = null;
                } else {
                    Log.i(SECRET_KEY, ">>>> Same secret_key node 【" + this.email + " == " + email + "】");
                }
            }
        } else {
            Log.e(SECRET_KEY, ">>>> Set secret_key node can not be null");
        }
    }

    public String getSecret() {

        /**
         * if not change the secret and not change the email, then return the secret
         */
        if (StringUtils.isNotBlank(secret)) {
            Log.d(SECRET_KEY, ">>>> Get secret_key with default【" + email + "】");

            return secret;
        }

        /**
         * set secret from disk
         */
        if (MailConfigManager.getInstance().doMainStorage() && StringUtils.isNotBlank(email)) {
            if (email.contains("@")) {
                secret = GMMKV.decodeString(email.split("@")[1], null);//domain

                Log.d(SECRET_KEY, ">>>> Get secret_key with domain【" + email + "】");
            } else {
                secret = GMMKV.decodeString(email, null);//node

                Log.d(SECRET_KEY, ">>>> Get secret_key with node【" + email + "】");
            }
        } else {
            // Also reached in domain mode when no email has been set, so the single key serves as
            // the fallback.
            secret = GMMKV.decodeString(SECRET_KEY, null);

            Log.d(SECRET_KEY, ">>>> Get secret_key single");
        }

        // A missing secret is logged and returned as is; because it stays blank, the next call
        // reads storage again.
        if (StringUtils.isBlank(secret)) {
            Log.e(SECRET_KEY, ">>>> Mfa secret_key can not be null");
        }

        Log.d(SECRET_KEY, ">>>> Current secret_key loaded");

        return secret;
    }

    /**
     * Uses the same key choice as getSecret, so a value written here is read back there; in domain
     * mode setEmail must have succeeded first, as a null email throws NullPointerException.
     */
    public void setSecret(String secret) {
        this.secret = secret;

        if (MailConfigManager.getInstance().doMainStorage()) {
            if (email.contains("@")) {
                GMMKV.encode(email.split("@")[1], secret);//domain

                Log.d(SECRET_KEY, ">>>> Set secret_key for domain 【" + email + "】");
            } else {
                GMMKV.encode(email, secret);//node

                Log.d(SECRET_KEY, ">>>> Set secret_key for node 【" + email + "】");
            }
        } else {
            GMMKV.encode(SECRET_KEY, secret);

            Log.d(SECRET_KEY, ">>>> Set secret_key single");
        }
    }

    /**
     * Keys the secret by this account's email and stores the device key as its secret.
     */
    public void setCNPCSecret(String email, String secret) {
        // Order matters: setEmail first clears any cached secret and fixes the storage key that
        // setSecret then writes under.
        setEmail(email);
        setSecret(secret);
    }

    /**
     * With deleteKey the stored secret under the current key is removed too; either way the
     * default-account email is dropped, so AccountManager.getDefaultAccount returns null until a
     * new default is set.
     */
    public void reset(boolean deleteKey) {
        if (deleteKey) {
            if (MailConfigManager.getInstance().doMainStorage()) {
                if (email.contains("@")) {
                    GMMKV.remove(email.split("@")[1]);//domain

                    Log.d(SECRET_KEY, ">>>> Remove secret_key for domain 【" + email + "】");
                } else {
                    GMMKV.remove(email);//node

                    Log.d(SECRET_KEY, ">>>> Remove secret_key for node 【" + email + "】");
                }
            } else {
                GMMKV.remove(SECRET_KEY);

                Log.d(SECRET_KEY, ">>>> Remove secret_key single");
            }
        }

        Log.i(SECRET_KEY, ">>>> Remove secret_key 【" + email + "】");

        GMMKV.remove(AccountManager.KEY_DEFAULT_ACCOUNTEMAIL);

        email = null;
        secret = null;
    }
}
