/*
 * Response of panic creation; JSON key userId fills distressedUserId, while panicCode binds by its
 * own name.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;


public class CreatePanicApiResponseData {
    @SerializedName("userId")
    private String distressedUserId;
    private String panicCode;
}
