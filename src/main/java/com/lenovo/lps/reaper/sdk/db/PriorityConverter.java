/*
 * Maps the priority Level to an integer column for greenDAO. LV0 is stored as 0, and every other
 * value, null included, is stored as 1. On reading, 0 becomes LV0 and any other number becomes
 * LV1; a null column value throws from intValue.
 */
package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.converter.PropertyConverter;

import analytics3.DbConfig.SessionState.Level;

public class PriorityConverter implements PropertyConverter<Level, Integer> {
    public Level convertToEntityProperty(Integer databaseValue) {
        return integerToPriority(databaseValue);
    }

    public Integer convertToDatabaseValue(Level entityProperty) {
        return priorityToInteger(entityProperty);
    }

    public Integer priorityToInteger(Level value) {
        return value == Level.LV0 ? 0 : 1;
    }

    public Level integerToPriority(Integer value) {
        return value.intValue() == 0 ? Level.LV0 : Level.LV1;
    }
}
