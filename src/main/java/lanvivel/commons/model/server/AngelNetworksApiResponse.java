/*
 * Binds the generic ApiResponse wrapper to AngelNetworkGetAllApiModel as its payload type.
 */
package lanvivel.commons.model.server;

import unnamed.ApiResponse;

@SuppressWarnings("WeakerAccess")
public class AngelNetworksApiResponse extends ApiResponse<AngelNetworkGetAllApiModel> {
}
