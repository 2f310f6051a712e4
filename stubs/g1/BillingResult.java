// Stand-in for the Play Billing client library's call result (not served by any registry here):
// a response code and a debug message.
package g1;

public class BillingResult {
    public int responseCode;
    public String debugMessage = "";
}
