package p4;

/**
 * Marks a screen that takes part in billing.
 */
public interface BillingEventListener {
}
