/*
 * Runs TestMain as a separate Java process on a small codebook and data file, then checks the two
 * GeoJSON files it exports. The codebook weights must come back unchanged, matched by neuron id.
 * The BMU file must hold one count per neuron, followed by one feature per vector in input order.
 */
package org.talbelix.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parses a GeoJSON file and returns its feature array.
	 */
	private JSONArray features(File file) throws Exception {
		return (JSONArray) ((JSONObject) new JSONParser().parse(new FileReader(file))).get("features");
	}

	@Test
	public void exportsTheCodebookAndTheBmusOfANonSquareMap() throws Exception {
		// The input files go under the temporary root, which is the child process's working
		// directory.
		File data = new File(tmp.getRoot(), "C:/Users/someuser/Desktop/project/data");
		File out = new File(data, "output_data");
		new File(out, "codToGeojson").mkdirs();
		// rows 2, columns 3; a neuron's id is column * 2 + row + 1
		Files.write(new File(out, "trainedSom.cod").toPath(), ("2 hexa 2 3 bubble\n# a b\n"
				+ "0.0 0.0\n0.5 0.0\n1.0 0.0\n0.0 1.0\n0.5 1.0\n1.0 1.0\n").getBytes());
		// Four named vectors: r1 and r3 lie nearest neuron 5 at (1, 0), r2 nearest neuron 4 at
		// (0.5, 1), and r4 nearest neuron 2 at (0, 1), which gives the counts and BMUs expected
		// below.
		Files.write(new File(data, "carinthiaCensus.dat").toPath(),
				"2\n#att a b\n1.0 0.0 r1 1\n0.5 1.0 r2 2\n0.9 0.1 r3 3\n0.0 0.9 r4 4\n".getBytes());

		// The child uses the same Java installation and class path as the test, and its output
		// goes to a log file; exit code 0 means it ran to the end without error.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), TestMain.class.getName()).directory(tmp.getRoot())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("log")).start();
		assertEquals(0, p.waitFor());

		// Indexed by id - 1: id 2 is column 0, row 1, which is the fourth codebook line, so the
		// codebook lists row 0 first.
		double[][] weights = { { 0, 0 }, { 0, 1 }, { 0.5, 0 }, { 0.5, 1 }, { 1, 0 }, { 1, 1 } };
		JSONArray som = features(new File(out, "codToGeojson/trainedSom.geojson"));
		assertEquals(6, som.size());
		for (Object f : som) {
			JSONObject props = (JSONObject) ((JSONObject) f).get("properties");
			double[] w = weights[((Number) props.get("id")).intValue() - 1];
			assertEquals(w[0], ((Number) props.get("a")).doubleValue(), 0);
			assertEquals(w[1], ((Number) props.get("b")).doubleValue(), 0);
		}

		int[] expectedCounts = { 0, 1, 0, 1, 2, 0 };
		JSONArray bmus = features(new File(out, "bmus.geojson"));
		// Six neuron features followed by four vector features.
		assertEquals(10, bmus.size());
		for (int i = 0; i < 6; i++) {
			JSONObject props = (JSONObject) ((JSONObject) bmus.get(i)).get("properties");
			int id = ((Number) props.get("neuronID")).intValue();
			assertEquals(expectedCounts[id - 1], ((Number) props.get("vectorCount")).intValue());
		}
		int[] expectedBmus = { 5, 4, 5, 2 };
		for (int i = 0; i < 4; i++) {
			JSONObject props = (JSONObject) ((JSONObject) bmus.get(6 + i)).get("properties");
			assertEquals("r" + (i + 1), props.get("tVName"));
			assertEquals(expectedBmus[i], ((Number) props.get("neuronID")).intValue());
		}
	}
}
