/*
 * Checks how HruControllerFieldInfo turns a raw reading into its text value. A REGISTER reading is
 * taken back through the write rule: -12.5 × 10 + 400 gives 275, and (275 − 400) / 10 gives -12.5
 * again. A COIL reading stays a plain integer, unaffected by precision and gap.
 */
package me.brilano.dto.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.brilano.dto.constants.HruFieldType;

import org.junit.jupiter.api.Test;

class HruControllerFieldInfoTest {

    private HruControllerFieldInfo field(HruFieldType fieldType, int precision, int gap) {
        HruControllerFieldInfo field = new HruControllerFieldInfo();
        field.setFieldType(fieldType);
        field.setPrecision(precision);
        field.setGap(gap);
        return field;
    }

    @Test
    void registerReadingUndoesTheWriteRule() {
        HruControllerFieldInfo field = field(HruFieldType.REGISTER, 10, 400);
        // HruServiceImpl writes (int) (value * precision + gap)
        field.generateFieldValue((int) (-12.5f * 10 + 400));
        assertEquals(-12.5f, Float.parseFloat(field.getValue()));
    }

    @Test
    void coilReadingStaysAnInteger() {
        HruControllerFieldInfo field = field(HruFieldType.COIL, 10, 400);
        field.generateFieldValue(1);
        assertEquals(1, Integer.parseInt(field.getValue()));
    }
}
