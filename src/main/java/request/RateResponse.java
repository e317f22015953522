package request;

/**
 * A failed rate request: the server's message, or what went wrong reading its answer.
 */
public class RateResponse {
    private final String message;

    public RateResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
