/*
 * Holds a list of connection models; unlike TAUConnectionDataModel's list, it starts null.
 */
package lanvivel.commons.model.server.taymodels;

import java.util.ArrayList;

public class TAUConnectionListContainer {

    ArrayList<TAUConnectionModel> connectionModels;
}
