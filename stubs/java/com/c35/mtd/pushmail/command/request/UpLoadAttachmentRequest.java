// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.request;

public class UpLoadAttachmentRequest extends BaseRequest {
    /** An attachment relayed from a mail already on the server. */
    public enum AttachmentType {
        RELAY_ATT(1);

        private final int mType;

        AttachmentType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
