// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.angus;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jakarta.mail.Address;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/** Sends through Angus' SMTP transport; Bcc goes in the envelope only. */
public class SmtpTransport extends Transport {
    private final ServerSettings mSettings;
    private final Session mSession;
    private volatile String mPassword;
    private jakarta.mail.Transport mTransport;

    public SmtpTransport(ServerSettings settings) {
        mSettings = settings;
        mSession = Angus.session(settings);
        mPassword = settings.password;
    }

    @Override
    public synchronized void open() throws MessagingException {
        try {
            if (mTransport == null) {
                // Unlike K-9's own SmtpTransport, which opens its own socket and runs the SMTP
                // greeting, TLS and login itself, this stub leaves connecting and authentication
                // to a Jakarta Mail transport taken from the session.
                mTransport = mSession.getTransport(Angus.protocol(mSettings));
            }
            if (!mTransport.isConnected()) {
                mTransport.connect(mSettings.host, mSettings.port, mSettings.username, mPassword);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public synchronized void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (jakarta.mail.MessagingException e) {
                // The connection is gone either way.
            }
        }
    }

    @Override
    public synchronized void sendMessage(Message message, ProgressCallback callback) throws MessagingException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try {
            message.writeTo(raw);
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        long total = message.getSize() > 0 ? message.getSize() : raw.size();
        open();
        try {
            MimeMessage jakartaMessage = new CountingMessage(mSession, raw.toByteArray(), total, callback);
            Address[] recipients = jakartaMessage.getAllRecipients();
            if (recipients == null || recipients.length == 0) {
                throw new MessagingException("No recipients", true, null);
            }
            // Unlike K-9, which gathers the To, Cc and Bcc addresses itself and speaks the SMTP
            // envelope commands, this stub hands the parsed recipients to the Jakarta Mail
            // transport, which sends both envelope and data.
            mTransport.sendMessage(jakartaMessage, recipients);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
        if (callback != null) {
            callback.onProgress(100);
        }
    }

    @Override
    public synchronized void resetPassword(String password) {
        if (password != null && !password.equals(mPassword)) {
            mPassword = password;
            close();
        }
    }

    /** Reports the share of bytes written, and stops the transfer once the caller cancels. */
    private static class CountingMessage extends MimeMessage {
        private final long mTotal;
        private final ProgressCallback mCallback;

        CountingMessage(Session session, byte[] raw, long total, ProgressCallback callback)
                throws jakarta.mail.MessagingException {
            super(session, new ByteArrayInputStream(raw));
            mTotal = total;
            mCallback = callback;
        }

        @Override
        public void writeTo(OutputStream os, String[] ignoreList) throws IOException, jakarta.mail.MessagingException {
            if (mCallback == null) {
                super.writeTo(os, ignoreList);
                return;
            }
            super.writeTo(new FilterOutputStream(os) {
                private long mWritten;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (mCallback.isCanceled()) {
                        throw new IOException("canceled");
                    }
                    out.write(b, off, len);
                    mWritten += len;
                    mCallback.onProgress((int) Math.min(99, mWritten * 100 / mTotal));
                }

                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }
            }, ignoreList);
        }
    }
}
