/*
 * Turns a stored setting string into a Boolean for Persistor's typed lookups; parseBoolean gives
 * true only for "true" in any letter case, and false for anything else.
 */
package com.ralvavan.dp.reader.persistance;

class BooleanConverter
    implements Persistor.StringConverter<Boolean>
{
    final ConverterMap owner;

    BooleanConverter(ConverterMap owner) {
        this.owner = owner;
    }
    public Boolean convert(String val, Boolean defaultVal) {
        Boolean res = defaultVal;
        try {
            res = Boolean.parseBoolean(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }
}
