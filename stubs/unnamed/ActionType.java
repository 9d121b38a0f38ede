// Stand-in for Play Billing's action type enum of its log messages.
package unnamed;

public enum ActionType {
    IN_APP_BILLING_RESULT_UPDATE_ACTION
}
