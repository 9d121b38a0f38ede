// Stand-in for Play Billing's action event log message (protobuf-lite).
package unnamed;

public class ActionEvent {
    public int type;
    public ActionType action;
    public ResultInfo result;
    public StepInfo step;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new ActionEvent());
    }

    public static void setType(ActionEvent event, int type) {
        event.type = type;
    }

    public static void setAction(ActionEvent event, ActionType action) {
        event.action = action;
    }

    public static void setResult(ActionEvent event, ResultInfo result) {
        event.result = result;
    }

    public static void setStep(ActionEvent event, StepInfo step) {
        event.step = step;
    }

    /** Puts every field back to its default value. */
    public static void applyDefaults(ActionEvent event) {
        event.type = 0;
        event.action = null;
        event.result = null;
        event.step = null;
    }
}
