/*
 * Models the properties as typed key/value records. Each subclass constructor fixes propertyType
 * and valueType and fills the one matching field. Property converts to and from JSON using the
 * keys key, propertyType, valueType and value. getValue chooses the field by valueType and serves
 * both toJSONObject and toString. The JSON constructor reads value through the same valueType
 * switch, so a property written by toJSONObject reads back with the same key, types and value.
 */
package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session properties a talk message carries for its receivers to filter on.
 */
public class TCPSession {

    /**
     * propertyType 0 is a key alone; 1 carries a value whose kind valueType gives: 0 string,
     * 1 int, 2 long, 3 boolean. Only the field of that kind holds the value.
     */
    public static class Property {
        public String key;
        public int propertyType;
        public int valueType;
        public int intValue;
        public long longValue;
        public boolean booleanValue;
        public String stringValue;

        /**
         * This constructor is package-private, so code outside the package gets a Property only
         * from a subclass or from JSON.
         */
        Property(String key, int propertyType, int valueType) {
            this.key = key;
            this.propertyType = propertyType;
            this.valueType = valueType;
        }

        /**
         * Reads the keys toJSONObject writes; a missing key gives 0, false or "".
         */
        public Property(JSONObject json) {
            // optInt returns 0 for a missing key, so JSON without propertyType reads as a key-only
            // property, and any value in it is ignored.
            this(json.optString("key"), json.optInt("propertyType"), json.optInt("valueType"));
            if (propertyType == 1) {
                switch (valueType) {
                    case 1:
                        intValue = json.optInt("value");
                        break;
                    case 2:
                        longValue = json.optLong("value");
                        break;
                    case 3:
                        booleanValue = json.optBoolean("value");
                        break;
                    // This branch covers valueType 0 and every unknown number; for example,
                    // valueType 7 reads value as a string, just as getValue returns stringValue
                    // for it.
                    default:
                        stringValue = json.optString("value");
                        break;
                }
            }
        }

        /**
         * "value" is written only for propertyType 1.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                json.put("propertyType", propertyType);
                json.put("valueType", valueType);
                // If a StringProperty has a null stringValue, put with null leaves "value" out, so
                // reading the JSON back gives "".
                if (propertyType == 1) {
                    json.put("value", getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * For example, LongProperty("score", 5L) has valueType 2, so this returns a boxed Long of
         * 5.
         */
        private Object getValue() {
            switch (valueType) {
                case 1:
                    return intValue;
                case 2:
                    return longValue;
                case 3:
                    return booleanValue;
                default:
                    return stringValue;
            }
        }

        @Override
        public String toString() {
            return "Property{" +
                    "key='" + key + '\'' +
                    ", propertyType=" + propertyType +
                    ", valueType=" + valueType +
                    (propertyType == 1 ? ", value=" + getValue() : "") +
                    '}';
        }
    }

    public static class KeyOnlyProperty extends Property {
        public KeyOnlyProperty(String key) {
            super(key, 0, 0);
        }
    }

    /**
     * For example, StringProperty("rank", "gold") writes
     * {"key":"rank","propertyType":1,"valueType":0,"value":"gold"}.
     */
    public static class StringProperty extends Property {
        public StringProperty(String key, String value) {
            super(key, 1, 0);
            stringValue = value;
        }
    }

    public static class IntProperty extends Property {
        public IntProperty(String key, int value) {
            super(key, 1, 1);
            intValue = value;
        }
    }

    /**
     * The value is read back with optLong, so numbers beyond int range survive the JSON round
     * trip; IntProperty uses optInt instead.
     */
    public static class LongProperty extends Property {
        public LongProperty(String key, long value) {
            super(key, 1, 2);
            longValue = value;
        }
    }

    public static class BooleanProperty extends Property {
        public BooleanProperty(String key, boolean value) {
            super(key, 1, 3);
            booleanValue = value;
        }
    }
}
