/*
 * Response type for sign-up calls: an ApiResponse whose data is a UserDataModel, read for its
 * status, message and data.
 */
package lanvivel.commons.social.server;

import lanvivel.commons.model.server.UserDataModel;

import unnamed.ApiResponse;

public class SignUpResponse extends ApiResponse<UserDataModel> {}
