/*
 * Drives the sketch's menu by setting the mouse position and calling mousePressed directly, with
 * the shared Global configured beforehand. It checks the files and status messages each menu row
 * produces. It also checks that adding and removing attributes keeps every vector's values in line
 * with the attribute list, and that the window keeps its process alive.
 */
package org.talbelix.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talbelix.entities.Attribute;
import org.talbelix.entities.Neuron;
import org.talbelix.entities.SOM;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;

public class SOMaticProc_v01Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The y value picks the menu row; the rows used here are 30 pixels apart, from 15 to 165.
	 */
	private void click(SOMaticProc_v01 sketch, int y) {
		sketch.mouseX = 50;
		sketch.mouseY = y;
		sketch.mousePressed();
	}

	@Test
	public void theSixMenuRowsReadTrainWriteAndInitialize() throws Exception {
		File csv = tmp.newFile("gem_k.csv");
		// Columns a and b hold 1, 2, 3 and 10, 30, 20. Min-max normalization turns these into 0,
		// 0.5, 1 and 0, 1, 0.5, which is what the written vectors show.
		Files.write(csv.toPath(), "a,b\n1,10,n1,1\n2,30,n2,2\n3,20,n3,3\n".getBytes());
		Global g = Global.getInstance();
		g.dataFilePath = csv.getPath();
		g.somFilePath = new File(tmp.getRoot(), "som.cod").getPath();
		// The vectors are read back from ivs.dat, not ivs.txt, as the check below shows.
		g.IVfilePath = new File(tmp.getRoot(), "ivs.txt").getPath();
		g.topology = g.HEXA;
		g.nNeuronsY = 2;
		g.nNeuronsX = 3;
		g.nRuns = 50;
		g.nrOfThreads = 1;
		// The number of random vectors the random-IV row creates.
		g.nrOfTVs = 5;
		SOMaticProc_v01 sketch = new SOMaticProc_v01();
		sketch.g = g;

		click(sketch, 45); // read data from file
		click(sketch, 15); // initialize the SOM
		click(sketch, 105); // train
		assertEquals(50, g.trainingStepsDone);
		click(sketch, 135); // write the SOM
		click(sketch, 165); // write the IVs

		List<String> som = Files.readAllLines(new File(g.somFilePath).toPath());
		assertEquals("2 hexa 2 3 bubble", som.get(0));
		assertEquals(7, som.size());
		for (int i = 0; i < 6; i++) {
			Neuron n = g.som.neurons[i / 3][i % 3];
			// Each neuron line lists its weights, each followed by a space, in row-by-row order.
			assertEquals(n.getAttribute(0) + " " + n.getAttribute(1) + " ", som.get(i + 1));
		}
		List<String> ivs = Files.readAllLines(new File(tmp.getRoot(), "ivs.dat").toPath());
		assertEquals("#att a b ", ivs.get(1));
		assertEquals("0.0 0.0 n1 1 ", ivs.get(2));
		assertEquals("0.5 1.0 n2 2 ", ivs.get(3));
		assertEquals("1.0 0.5 n3 3 ", ivs.get(4));

		click(sketch, 75); // initialize random IVs
		assertEquals(5, g.TrainingVectors.length);
		assertEquals(2, g.TrainingVectors[4].attribute.length);
	}

	@Test
	public void addAndRemoveAttributeKeepVectorsAligned() {
		Global g = Global.getInstance();
		g.TrainingVectors = new TrainingVector[2];
		for (int i = 0; i < 2; i++) {
			g.TrainingVectors[i] = new TrainingVector(2, false);
			// Vector i holds i and 10 + i.
			g.TrainingVectors[i].attribute = new double[] { i, 10 + i };
			g.TrainingVectors[i].name = "n" + i;
			g.TrainingVectors[i].geoID = "" + i;
		}
		Attribute[] atts = { new Attribute(0), new Attribute(1) };
		SOMaticProc_v01 sketch = new SOMaticProc_v01();
		sketch.g = g;

		// Inserting at index 1 moves the old second attribute to index 2. Each vector gains a
		// value at index 1, which toSomPak writes as x.
		Attribute[] added = sketch.addAttribute(atts, 1, "new");
		assertEquals("new", added[1].name);
		assertSame(atts[1], added[2]);
		assertEquals("1.0 x 11.0 n1 1 ", g.TrainingVectors[1].toSomPak());

		// Removing index 0 leaves vector 1 with its new empty value and 11. A NaN is also written
		// as x.
		Attribute[] removed = sketch.removeAttribute(added, 0);
		assertSame(atts[1], removed[1]);
		g.TrainingVectors[1].attribute[1] = Double.NaN;
		assertEquals("x x n1 1 ", g.TrainingVectors[1].toSomPak());
		assertEquals(2, g.TrainingVectors[0].origValue.length);

		// Index 2 is the end of a two-attribute list, so the new attribute is appended. The
		// vectors change even though the returned array is ignored.
		sketch.addAttribute(removed, 2, "last");
		assertEquals("x 10.0 x n0 0 ", g.TrainingVectors[0].toSomPak());
	}

	@Test
	public void aFileThatCannotBeReadOrWrittenIsReportedAsSuch() throws Exception {
		Global g = Global.getInstance();
		g.dataFilePath = new File(tmp.getRoot(), "missing.csv").getPath();
		SOMaticProc_v01 sketch = new SOMaticProc_v01();
		sketch.g = g;
		click(sketch, 45); // read data from file
		assertTrue(g.status.startsWith("Data could not be read"));

		// With no vectors, the IV row must not report success.
		g.TrainingVectors = null;
		click(sketch, 165); // write the IVs
		assertFalse(g.status.contains("were stored"));
		g.Attributes = new Attribute[] { new Attribute(0), new Attribute(1) };
		g.som = new SOM(2, 3, 2, g.HEXA, true);
		// The folder missing does not exist, so the SOM write must fail and say so.
		g.somFilePath = new File(tmp.getRoot(), "missing/som.cod").getPath();
		click(sketch, 135); // write the SOM
		assertTrue(g.status.contains("som.cod' could not be written"));
		assertFalse(g.status.contains("was stored"));
	}

	@Test
	public void theWindowStarts() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SOMaticProc_v01.class.getName()).directory(tmp.getRoot())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("log")).start();
		// The window is expected to keep the process running, so exiting within 5 seconds counts
		// as a failure. The process is killed before the assertion so it never outlives the test.
		boolean ended = p.waitFor(5, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertFalse(ended);
	}
}
