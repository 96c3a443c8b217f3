package kd.taxc.tpo.common.vo;

/**
 * Outcome of a business step: whether it succeeded, a message and any data that goes with it.
 */
public class ResultResponse {

    /**
     * All three fields are set once in the constructor; there are no setters.
     */
    private final Boolean success;

    private final String message;

    private final Object data;

    public ResultResponse(Boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
