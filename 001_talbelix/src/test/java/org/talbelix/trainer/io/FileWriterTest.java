package org.talbelix.trainer.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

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

	@Test
	public void bothFormsOfSom2FileLineByLineAreReadBack() throws Exception {
		g.Attributes = new Attribute[] { new Attribute(0), new Attribute(1) };
		g.Attributes[0].name = "a";
		g.Attributes[1].name = "b";
		g.nrOfAttributes = 2;
		g.nNeuronsY = 2;
		g.nNeuronsX = 3;
		g.topology = g.HEXA;
		SOM som = new SOM(2, 3, 2, g.HEXA, true);
		File dir = tmp.getRoot();
		for (String name : new String[] { null, "other" }) {
			g.som = som;
			if (name == null) {
				new FileWriter().som2File_LineByLine(dir.getPath());
			} else {
				new FileWriter().som2File_LineByLine(dir.getPath(), name);
			}
			new FileWriter().fromCodToGeojson(new File(dir, (name == null ? "trainedSom" : name) + ".cod").getPath(), dir.getPath());
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < 3; c++) {
					assertArrayEquals(som.neurons[r][c].getAttributes(), g.som.neurons[r][c].getAttributes(), 0);
				}
			}
			assertEquals("b", g.Attributes[1].name);
		}
	}

	@Test
	public void vectorsThatWereNeverNormalizedAreNotWritten() {
		g.nrOfAttributes = 2;
		g.TrainingVectors = new TrainingVector[] { new TrainingVector(2, false) };
		File target = new File(tmp.getRoot(), "ivs.dat");
		new FileWriter().writeTVs2File(target.getPath(), g.SOMPAK);
		assertFalse(target.exists());
		assertEquals("TV have not yet been normalized. Cannot store them.", g.status);
	}
}
