package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.converter.PropertyConverter;

import util.Priority;

/**
 * LV0 is stored as 0 and every other level as 1. On reading, any nonzero value becomes LV1.
 */
public class PriorityConverter implements PropertyConverter<Priority, Integer> {
    public Priority convertToEntityProperty(Integer databaseValue) {
        return integerToPriority(databaseValue);
    }

    public Integer convertToDatabaseValue(Priority entityProperty) {
        return priorityToInteger(entityProperty);
    }

    public Integer priorityToInteger(Priority value) {
        return value == Priority.LV0 ? 0 : 1;
    }

    /**
     * value must not be null, since it is unboxed.
     */
    public Priority integerToPriority(Integer value) {
        return value.intValue() == 0 ? Priority.LV0 : Priority.LV1;
    }
}
