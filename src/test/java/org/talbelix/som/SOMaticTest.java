/*
 * Checks SOMatic's reading and min-max normalization of a csv file, the hexagonal geometry of a
 * map, and the rejection of unknown normalization codes. The results are read from the Global
 * singleton that SOMatic fills.
 */
package org.talbelix.som;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talbelix.entities.Neuron;
import org.talbelix.entities.SOM;
import org.talbelix.exceptions.InvalidNormalizationMethodException;
import org.talbelix.trainer.Global;

public class SOMaticTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readFileAndMinMaxNormalization() throws Exception {
		File csv = tmp.newFile("data.csv");
		// x holds 10, 30 and 25, with mean 65/3. y holds -1, 3 and 1, with mean 1 and squared
		// deviations 4, 4 and 0, so its deviation over all rows is sqrt(8/3).
		Files.write(csv.toPath(), "x,y\n10,-1,a,1\n30,3,b,2\n25,1,c,3\n".getBytes());
		SOMatic s = new SOMatic();
		s.setTrainingDataFilePath(csv);
		s.readFile();
		Global g = Global.getInstance();
		assertEquals(2, g.nrOfAttributes);
		assertEquals(3, g.TrainingVectors.length);
		assertEquals(65 / 3.0, g.Attributes[0].mean, 1e-9);
		assertEquals(Math.sqrt(8 / 3.0), g.Attributes[1].standardDeviation, 1e-9);

		for (int i = 0; i < 2; i++) {
			s.setNormalizationMethod(s.getAttributes()[i], 7);
		}
		// Min-max maps x to (v - 10) / 20, giving 0, 1 and 0.75, and maps y to (v + 1) / 4, giving
		// 0, 1 and 0.5.
		s.normalizeTrainingVectors();
		assertArrayEquals(new double[] { 0, 0 }, g.TrainingVectors[0].attribute, 0);
		assertArrayEquals(new double[] { 1, 1 }, g.TrainingVectors[1].attribute, 0);
		assertArrayEquals(new double[] { 0.75, 0.5 }, g.TrainingVectors[2].attribute, 0);
		assertEquals(1, g.Attributes[0].normalizedRange, 0);
	}

	@Test
	public void hexaPolygonIsAClosedRingAroundTheCentreSharingAnEdgeWithItsNeighbour() {
		Global g = Global.getInstance();
		// A 2 x 2 map is enough: [1][1] sits in an odd row, shifted to x = 1.5, and its upper
		// neighbour [0][1] lies at distance 1.
		g.som = new SOM(2, 2, 1, g.HEXA, false);
		SOMatic s = new SOMatic();
		s.modifyGeometry();
		Neuron n = g.som.neurons[1][1];
		assertEquals(1.5, n.getxCoor(), 1e-6);
		assertEquals(Math.sqrt(3) / 2, n.getyCoor(), 1e-6);
		double[] ring = s.createHexaPolygon(n);
		double[] neighbour = s.createHexaPolygon(g.som.neurons[0][1]);
		assertEquals(14, ring.length);
		assertEquals(ring[0], ring[12], 1e-12);
		assertEquals(ring[1], ring[13], 1e-12);
		int shared = 0;
		// Only the six corners are compared, not the closing repeat, so a shared edge counts as 2
		// points.
		for (int k = 0; k < 12; k += 2) {
			assertEquals(1 / Math.sqrt(3), Math.hypot(ring[k] - n.getxCoor(), ring[k + 1] - n.getyCoor()), 1e-6);
			for (int m = 0; m < 12; m += 2) {
				if (Math.hypot(ring[k] - neighbour[m], ring[k + 1] - neighbour[m + 1]) < 1e-6) {
					shared++;
				}
			}
		}
		assertEquals(2, shared);
	}

	@Test
	public void unknownNormalizationCodeIsRejected() throws Exception {
		SOMatic s = new SOMatic();
		org.talbelix.entities.Attribute attribute = new org.talbelix.entities.Attribute(0);
		try {
			s.setNormalizationMethod(attribute, 11);
			fail();
		} catch (InvalidNormalizationMethodException e) {
			// A new attribute starts with method 7, and the rejected call leaves it unchanged.
			assertEquals(7, attribute.normalizationMethod);
		}
	}
}
