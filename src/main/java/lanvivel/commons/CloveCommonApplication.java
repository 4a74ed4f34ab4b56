/*
 * Application base whose subclasses must report which ApplicationType variant is running.
 */
package lanvivel.commons;

import android.app.Application;

public abstract class CloveCommonApplication extends Application {
    
    public enum ApplicationType {
        APPLICATION_TYPE_CLOVE,
        APPLICATION_TYPE_CLOVENET,
        UNSUPPORTED
    }
    
    public abstract ApplicationType getApplicationType();
    
    
}
