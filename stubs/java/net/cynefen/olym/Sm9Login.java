// Stand-in for the vendor's SM9 security SDK (not served): this build is not the SM9 edition
// (isCnooc() is false), holds no keys, and every key or crypto action fails.
package net.cynefen.olym;

import android.content.Context;

import java.io.IOException;

public class Sm9Login {
    private static final String NOT_AVAILABLE = "SM9 security is not available in this build";
    private static final Sm9Login sInstance = new Sm9Login();

    public static boolean isCnooc() {
        return false;
    }

    public static Sm9Login getInstance() {
        return sInstance;
    }

    /** There is no SDK to start. */
    public void initolymSdk(Context context) {
    }

    public boolean isSaveSecurity(String email) {
        return false;
    }

    public boolean isLogined(String email) {
        return false;
    }

    public void doLoginAction(String email, String password, SecurityCallBack callBack) {
        callBack.fail(NOT_AVAILABLE);
    }

    public void verificationPin(String email, String pin, SecurityCallBack callBack) {
        callBack.fail(NOT_AVAILABLE);
    }

    public void changeDevicesPassword(String password, String deviceId, SecurityCallBack callBack) {
        callBack.fail(NOT_AVAILABLE);
    }

    /** No key is ever kept, so there is none to delete. */
    public void deletePrivate(String email, SecurityCallBack callBack) {
        callBack.noAction();
    }

    public void doEncryptWithZDMAction(int action, String emlPath, String cipherPath) throws IOException {
        throw new IOException(NOT_AVAILABLE);
    }

    public void doDecryptWithZDMAction(String cipherPath, String emlPath) throws IOException {
        throw new IOException(NOT_AVAILABLE);
    }
}
