/*
 * Turns a stored setting string into a Float for Persistor's typed lookups; "5" or "5.0" give 5.0,
 * while unparsable text prints a stack trace and returns the default.
 */
package com.ralvavan.dp.reader.persistance;

class FloatConverter
    implements Persistor.StringConverter<Float>
{
    final ConverterMap owner;

    FloatConverter(ConverterMap owner) {
        this.owner = owner;
    }
    public Float convert(String val, Float defaultVal) {
        Float res = defaultVal;
        try {
            res = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }
}
