// Stand-in for OneTrust's OTUIDisplayReason class, with only the members this app calls.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
    public final int reasonCode;
    public final String reasonMessage;

    public OTUIDisplayReason(int reasonCode, String reasonMessage) {
        this.reasonCode = reasonCode;
        this.reasonMessage = reasonMessage;
    }
}
