/*
 * Runs a fixed pipeline: converts a trained .cod file to GeoJSON, reads a training data file, sets
 * each attribute's normalization, normalizes, calls findBmuThreaded(6), and writes the BMUs as
 * GeoJSON.
 */
package org.talbelix.main;

import java.io.File;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.SOM;
import org.talbelix.som.SOMatic;
import org.talbelix.trainer.Global;
import org.talbelix.trainer.io.FileWriter;

public class TestMain{

	public static void main(String[] args){
		
		FileWriter fw = new FileWriter();
		Global g = Global.getInstance();
		SOMatic s = new SOMatic();
		
		fw.fromCodToGeojson(
				"C:/Users/someuser/Desktop/project/data/output_data/trainedSom.cod",
				"C:/Users/someuser/Desktop/project/data/output_data/codToGeojson");
		
		s.setTrainingDataFilePath(new File("C:/Users/someuser/Desktop/project/data/carinthiaCensus.dat"));
		
		// A failed read is only printed; the steps below still run.
		try {
			s.readFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exception for one attribute is swallowed, so the rest are still processed.
		for(int i=0; i<s.getAttributes().length; i++){
			try{
				Attribute attribute = s.getAttributes()[i];
				s.setNormalizationMethod(attribute, -99);
			}catch (Exception e){
				
			}
		}
		s.normalizeTrainingVectors();
		SOM som = g.som;
		som.findBmuThreaded(6);
		
		fw.writeBmusToGeoJson(
				"C:/Users/someuser/Desktop/project/data/output_data");
		
		System.exit(0);
	}//main()
}//class
