package org.litepal.crud;

import java.util.List;

/**
 * Replacement of LitePal's query built by {@link DataSupport#where}: a selection with its
 * "?" parameters.
 */
public class ClusterQuery {
    private final String[] mConditions;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    /**
     * No select, order or limit here, unlike LitePal.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, mConditions);
    }
}
