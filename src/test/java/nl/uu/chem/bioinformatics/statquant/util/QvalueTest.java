package nl.uu.chem.bioinformatics.statquant.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class QvalueTest {

    @Test
    public void qValuesScaleEachPValueByCountOverRank() {
        // pi0 comes out above 1 and is capped; q = p * n / rank, capped at 1, ties share a rank
        double[] q = new qvalue(new Object[]{0.02f, 1.0f, 0.01f, 1.0f}, 4).q_values();
        assertArrayEquals(new double[]{0.04, 1.0, 0.04, 1.0}, q, 1e-6);

        // p-values that all stay below 1 are not all given a q-value of 0
        q = new qvalue(new Object[]{0.01f, 0.02f, 0.5f, 0.8f}, 4).q_values();
        // With n = 4, 0.5 * 4 / 3 gives 2/3 and 0.8 * 4 / 4 gives 0.8, while 0.01 and 0.02 both
        // give 0.04.
        assertArrayEquals(new double[]{0.04, 0.04, 2.0 / 3, 0.8}, q, 1e-6);
    }
}
