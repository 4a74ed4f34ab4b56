/*
 * Holds a list of connection models, initialised to an empty list.
 */
package lanvivel.commons.model.server.taymodels;

import java.util.ArrayList;

public class TAUConnectionDataModel {
    ArrayList<TAUConnectionModel> connections = new ArrayList<>();
}
