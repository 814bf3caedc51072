/*
 * Exercises the map's training, BMU search, copying, merging and neighbourhood geometry against
 * the settings in the shared Global singleton. Global outlives each test, so randomData resets
 * every setting that training reads and builds a fresh 6 x 6 map before each one. Tests that need
 * other settings change them only after that map exists.
 */
package org.talbelix.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.talbelix.som.SOMatic;
import org.talbelix.trainer.Global;

public class SOMTest {

	private Global g = Global.getInstance();
	private SOMatic s = new SOMatic();

	/** 30 random vectors of 2 attributes, as the window makes them, and a 6 x 6 map of zeros. */
	@Before
	public void randomData() throws Exception {
		g.TrainingVectors = new TrainingVector[30];
		for (int i = 0; i < 30; i++) {
			g.TrainingVectors[i] = new TrainingVector(2, true);
		}
		g.Attributes = new Attribute[] { new Attribute(0), new Attribute(1) };
		g.nrOfAttributes = 2;
		g.nNeuronsY = 6;
		g.nNeuronsX = 6;
		g.topology = g.HEXA;
		g.similarityMeasure = g.EUCLID;
		g.neighborhoodFunction = g.LINEAR;
		g.randomSOMInitialization = false;
		g.iniNeighRadius = 3;
		g.finalNeighborhoodSize = 1;
		g.iniAlpha = 0.5;
		g.nRuns = 1500;
		g.nrOfThreads = 1;
		// Reset because trainingStepsDone accumulates across trainings, and the rectangular test
		// checks its exact value.
		g.trainingStepsDone = 0;
		s.initializeSOM();
	}

	@Test
	public void threadedTrainingRunsAllStepsAndLowersTheQuantizationError() throws Exception {
		double before = g.som.calculateAverageQuantizationError();
		g.nrOfThreads = 2;
		s.doTraining();
		// Waiting on an empty task on the Swing event thread lets progress-bar updates already
		// posted there run before the bar is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(g.som.trainingstepcount(0) >= g.nRuns);
		assertEquals(100, g.som.pb.getValue());
		assertTrue(g.som.calculateAverageQuantizationError() < before / 2);
	}

	@Test
	public void rectangularTrainingCountsItsStepsAndLowersTheQuantizationError() {
		// The topology is switched after randomData has built the map as hexagonal.
		g.topology = g.RECT;
		double before = g.som.calculateAverageQuantizationError();
		s.doTraining();
		assertEquals(1500, g.trainingStepsDone);
		assertTrue(g.som.calculateAverageQuantizationError() < before / 2);
	}

	@Test
	public void linearNeighbourhoodShrinkingToRadiusZeroKeepsEveryWeightANumber() {
		g.topology = g.RECT;
		// A final radius of 0 is the edge case for the linear neighbourhood; the check is that no
		// weight turns into NaN.
		g.finalNeighborhoodSize = 0;
		s.doTraining();
		for (Neuron[] row : g.som.neurons) {
			for (Neuron n : row) {
				for (float w : n.getAttributes()) {
					assertFalse(Float.isNaN(w));
				}
			}
		}
	}

	@Test(timeout = 30000)
	public void cancelTrainingStopsTheThreadsAndTheNextTrainingRunsAgain() throws Exception {
		// The run count is far more than can finish within the timeout, so the training can only
		// end through cancelTraining.
		g.nRuns = 100000000;
		g.nrOfThreads = 2;
		Thread training = new Thread(s::doTraining);
		training.start();
		// Waits until thread 0 has taken a step, so the cancel reaches a running training rather
		// than one not yet started.
		while (g.som.trainingstepcount(0) == 0) {
			Thread.sleep(5);
		}
		g.som.cancelTraining();
		training.join(10000);
		assertFalse(training.isAlive());
		assertTrue(g.som.trainingstepcount(0) < 100000000);

		// A second training after a cancel must still run its 200 steps, so the cancelled state
		// must not carry over.
		g.nRuns = 200;
		s.doTraining();
		assertTrue(g.som.trainingstepcount(0) >= 200);
	}

	/** 30 vectors on 2 threads, 11 on 4 (a remainder larger than a part) and 1 on 2 threads. */
	@Test(timeout = 30000)
	public void findBmuThreadedGivesEveryVectorItsBmu() {
		for (int[] run : new int[][] { { 30, 2 }, { 11, 4 }, { 1, 2 } }) {
			// Arrays.copyOf shortens the shared array to its first run[0] vectors. Clearing the
			// BMUs lets the check see exactly one entry added per vector.
			g.TrainingVectors = Arrays.copyOf(g.TrainingVectors, run[0]);
			for (TrainingVector tv : g.TrainingVectors) {
				tv.BMUs.clear();
			}
			g.som.findBmuThreaded(run[1]);
			for (TrainingVector tv : g.TrainingVectors) {
				assertEquals(1, tv.BMUs.size());
				// Each threaded result must be the same neuron that the single-threaded findBMU
				// picks.
				assertSame(g.som.findBMU(tv), tv.BMUs.get(0));
			}
		}
	}

