/*
 * An ApiResponse with its payload type fixed to plain Object.
 */
package unnamed;

public class ObjectResponse extends ApiResponse<Object> {
}
