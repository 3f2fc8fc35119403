/*
 * Wraps one JSON scalar, a Boolean, Number or String checked non-null at construction, and
 * converts it to other types on request. String values are read as numbers through
 * LazilyParsedNumber, and numbers or booleans are read as strings through toString. equals and
 * hashCode compare integral numbers by long value and other numbers by double value, so Integer 1
 * equals Long 1.
 */
package json;

import java.math.BigInteger;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class JsonPrimitive extends JsonElement {
    public final Object value;

    public JsonPrimitive(Boolean bool) {
        this.value = $Gson$Preconditions.checkNotNull(bool);
    }

    public JsonPrimitive(Number number) {
        this.value = $Gson$Preconditions.checkNotNull(number);
    }

    public JsonPrimitive(String string) {
        this.value = $Gson$Preconditions.checkNotNull(string);
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count as integral; a String holding digits
     * does not.
     */
    public static boolean isIntegral(JsonPrimitive primitive) {
        if (!(primitive.value instanceof Number)) {
            return false;
        }
        Number number = (Number) primitive.value;
        return (number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte);
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean asBoolean() {
        // A non-Boolean value goes through Boolean.parseBoolean, so the string TRUE gives true
        // while the number 1 gives false.
        return isBoolean() ? ((Boolean) this.value).booleanValue() : Boolean.parseBoolean(asString());
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public Number asNumber() {
        // A string value is wrapped here rather than parsed, so a malformed number only fails once
        // a numeric value is read from the result.
        return this.value instanceof String ? new LazilyParsedNumber((String) this.value) : (Number) this.value;
    }

    public boolean isString() {
        return this.value instanceof String;
    }

    public String asString() {
        return isNumber() ? asNumber().toString() : isBoolean() ? ((Boolean) this.value).toString() : (String) this.value;
    }

    public int asInt() {
        return isNumber() ? asNumber().intValue() : Integer.parseInt(asString());
    }

    public long asLong() {
        return isNumber() ? asNumber().longValue() : Long.parseLong(asString());
    }

    public double asDouble() {
        return isNumber() ? asNumber().doubleValue() : Double.parseDouble(asString());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        JsonPrimitive other = (JsonPrimitive) obj;
        if (this.value == null) {
            return other.value == null;
        }
        // Integral pairs compare as longs. A pair where either side is not a number uses the
        // value's own equals. Any other numeric pair compares as doubles, and two NaNs count as
        // equal.
        if (isIntegral(this) && isIntegral(other)) {
            if (asNumber().longValue() == other.asNumber().longValue()) {
                return true;
            }
            return false;
        } else if (!(this.value instanceof Number) || !(other.value instanceof Number)) {
            return this.value.equals(other.value);
        } else {
            double thisAsDouble = asNumber().doubleValue();
            double otherAsDouble = other.asNumber().doubleValue();
            if (thisAsDouble != otherAsDouble) {
                return Double.isNaN(thisAsDouble) && Double.isNaN(otherAsDouble);
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        if (this.value == null) {
            return 31;
        }
        long temp;
        if (isIntegral(this)) {
            temp = asNumber().longValue();
        } else if (this.value instanceof Number) {
            temp = Double.doubleToLongBits(asNumber().doubleValue());
        } else {
            return this.value.hashCode();
        }
        // Folds the 64-bit value into an int by XORing its two halves; for 1L << 32 the halves are
        // 1 and 0, giving 1.
        return (int) ((temp >>> 32) ^ temp);
    }
}
