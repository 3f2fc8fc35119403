/*
 * Describes each Analysis table column as a greenDAO Property, giving its ordinal, Java type,
 * field name, primary-key flag and SQL column name.
 */
package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.Property;

public class AnalysisDao$Properties {
        /**
         * Only Id is the key, and ordinals 0 to 7 must match both the table's column order and the
         * cursor offsets used when reading rows.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property StartTime = new Property(1, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, Long.class, "endTime", false, "END_TIME");
        public final static Property Count = new Property(3, Integer.class, "count", false, "COUNT");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property NetworkType = new Property(5, Integer.class, "networkType", false, "NETWORK_TYPE");
        public final static Property Bytes = new Property(6, Long.class, "bytes", false, "BYTES");
        public final static Property Rssi = new Property(7, String.class, "rssi", false, "RSSI");
    };
