// Stand-in for the Play Billing client library's acknowledgement parameters (not served by any
// registry here): the token of the purchase to acknowledge.
package g1;

public class AcknowledgeParams {
    public String purchaseToken;

    /** The int is the caller's builder kind; the stand-in does not use it. */
    public AcknowledgeParams(int kind) {
    }
}
