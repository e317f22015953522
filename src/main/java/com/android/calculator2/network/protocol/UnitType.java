/*
 * Maps the eight unit categories to the integer codes used in the Wire protocol messages, and back
 * again. ADAPTER is built from the enum class for Wire encoding, getValue gives each constant's
 * code, and fromValue turns a received code back into a constant.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum UnitType implements WireEnum {
    LENGTH(1),
    AREA(2),
    VOLUME(3),
    SPEED(4),
    WEIGHT(5),
    POWER(6),
    PRESSURE(7),
    TEMPERATURE(8);

    public static final ProtoAdapter ADAPTER = ProtoAdapter.newEnumAdapter(UnitType.class);
    private final int value;

    UnitType(int n) {
        this.value = n;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for any code outside 1 to 8, for example 0 or 9, so callers must handle an
     * unknown category.
     */
    public static UnitType fromValue(int n) {
        switch (n) {
            case 1: {
                return LENGTH;
            }
            case 2: {
                return AREA;
            }
            case 3: {
                return VOLUME;
            }
            case 4: {
                return SPEED;
            }
            case 5: {
                return WEIGHT;
            }
            case 6: {
                return POWER;
            }
            case 7: {
                return PRESSURE;
            }
            case 8: {
                return TEMPERATURE;
            }
        }
        return null;
    }
}
