package com.ralvavan.dp.reader.persistance;

import java.util.HashMap;

class ConverterMap
    extends HashMap<Class<?>, Persistor.StringConverter<?>>
{
    // We throw away the return value that already existing, as there is no chaining possible
    ConverterMap() {
        // Keys are the boxed wrapper classes, which match defaultVal.getClass() after autoboxing
        // of primitive defaults.
        put(new Integer(0).getClass(), new IntegerConverter(this));
        put(new Float(0).getClass(), new FloatConverter(this));
        put(new Double(0).getClass(), new DoubleConverter(this));
        put(new Boolean(true).getClass(), new BooleanConverter(this));
    }
}
