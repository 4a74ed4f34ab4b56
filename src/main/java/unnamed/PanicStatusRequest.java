/*
 * An ApiResponse whose payload type is PanicStatusResponse. It adds no members of its own.
 */
package unnamed;

public class PanicStatusRequest extends ApiResponse<PanicStatusResponse>{
}
