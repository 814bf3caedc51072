/*
 * Checks how an attribute parses, summarizes and normalizes a single column of values. Attribute
 * works on the vectors and attributes held in the shared Global singleton. Each test rebuilds that
 * state through column(), which parses every value before the mean and deviation are computed, so
 * both see the parsed numbers. normalized() then reads the results back.
 */
package org.talbelix.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.talbelix.trainer.Global;

public class AttributeTest {

	private Global g = Global.getInstance();

	/** One attribute whose parsed values are the given strings, with its mean and deviation. */
	private Attribute column(String... values) {
		// Replaces the shared attribute and vector arrays, so each call discards whatever an
		// earlier call or test left in Global.
		g.Attributes = new Attribute[] { new Attribute(0) };
		g.TrainingVectors = new TrainingVector[values.length];
		for (int i = 0; i < values.length; i++) {
			g.TrainingVectors[i] = new TrainingVector(1, false);
			g.TrainingVectors[i].origValue[0] = values[i];
			g.TrainingVectors[i].parseNumericValues();
		}
		g.Attributes[0].calculateMean();
		g.Attributes[0].calculateStdDev();
		return g.Attributes[0];
	}

	private double[] normalized() {
		double[] values = new double[g.TrainingVectors.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = g.TrainingVectors[i].attribute[0];
		}
		return values;
	}

	@Test
	public void zScoreBooleanAndCopy() {
		Attribute a = column("2", "4", "6");
		// The values 2, 4 and 6 have mean 4 and squared deviations 4, 0 and 4, so the deviation
		// over all three is sqrt(8/3) and the z-scores are -2/sd, 0 and 2/sd.
		double sd = Math.sqrt(8 / 3.0);
		a.normalize(g.TrainingVectors, 10);
		assertArrayEquals(new double[] { -2 / sd, 0, 2 / sd }, normalized(), 1e-12);
		// With threshold 4 only 6 becomes 1; the value equal to the threshold maps to 0.
		a.boolThreshold = 4;
		a.normalize(g.TrainingVectors, 9);
		assertArrayEquals(new double[] { 0, 0, 1 }, normalized(), 0);
		a.normalize(g.TrainingVectors, -99);
		assertArrayEquals(new double[] { 2, 4, 6 }, normalized(), 0);
		assertTrue(a.forTraining);
	}

	@Test
	public void aMissingOrUnparsableValueExcludesTheAttribute() {
		// -99 marks a missing value, and min-max normalization of a column holding one turns the
		// attribute off for training.
		Attribute missing = column("1", "-99", "3");
		missing.normalize(g.TrainingVectors, 7);
		assertFalse(missing.forTraining);

		Attribute unparsable = column("1", "n/a", "3");
		assertFalse(unparsable.forTraining);
		// An unparsable string already clears forTraining during parsing; the copy method clears
		// it again after it is set back to true.
		unparsable.forTraining = true;
		unparsable.normalize(g.TrainingVectors, -99);
		assertFalse(unparsable.forTraining);
	}

	@Test
	public void missingValuesAreCountedAndReplacedWithTheMean() {
		Attribute a = column("1", "-99", "5", "-99");
		a.countMissingValues();
		assertEquals(2, a.nrOfMissingValues);
		// The mean 3 comes from 1 and 5 alone, so the missing entries are left out of it.
		assertEquals(3, a.mean, 0);
		a.normalize(g.TrainingVectors, -99);
		// Copying puts the raw values, missing markers included, into the normalized array; the
		// replacement then writes the mean 3 over the markers.
		a.replaceMissingValuesWithAttributeMean();
		assertArrayEquals(new double[] { 1, 3, 5, 3 }, normalized(), 0);
	}
}
