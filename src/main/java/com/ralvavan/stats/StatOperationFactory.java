/*
 * Keeps one factory per StatsType in a static registry and turns a stat request into the matching
 * StatOperation. Concrete factories call register for their type, then create either builds an
 * operation from a new event or rebuilds one from a saved map. A type with no registered factory
 * yields null rather than an exception.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

public abstract class StatOperationFactory {
    protected static HashMap<StatsType, StatOperationFactory> _factories =
            new HashMap<StatsType, StatOperationFactory>();

    public static final StatOperation create(Context context, StatsType type, StatEvent event,
            StatSettings settings) {
        StatOperation res = null;
        if (_factories.containsKey(type)) {
            StatOperationFactory factory = _factories.get(type);
            res = factory.createOperation(context, type, event,
                    settings);
        }
        return res;
    }

    public static final StatOperation create(Context context, HashMap<String, Object> restoredInfo) {
        StatOperation res = null;
        // Reads the key StatOperation.restoredData writes; without it the type is null and matches
        // no factory unless one was registered under null.
        StatsType type = (StatsType) restoredInfo.get("statsType");
        if (_factories.containsKey(type)) {
            StatOperationFactory factory = _factories.get(type);
            res = factory.createOperation(context, type, restoredInfo);
        }

        return res;
    }

    static final void register(StatsType type, StatOperationFactory factory) {
        if (_factories == null) {
            _factories = new HashMap<StatsType, StatOperationFactory>();
        }

        // Registering the same type again replaces the earlier factory.
        _factories.put(type, factory);
    }

    public StatOperationFactory getFactory(StatsType type) {
        StatOperationFactory factory = null;
        if (_factories.containsKey(type)) {
            factory = _factories.get(type);
        }
        return factory;
    }

    protected abstract StatOperation createOperation(Context _context, StatsType type,
            StatEvent event, StatSettings settings);

    protected abstract StatOperation createOperation(Context _context, StatsType type,
            HashMap<String, Object> resotoredInfo);
}
