package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Rows are read back with fromString, so changing the toString format breaks rows already stored.
 */
public class ParamMapConverter implements PropertyConverter<params.EventCallback, String> {
    public params.EventCallback convertToEntityProperty(String databaseValue) {
        return params.EventCallback.fromString(databaseValue);
    }

    public String convertToDatabaseValue(params.EventCallback entityProperty) {
        return entityProperty.toString();
    }
}
