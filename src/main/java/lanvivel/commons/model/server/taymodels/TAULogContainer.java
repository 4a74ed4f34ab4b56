/*
 * Holds a list of ThinkingAboutYouLog log entries; the list starts null.
 */
package lanvivel.commons.model.server.taymodels;

import java.util.ArrayList;

public class TAULogContainer {
    ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logsBeen;
}
