/*
 * Turns a stored setting string into a Double for Persistor's typed lookups, returning the
 * caller's default, after printing a stack trace, when the text won't parse.
 */
package com.ralvavan.dp.reader.persistance;

class DoubleConverter
    implements Persistor.StringConverter<Double>
{
    final ConverterMap owner;

    DoubleConverter(ConverterMap owner) {
        this.owner = owner;
    }
    public Double convert(String val, Double defaultVal) {
        Double res = defaultVal;
        try {
            res = Double.parseDouble(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }
}
