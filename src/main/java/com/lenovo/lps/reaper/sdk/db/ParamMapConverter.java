/*
 * Lets greenDAO keep EventParams in one text column: it writes the result of toString and rebuilds
 * the object with EventParams.fromJson, so the two forms must match.
 */
package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ParamMapConverter implements PropertyConverter<analytics2.EventParams, String> {
    public analytics2.EventParams convertToEntityProperty(String databaseValue) {
        return analytics2.EventParams.fromJson(databaseValue);
    }

    public String convertToDatabaseValue(analytics2.EventParams entityProperty) {
        return entityProperty.toString();
    }
}
