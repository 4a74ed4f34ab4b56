package unnamed;

/**
 * The envelope of the server's JSON replies: status "OK" or "ERROR", a message, and the data.
 */
public class ApiResponse<T> {

    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
