/*
 * Turns a stored setting string into an Integer for Persistor's typed lookups; "12" gives 12, but
 * "1.5" or "abc" print a stack trace and return the default.
 */
package com.ralvavan.dp.reader.persistance;

class IntegerConverter
    implements Persistor.StringConverter<Integer>
{
    final ConverterMap owner;

    IntegerConverter(ConverterMap owner) {
        this.owner = owner;
    }
    public Integer convert(String val, Integer defaultVal) {
        Integer res = defaultVal;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }
}
