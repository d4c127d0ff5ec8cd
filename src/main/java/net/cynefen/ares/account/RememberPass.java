/*
 * Remembers the last login email, password and a remember flag in GMMKV, with the email and
 * password also cached in fields of a lazily created singleton. Setters write both the field and
 * storage, and getters reload from storage whenever the cached value is blank.
 */
package net.cynefen.ares.account;

import net.cynefen.ares.framework.mmkv.GMMKV;

import org.apache.commons.lang3.StringUtils;

public class RememberPass {
    private static String REMEMBER_PASSWORD_ID = "REMEMBER_EMAIL";
    private static String REMEMBER_PASSWORD_PASS = "REMEMBER_PASSWORD";
    private static String REMEMBER_PASSWORD_STATUS = "REMEMBER_STATUS";

    private static RememberPass instance;
    private String email;
    private String passWord;
    private Boolean status;

    public static synchronized RememberPass getInstance() {
        if (instance == null) {
            instance = new RememberPass();
        }
        return instance;
    }

    /**
     * The stored values are removed and the fields cached by getEmail and getPassWord are cleared.
     */
    public void cleanppassInfo() {
        // Clearing the fields matters because the getters return a non-blank cached value without
        // reading storage.
        email = null;
        passWord = null;
        GMMKV.remove(REMEMBER_PASSWORD_ID);
        GMMKV.remove(REMEMBER_PASSWORD_PASS);
        GMMKV.remove(REMEMBER_PASSWORD_STATUS);
        GMMKV.sync();
    }

    public String getEmail() {

        // A blank cache makes every call read storage again; a missing key yields the empty-string
        // default.
        if (StringUtils.isBlank(email)) {
            email = GMMKV.decodeString(REMEMBER_PASSWORD_ID, "");
        }

        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        GMMKV.encode(REMEMBER_PASSWORD_ID, email);
    }

    public String getPassWord() {
        if (StringUtils.isBlank(passWord)) {
            passWord = GMMKV.decodeString(REMEMBER_PASSWORD_PASS, "");
        }

        return passWord;
    }

    public void setPassWord(String password) {
        this.passWord = password;
        GMMKV.encode(REMEMBER_PASSWORD_PASS, password);
    }

    public Boolean getStatus() {
        // Reads storage on every call, defaulting to false, rather than using the cached field.
        status = GMMKV.decodeBool(REMEMBER_PASSWORD_STATUS, false);

        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
        GMMKV.encode(REMEMBER_PASSWORD_STATUS, status);
    }
}
