// Stand-in for Play Billing's action event log message (protobuf-lite): the app sends no billing logs, so it holds nothing.
package unnamed;

public class ActionEvent {
    public static MessageBuilder newBuilder() {
        // Protobuf-lite newBuilder never returns null, but this stub does.
        return null;
    }

    public static void setType(ActionEvent event, int type) {
    }

    public static void setAction(ActionEvent event, ActionType action) {
    }

    public static void setResult(ActionEvent event, ResultInfo result) {
    }

    public static void setStep(ActionEvent event, StepInfo step) {
    }

    public static void applyDefaults(ActionEvent event) {
    }
}
