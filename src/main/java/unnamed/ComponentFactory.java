package unnamed;

/**
 * A factory that creates {@link SqlHelperHolder} instances from a configuration.
 */
public final class  ComponentFactory implements DatabaseProvider.Factory {

    @Override
    public DatabaseProvider create(DatabaseProvider.Config config) {
        // Each call builds a new SqlHelperHolder from the config's context, name and callback.
        return new SqlHelperHolder(config.context, config.name, config.callback);
    }
}