	@Test
	public void cosineBmuIsTheNeuronPointingTheSameWayNotTheOpposite() {
		SOM som = new SOM(1, 2, 2, g.HEXA, false);
		som.neurons[0][0].setAttributes(new float[] { 0.5f, 0.5f });
		som.neurons[0][1].setAttributes(new float[] { -1, 0 });
		TrainingVector tv = new TrainingVector(2, false);
		tv.attribute = new double[] { 1, 0 };
		g.similarityMeasure = g.COSINE;
		// The cosines of (1, 0) with the two neurons are about 0.707 and -1, so choosing by lowest
		// value would pick the opposite neuron. The measure is reset before the assertion so that
		// a failure cannot leave COSINE in Global.
		Neuron bmu = som.findBMU(tv);
		g.similarityMeasure = g.EUCLID;
		assertSame(som.neurons[0][0], bmu);
	}

	@Test
	public void mergeAndCopy() {
		SOM som = new SOM(6, 6, 2, g.HEXA, true);
		// The copy has its own weight arrays holding equal values, so the merge below must not
		// reach it.
		SOM copy = SOM.copyOf(som);
		assertNotSame(som.neurons[2][3].getAttributes(), copy.neurons[2][3].getAttributes());
		assertArrayEquals(som.neurons[2][3].getAttributes(), copy.neurons[2][3].getAttributes(), 0);
		float original = som.neurons[2][3].getAttributes()[0];
		SOM other = new SOM(6, 6, 2, g.HEXA, true);
		float merged = (original + other.neurons[2][3].getAttributes()[0]) / 2;
		// mergeSoms averages the weights into the first map and returns that same map.
		assertSame(som, SOM.mergeSoms(new SOM[] { som, other }));
		assertEquals(merged, som.neurons[2][3].getAttributes()[0], 1e-6);
		assertEquals(original, copy.neurons[2][3].getAttributes()[0], 0);
	}

	@Test
	public void neighborhoodOfDegreeTwo() {
		// Neighbourhoods are queried only after calculateNeighbors. Degree 1 yields one neuron.
		// Degree 2 yields seven around [2][2] but three at corner [0][0], which has only two
		// neighbours on the map.
		g.som.calculateNeighbors();
		assertEquals(7, g.som.getNeighborhood(2, g.som.neurons[2][2]).length);
		assertEquals(3, g.som.getNeighborhood(2, g.som.neurons[0][0]).length);
		assertEquals(1, g.som.getNeighborhood(1, g.som.neurons[2][2]).length);
	}

	@Test
	public void getNeuronByIdFollowsTheIdsOfTheNeuronArray() {
		SOM som = new SOM(3, 3, 2, g.HEXA, false);
		// The ids of a 3 x 3 map run from 1 to 9; 0 and 10 fall outside and give null.
		for (int id = 1; id <= 9; id++) {
			assertEquals(id, som.getNeuronByID(id).ID);
		}
		assertNull(som.getNeuronByID(0));
		assertNull(som.getNeuronByID(10));
	}

	@Test
	public void hexaDistanceIsOneToEachOfTheSixNeighbours() {
		Neuron[][] n = g.som.neurons;
		assertEquals(0, g.som.getHexaPlanarDistance(n[2][2], n[2][2]), 1e-9);
		// row 2 is even, its upper and lower neighbours sit at columns 1 and 2
		for (Neuron neighbour : new Neuron[] { n[2][1], n[2][3], n[1][1], n[1][2], n[3][1], n[3][2] }) {
			assertEquals(1, g.som.getHexaPlanarDistance(n[2][2], neighbour), 1e-9);
		}
		// row 3 is odd, its upper neighbours sit at columns 2 and 3
		assertEquals(1, g.som.getHexaPlanarDistance(n[3][2], n[2][3]), 1e-9);
		// Odd rows are shifted half a column and rows are sqrt(3)/2 apart, so [4][3] differs from
		// [2][2] by 1 in x and sqrt(3) in y, giving sqrt(1 + 3) = 2.
		assertEquals(2, g.som.getHexaPlanarDistance(n[2][2], n[4][3]), 1e-9);
	}
}
