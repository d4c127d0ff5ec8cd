/*
 * Writes a MIME message to an EML file and passes it to Sm9Login for encryption, and passes cipher
 * files back to Sm9Login for decryption. The instance is a lazily created singleton that holds the
 * Context from its first caller.
 */
package net.cynefen.ares.mail.api;

import android.content.Context;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.olym.Sm9Login;

public class MailPathEmlUtils {
    private static MailPathEmlUtils instance;

    private Context context;

    /**
     * Only the first call's context is kept; later callers get the same instance whatever context
     * they pass.
     */
    public static MailPathEmlUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MailPathEmlUtils(context);
        }
        return instance;
    }

    public MailPathEmlUtils(Context context) {
        this.context = context;
    }

    /**
     * The EML file and the cipher file share the archive encrypt directory under the names given;
     * the cipher file's path is returned once Sm9Login has finished.
     */
    public String encryptWithZDMPath(int action, MimeMessage mimeMessage, String emlName, String ciperName) throws Exception {
        PathUtil pathUtil = PathUtil.getInstance();
        String encryptPath = pathUtil.getArchiveEncryptDir();
        String emlPath = encryptPath + File.separator + emlName;
        String ciperPath = encryptPath + File.separator + ciperName;
        try {
            File file = new File(emlPath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                mimeMessage.writeTo(out);
            }
            Sm9Login.getInstance().doEncryptWithZDMAction(action, emlPath, ciperPath);
        } catch (IOException | MessagingException e) {
            e.printStackTrace();
            throw e;
        }
        return ciperPath;
    }

    /**
     * Returns the emlPath passed in, where Sm9Login writes the decrypted output.
     */
    public String decryptWithZDMPath(String ciperPath, String emlPath) throws Exception {
        Sm9Login.getInstance().doDecryptWithZDMAction(ciperPath, emlPath);
        return emlPath;
    }
}
