/*
 * Writes a log with three preprocessed attributes and two training stages, then checks the
 * resulting text. The log goes to a .sprj file beside the given path, with one line per attribute
 * and one per stage.
 */
package org.talbelix.trainer.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SomLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneLineForEachAttributeAndStage() throws Exception {
		SomLog log = new SomLog();
		log.prep = log.new PreprocessingParams(3);
		log.trainingStage.add(log.new TrainingStageParameters());
		log.trainingStage.add(log.new TrainingStageParameters());
		// Only the second stage gets an AQE, so the last line must show the last stage's value.
		log.trainingStage.get(1).AQE = 0.5f;
		log.writeLogToFile(new File(tmp.getRoot(), "run.txt").getPath());

		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "run.sprj").toPath());
		assertEquals(3, lines.stream().filter(l -> l.startsWith("attribute")).count());
		assertEquals(2, lines.stream().filter(l -> l.startsWith("trainingstage")).count());
		// The stage count appears two lines below the training heading, which ends with a space.
		assertEquals("numberoftrainingstages = 2", lines.get(lines.indexOf("### TRAINING PARAMETERS ### ") + 2));
		assertEquals("AQE = 0.5", lines.get(lines.size() - 1));
	}
}
