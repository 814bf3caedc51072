package org.talbelix.som;

import java.io.File;
import java.util.ArrayList;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.Neuron;
import org.talbelix.entities.SOM;
import org.talbelix.entities.TrainingVector;
import org.talbelix.exceptions.InvalidNormalizationMethodException;
import org.talbelix.exceptions.InvalidSOMTopologyException;
import org.talbelix.trainer.Global;
import org.talbelix.trainer.io.FileReader;
import org.talbelix.trainer.io.FileWriter;

/**
 * The SOMatic library: reads and normalizes the data, creates and trains the SOM and writes it,
 * all on the shared Global state.
 */
public class SOMatic {

	/**
	 * Every SOMatic instance works on this one shared Global state.
	 */
	Global g = Global.getInstance();

	/**
	 * Sets the file that readFile() reads.
	 */
	public void setTrainingDataFilePath(File file) {
		g.dataFilePath = file.getPath();
	}

	/**
	 * Reads g.dataFilePath (csv, dat or cod), creates the training vectors and attributes, parses
	 * the numbers and computes each attribute's mean and standard deviation.
	 * @throws Exception if the file type is not supported or the file cannot be read
	 */
	public void readFile() throws Exception {
		FileReader fr = new FileReader();
		ArrayList<String[]> data = fr.readFile(g.dataFilePath);
		g.TrainingVectors = fr.createTVs(data);
		// Attributes must exist before the parse loop, since parseNumericValues indexes
		// g.Attributes.
		g.Attributes = fr.createAttributes(data);
		// initializeSOM sizes each neuron's weights from this count.
		g.nrOfAttributes = g.Attributes.length;
		// Every vector is parsed, setting min, max, missing counts and forTraining, before any
		// mean or standard deviation is computed.
		for (int i = 0; i < g.TrainingVectors.length; i++) {
			g.TrainingVectors[i].parseNumericValues();
		}
		for (int i = 0; i < g.Attributes.length; i++) {
			g.Attributes[i].calculateMean();
			g.Attributes[i].calculateStdDev();
		}
	}

	public Attribute[] getAttributes() {
		return g.Attributes;
	}

	/**
	 * @param method one of the codes Attribute.normalize knows: -99 (copy), 7 (min-max), 8 (log),
	 *        9 (boolean) or 10 (z-score)
	 * @throws InvalidNormalizationMethodException for any other code
	 */
	public void setNormalizationMethod(Attribute attribute, int method) throws InvalidNormalizationMethodException {
		if (method != -99 && method != g.LINEAR && method != g.LOG && method != g.BOOLEAN && method != g.ZSCORE) {
			throw new InvalidNormalizationMethodException("Unknown normalization method " + method + " for attribute " + attribute.name);
		}
		attribute.normalizationMethod = method;
	}

	/**
	 * Every attribute normalizes the training vectors with its own method, then stores its
	 * normalized range.
	 */
	public void normalizeTrainingVectors() {
		for (int i = 0; i < g.Attributes.length; i++) {
			g.Attributes[i].normalize(g.TrainingVectors);
			// The range is taken only after this attribute has normalized all vectors.
			g.Attributes[i].setNormalizedRange();
		}
	}

	/**
	 * Creates g.som with g.nNeuronsY rows and g.nNeuronsX columns.
	 * @throws InvalidSOMTopologyException if g.topology is neither HEXA nor RECT
	 */
	public void initializeSOM() throws InvalidSOMTopologyException {
		// The check comes first, so an invalid topology leaves g.som as it was.
		if (g.topology != g.HEXA && g.topology != g.RECT) {
			throw new InvalidSOMTopologyException("Unknown SOM topology " + g.topology);
		}
		g.som = new SOM(g.nNeuronsY, g.nNeuronsX, g.nrOfAttributes, g.topology, g.randomSOMInitialization);
	}

	/**
	 * Trains g.som, on g.nrOfThreads threads when there are more than one.
	 */
	public void doTraining() {
		// Zero or a negative thread count also takes the single-threaded path.
		if (g.nrOfThreads > 1) {
			g.som.doThreadedTraining();
		} else {
			g.som.doTraining();
		}
	}

	public void writeSomToAFile() {
		new FileWriter().writeSOM2File(g.somFilePath, g.fileFormat);
	}

	public void storeTrainingVectorsToFile() {
		new FileWriter().writeTVs2File(g.IVfilePath, g.fileFormat);
	}

	/**
	 * Sets every neuron's coordinates to its centre in the hexagonal layout: odd rows are shifted
	 * half a column, rows are sqrt(3)/2 apart.
	 */
	public void modifyGeometry() {
		for (int r = 0; r < g.som.neurons.length; r++) {
			for (int c = 0; c < g.som.neurons[r].length; c++) {
				// Example: r=1, c=2 gives (2.5, 0.866). Neighbours are always 1 apart: (0,0) to
				// (0.5, 0.866) is sqrt(0.25 + 0.75).
				g.som.neurons[r][c].setxCoor((float) (c + (r % 2) * 0.5));
				g.som.neurons[r][c].setyCoor((float) (r * Math.sqrt(3) / 2));
			}
		}
	}

	/**
	 * @return the x,y pairs of the hexagon around the neuron's centre, the first point repeated
	 *         last. Its corners lie 1/sqrt(3) from the centre, so neighbouring hexagons share edges.
	 */
	public double[] createHexaPolygon(Neuron n) {
		// Seven points of two values each, the seventh closing the ring.
		double[] coords = new double[14];
		double radius = 1 / Math.sqrt(3);
		for (int k = 0; k <= 6; k++) {
			// Angles run 30, 90, ..., 330, then 30 again for k=6. At 30 degrees the x offset is
			// cos(30)/sqrt(3) = 0.5, so each hexagon is 1 wide, matching the column spacing.
			double angle = Math.toRadians(30 + 60 * (k % 6));
			coords[2 * k] = n.getxCoor() + radius * Math.cos(angle);
			coords[2 * k + 1] = n.getyCoor() + radius * Math.sin(angle);
		}
		return coords;
	}

	/**
	 * @return for each neuron in g.som.neurons1d order, the number of training vectors whose
	 *         latest BMU it is
	 */
	public ArrayList<Integer> countBmuPerNeuron() {
		ArrayList<Integer> counts = new ArrayList<Integer>();
		for (Neuron neuron : g.som.neurons1d) {
			int count = 0;
			for (TrainingVector tv : g.TrainingVectors) {
				// Vectors with no BMU yet are skipped; the match is by object identity, not by
				// equal weights.
				if (!tv.BMUs.isEmpty() && tv.BMUs.get(tv.BMUs.size() - 1) == neuron) {
					count++;
				}
			}
			counts.add(count);
		}
		return counts;
	}
}
