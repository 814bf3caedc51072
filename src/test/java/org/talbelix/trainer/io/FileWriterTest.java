/*
 * Checks FileWriter's SOM and vector output against the shared Global, whose attributes and map
 * randomSom sets up. A SOM written to a cod file and read back through fromCodToGeojson must
 * reproduce every weight exactly. The vector file must get the .dat extension even inside a folder
 * whose name contains a dot. Missing or unnormalized input must write nothing and set a status
 * message instead.
 */
package org.talbelix.trainer.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talbelix.entities.Attribute;
import org.talbelix.entities.SOM;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;

public class FileWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global g = Global.getInstance();

	/** Attributes a and b and a random 2 x 3 map in g.som. */
	private SOM randomSom() {
		g.Attributes = new Attribute[] { new Attribute(0), new Attribute(1) };
		g.Attributes[0].name = "a";
		g.Attributes[1].name = "b";
		g.nrOfAttributes = 2;
		g.nNeuronsY = 2;
		g.nNeuronsX = 3;
		g.topology = g.HEXA;
		g.som = new SOM(2, 3, 2, g.HEXA, true);
		return g.som;
	}

	@Test
	public void bothFormsOfSom2FileLineByLineAreReadBack() throws Exception {
		SOM som = randomSom();
		File dir = tmp.getRoot();
		for (String name : new String[] { null, "other" }) {
			// Reading the cod file back replaces g.som, so the original map is put back before
			// each write.
			g.som = som;
			if (name == null) {
				new FileWriter().som2File_LineByLine(dir.getPath());
			} else {
				new FileWriter().som2File_LineByLine(dir.getPath(), name);
			}
			new FileWriter().fromCodToGeojson(new File(dir, (name == null ? "trainedSom" : name) + ".cod").getPath(), dir.getPath());
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < 3; c++) {
					// The comparison is exact, so the written text must carry each float's full
					// value.
					assertArrayEquals(som.neurons[r][c].getAttributes(), g.som.neurons[r][c].getAttributes(), 0);
				}
			}
			assertEquals("b", g.Attributes[1].name);
		}
	}

	@Test
	public void vectorsThatWereNeverNormalizedAreNotWritten() {
		g.nrOfAttributes = 2;
		// The vector is created without normalization, so writing must be refused.
		g.TrainingVectors = new TrainingVector[] { new TrainingVector(2, false) };
		File target = new File(tmp.getRoot(), "ivs.dat");
		new FileWriter().writeTVs2File(target.getPath(), g.SOMPAK);
		assertFalse(target.exists());
		assertEquals("TV have not yet been normalized. Cannot store them.", g.status);
	}

	@Test
	public void oneWriterSavesTheVectorsThenTheSomIntoAFolderWithADot() throws Exception {
		randomSom();
		g.TrainingVectors = new TrainingVector[] { new TrainingVector(2, true), new TrainingVector(2, true) };
		File dir = tmp.newFolder("run.1");
		FileWriter fw = new FileWriter();
		// ivs.csv is saved as ivs.dat; the dot in run.1 must not be taken for the extension.
		fw.writeTVs2File(new File(dir, "ivs.csv").getPath(), g.SOMPAK);
		fw.writeSOM2File(new File(dir, "som.cod").getPath(), g.SOMPAK);

		// Two vectors give four lines: two header lines plus one line per vector.
		assertEquals(4, Files.readAllLines(new File(dir, "ivs.dat").toPath()).size());
		List<String> som = Files.readAllLines(new File(dir, "som.cod").toPath());
		assertEquals("2 hexa 2 3 bubble", som.get(0));
		assertEquals(7, som.size());
	}

	@Test
	public void withoutASomNothingIsWrittenAndTheStatusTellsWhy() {
		g.som = null;
		FileWriter fw = new FileWriter();
		fw.writeSomToGeoJson(tmp.getRoot().getPath());
		assertTrue(g.status.startsWith("No SOM has been created yet"));
		fw.som2File_LineByLine(tmp.getRoot().getPath());
		assertTrue(g.status.startsWith("No SOM has been created yet"));
		// Neither call may leave a file in the folder.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
