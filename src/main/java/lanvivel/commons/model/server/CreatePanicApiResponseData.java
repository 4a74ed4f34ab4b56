package lanvivel.commons.model.server;

import unnamed.ApiField;

public class CreatePanicApiResponseData {
    /**
     * The Java name differs from the wire key "userId"; the annotation links them.
     */
    @ApiField("userId")
    private String distressedUserId;
    private String panicCode;
}
