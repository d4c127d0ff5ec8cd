// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import org.apache.james.mime4j.codec.EncoderUtil;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;

public class Address {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    /** The header form: display name encoded where it is not plain ASCII. */
    public String toEncodedString() {
        if (mPersonal == null || mPersonal.isEmpty()) {
            return mAddress;
        }
        return EncoderUtil.encodeAddressDisplayName(mPersonal) + " <" + mAddress + ">";
    }

    /** {@code "name" <address>}, or the bare address when there is no name. */
    @Override
    public String toString() {
        if (mPersonal == null || mPersonal.isEmpty()) {
            return mAddress;
        }
        return "\"" + mPersonal + "\" <" + mAddress + ">";
    }

    /** Parses an address header (To, From, ...), decoding encoded display names. */
    public static Address[] parse(String headerValue) {
        List<Address> addresses = new ArrayList<>();
        if (headerValue != null) {
            try {
                for (InternetAddress ia : InternetAddress.parseHeader(headerValue, false)) {
                    addresses.add(new Address(ia.getAddress(), ia.getPersonal()));
                }
            } catch (AddressException e) {
                // An unreadable header has no usable address.
            }
        }
        return addresses.toArray(new Address[0]);
    }
}
