/*
 * Checks how FileReader turns csv, dat and cod files into lists of string rows, and how those rows
 * become vectors and attributes. In the dat case the first row holds the attribute names, taken
 * from the #att line or numbered when that line is absent. An extension other than the supported
 * ones is refused with a message.
 */
package org.talbelix.trainer.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talbelix.entities.Attribute;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;

public class FileReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String name, String content) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}

	@Test
	public void csvRowsBecomeVectorsWithNameAndId() throws Exception {
		FileReader fr = new FileReader();
		// The third and fourth csv fields become the name and geo id. A row holding only attribute
		// values still makes a vector.
		ArrayList<String[]> data = fr.readFile(file("d.csv", "a,b\n1,2,town,7\n3,4\n"));
		TrainingVector[] tvs = fr.createTVs(data);
		Attribute[] atts = fr.createAttributes(data);
		assertEquals(2, tvs.length);
		assertArrayEquals(new String[] { "3", "4" }, tvs[1].origValue);
		assertEquals("town", tvs[0].name);
		assertEquals("7", tvs[0].geoID);
		assertEquals("b", atts[1].name);
	}

	@Test
	public void datWithAndWithoutAttributeLine() throws Exception {
		FileReader fr = new FileReader();
		// The first line gives the attribute count. Lines starting with # other than #att are
		// skipped, and values are split on runs of spaces.
		ArrayList<String[]> data = fr.readFile(file("n.dat", "2\n#att a b\n# comment\n1  2 r 1\n"));
		assertArrayEquals(new String[] { "a", "b" }, data.get(0));
		assertArrayEquals(new String[] { "1", "2", "r", "1" }, data.get(1));
		assertEquals(2, data.size());

		data = fr.readFile(file("u.dat", "2\n1 2\n3 4\n"));
		assertArrayEquals(new String[] { "Att.1", "Att.2" }, data.get(0));
		assertEquals(2, fr.createTVs(data).length);
	}

	@Test
	public void codHeaderNamesAndNeuronLines() throws Exception {
		// Reading a cod file also stores its attribute names in Global.
		ArrayList<String[]> data = new FileReader().readCodFile(file("m.cod", "2 hexa 1 2 bubble\n# a b\n1 2\n3 4\n"));
		assertEquals(4, data.size());
		assertArrayEquals(new String[] { "3", "4" }, data.get(3));
		assertEquals("b", Global.getInstance().Attributes[1].name);
	}

	@Test
	public void unsupportedExtensionIsRefused() throws Exception {
		try {
			new FileReader().readFile(file("d.txt", "a\n1\n"));
			fail();
		} catch (Exception e) {
			assertEquals("File cannot be read. Somatic only supports .CSV and .DAT files.", e.getMessage());
		}
	}
}
