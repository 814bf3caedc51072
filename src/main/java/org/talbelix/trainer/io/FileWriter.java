package org.talbelix.trainer.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.talbelix.entities.Neuron;
import org.talbelix.entities.SOM;
import org.talbelix.entities.TrainingVector;
import org.talbelix.som.SOMatic;
import org.talbelix.trainer.Global;

/**
 * Builds output lines for the training vectors and the trained SOM from the shared Global state
 * and writes them as SOM_PAK text or GeoJSON.
 */
public class FileWriter {

	Global g = Global.getInstance();
	SOMatic s;
	ArrayList<String> fileContent = new ArrayList<String>();
	
	private static final String TAG = "FileWriter";

	/**
	 * Writes the training vectors into a file
	 * 
	 * File format: sompak (.dat)
	 */
	public void writeTVs2File(String filepath, int fileFormat) {

		// check if TVs have been already normalized (then they are ready to be stored)
		// -99.0 marks missing values
		boolean ready = false;
		
		// A missing or empty training vector array throws here and is reported as "no TVs
		// created".
		try {
			
			for(int i=0; i<g.nrOfAttributes;i++) {
			
				// Only the first training vector is checked, and one attribute other than -99.0 is
				// enough to count the vectors as normalized.
				if (g.TrainingVectors[0].attribute[i] != -99.0) {
					ready = true;
					break;
				} else {
					System.out.println("FileWriter" + "writeTVs2File; Att is" + g.TrainingVectors[0].attribute[i]);
				}
				
			}
			
			if (ready == false) {
				g.status = "TV have not yet been normalized. Cannot store them.";
				System.out.println("TVs are not normalized, not ready for storing TVs.");
				return;
			}
			
		} catch(Exception e) {
			System.out.println("Exception: not ready for storing TVs.");
			g.status = "No TVs have been created yet, cannot store them.";
			return;
		}
		
		// 6: sompak format
		if (fileFormat == 6) {
			
			// prepare the output file 
			// replace any file extension with *.dat
			
			String name = new File(filepath).getName();
			if (name.contains(".")) {
				// Everything from the file name's first dot on is dropped, so "data.csv" becomes
				// "data.dat"; dots in folder names stay.
				filepath = filepath.substring(0, filepath.lastIndexOf(name) + name.indexOf('.'));
				filepath = filepath + ".dat";
			} else {
				filepath = filepath + ".dat";
			}
			
			//define neighborhood function as string (12: bubble, 7: linear)
			
			String nhf = "";
			
			// Code 12 gives "bubble"; code 7 and any other value leave the neighborhood field
			// empty in the header.
			if (g.neighborhoodFunction == 12) {
				nhf = "bubble";
			}
			
			if (g.neighborhoodFunction == 7) {
				nhf = "";
			}
			
			// topology 4: hexagonal
			fileContent.add(g.nrOfAttributes + " " + 
					(g.topology == 4 ? "hexa" : "rect")  + " " + 
					g.nNeuronsY + " " + g.nNeuronsX + " " +
					nhf + "\n");
			
			// col names 
			
			String attNames = "#att ";
			
			for(int i = 0; i<g.Attributes.length; i++) {
				attNames += g.Attributes[i].name + " ";
			}
			
			fileContent.add(attNames + "\n");
			
			// row by row
			
			for (int i=0; i<g.TrainingVectors.length; i++) {
				fileContent.add(g.TrainingVectors[i].toSomPak() + "\n");
			}
		
		}

		// file target 10: console
		if (g.fileTarget == 10) {
		
			writeFileContToConsole();
		
		}
		
		writeFileContent2File (filepath, fileContent);
		
	}
	
	/**
	 * Writes the trained SOM into a file.
	 * 
	 * File format: sompak
	 */
	public void writeSOM2File(String filePath, int fileFormat) {

		if (!somIsReadyToBeStored()) {
			g.status += " \n SOM is not ready to be stored.";
			return;
		}
		
		if (filePath == null) {
			g.status = "rtlprpft - this is not a valid file name";
			return;
		}
		
		// 6: sompak format
		if (fileFormat == 6) {
			
			// This header always names "bubble", whatever g.neighborhoodFunction holds.
			fileContent.add(g.nrOfAttributes + " " + 
						(g.topology == 4 ? "hexa" : "rect")  + " " + 
						g.nNeuronsY + " " + g.nNeuronsX + " " +
						"bubble" + "\n");
			
			String line = "";
			
			for (int i=0; i<g.som.neurons.length; i++) {
				
				for (int j=0; j<g.som.neurons[i].length; j++) {
					
					line = "";
					
					//write attributes (i.e. weights)
					 
					for (int k=0; k<g.som.neurons[i][j].getAttributeLength(); k++) {
						// -99.0 marks a missing weight and is written as "x", the SOM_PAK
						// missing-value token.
						if (g.som.neurons[i][j].getAttribute(k) == -99.0) {
							line += "x " ;
						} else {
							 line += g.som.neurons[i][j].getAttribute(k) + " ";
						}
					}
					
					line += "\n";
					
					fileContent.add(line);
					
				}

			}

		}
		
		// file target 10: console
		if (g.fileTarget == 10) {
			writeFileContToConsole();
		}
		
		writeFileContent2File (filePath, fileContent);

	}
	
	/**
	 * Prints "fileContent" to the console.
	 * 
	 */
	private void writeFileContToConsole() {
		for (int i=0; i<fileContent.size(); i++) {
			System.out.println(fileContent.get(i));
		}
	}
	
	/**
	 * Writes fileContent to a file.
	 */
	public void writeFileContent2File (String fileName, ArrayList<String> fileContent) {
	
		File file = new File(fileName);
		
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// java.io.FileWriter without the append flag replaces any earlier content of the file.
		try (
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
		) {
			
			for (int i=0; i<fileContent.size(); i++) {
				bw.write(fileContent.get(i));
			}
			bw.flush();
			bw.close();
			System.out.println("writing to file is closed.");

		} catch(Exception e) {
			e.printStackTrace();
			g.status = "'"+fileName+"' could not be written. "+e.getMessage();
		}
		// The field is emptied, written or not, so the next file this writer makes holds only its
		// own lines.
		this.fileContent = new ArrayList<String>();
		
	}

	/**
	 * Writes the SOM as trainedSom.cod in the folder filePath.
	 */
	public void som2File_LineByLine (String filePath) {
		som2File_LineByLine(filePath, "trainedSom");
	}

	/**
	 * Writes the SOM as a .cod file, one neuron per line, flushing after each line so rows already
	 * written stay on disk if a later one fails.
	 */
	public void som2File_LineByLine (String filePath, String name) {
		
		File file = prepareFile(filePath, name, "cod", true);
		// No file means the SOM is not ready; somIsReadyToBeStored has put the reason in g.status.
		if (file == null) return;
		
		String nhf = "";
		
		if (g.neighborhoodFunction == 12) {
			nhf = "bubble";
		}
		
		if (g.neighborhoodFunction == 7) {
			nhf = "bubble # linear";
		}
		
		// The header adds the similarity measure after the neighborhood name; code 7 writes
		// "bubble # linear", so "linear" follows a comment sign.
		String tempFileContent = g.nrOfAttributes + " " + 
				(g.topology == 4 ? "hexa" : "rect")  + " " + 
				g.nNeuronsY + " " + g.nNeuronsX + " " +
				nhf + " " + g.similarityMeasure + "\n";
		
		try (
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
		) {
			
			bw.write(tempFileContent);
			bw.flush();
			
			// write neuron attributes
			
			// col names
			
			tempFileContent = "# ";
			
			for(int i = 0; i<g.Attributes.length; i++) {
				// An attribute without a name falls back to its caption, so the header keeps one
				// entry per column.
				if (!"".equals(g.Attributes[i].name)) {
					tempFileContent += g.Attributes[i].name + " ";
				} else {
					tempFileContent += g.Attributes[i].caption + " ";
				}
			}
			
			bw.write(tempFileContent + "\n");
			bw.flush();
			
			// neuron values
						
			for (int i=0; i<g.som.neurons.length; i++) {
				
				for (int j=0; j<g.som.neurons[i].length; j++) {
					
					tempFileContent = "";
					
					//write attributes (i.e. weights)
					 
					for (int k=0; k<g.som.neurons[i][j].getAttributeLength(); k++) {
						
						// NaN weights are written as "x" too, like the -99.0 marker.
						if (g.som.neurons[i][j].getAttribute(k) == -99.0 || 
								Double.isNaN(g.som.neurons[i][j].getAttribute(k))) {
							
							tempFileContent += "x " ;
							
						} else {
							
							tempFileContent += g.som.neurons[i][j].getAttribute(k) + " ";
							
						}
						
					}
					
					tempFileContent += "\n";
					bw.write(tempFileContent);
					bw.flush();
					
					}

			}
			
			bw.close();

		}catch(Exception e) {
			e.printStackTrace();
			g.status = e.getMessage();
		}
		
	}
	
	/**
	 * Returns true once any neuron in the first column has a weight other than -99.0; a missing
	 * SOM throws and returns false.
	 */
	public boolean somIsReadyToBeStored() {
		
		// check if the SOM has been created (i.e. if it is ready to be stored)
		boolean ready = false;
		
		try {
			
			for (int i=0; i<g.som.neurons.length; i++) {
				// Only column 0 of each row is checked.
				for (int j=0; j<g.som.neurons[i][0].getAttributeLength(); j++) {
					if (g.som.neurons[i][0].getAttribute(j) != -99.0) {
						ready = true;
						break;
					}
				}
			}
			
			if (ready == false) {
				g.status = "SOM has not yet been created yet. Cannot store it.";
				System.out.println("SOM is not initialized yet, not ready for storing SOM.");
				return false;
			}
		
		} catch(Exception e) {
			System.out.println("Exception: not ready for storing SOM. " + e.getMessage());
			g.status = "No SOM has been created yet, cannot store it. " + e.getMessage();
			return false;
		}
		
		return ready;
		
	}

	public File prepareFile(String filePath, String fileName, String dataType, boolean somNeeded) {
		
		// The path is joined with the platform's separator, so filePath must be a directory and the
		// result is directory/fileName.dataType.
		filePath = filePath + File.separator + fileName + "." + dataType;
		
		// check if som is ready to be stored (only in case that it the som used instead of tvs)
		
		if (somNeeded) {
			// Returns null when a SOM is required but not ready, before any file is created.
			if (!somIsReadyToBeStored()) {
				return null;
			}
		}
		
		// open file
		
		File file = new File(filePath);
		
		// if file does not exists create it

		if (!file.exists()) {
			try {
				// createNewFile only makes an empty file; a failure is printed and the File is
				// still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	/**
	 * Writes the trained SOM into a file.
	 * 
	 * File format: GeoJSON
	 */
	@SuppressWarnings("unchecked")
	public void writeSomToGeoJson(String filePath) {
		
		// create new instance of SOMatic to access the modifyGeometry() methode
		
		s = new SOMatic();
		
		File file = prepareFile(filePath, "trainedSom", "geojson", true);
		if (file == null) return;
		
		JSONObject featureColl = new JSONObject();
		JSONArray features = new JSONArray();
		
		featureColl.put("type", "FeatureCollection");
		featureColl.put("features", features);
		
		// The geometry has to be modified before createHexaPolygon builds the neuron outlines
		// below.
		s.modifyGeometry();
		
		// loop over all neurons 

		for (int i=0; i<g.som.neurons.length; i++) {
			for (int j=0; j<g.som.neurons[i].length; j++) {
				
				JSONObject neuron = new JSONObject();
				JSONObject geometry = new JSONObject();
				JSONArray outerCoords = new JSONArray();
				JSONArray innerCoords = new JSONArray();
				JSONObject properties = new JSONObject();
				
				// The polygon, the ID and the attributes below all come from neurons[i][j].
				Neuron currNeuron = g.som.neurons[i][j];
				double[] coords = s.createHexaPolygon(currNeuron);

				//loop through coordinate pairs

				for (int u=0; u<coords.length; u+=2) {

					JSONArray pointCoords = new JSONArray();
					pointCoords.add(coords[u]);
					pointCoords.add(coords[u+1]);
					innerCoords.add(pointCoords);

				}

				outerCoords.add(innerCoords);

				neuron.put("type", "Feature");
				neuron.put("geometry", geometry);
				neuron.put("properties", properties);

				properties.put("id", currNeuron.ID);

				geometry.put("type", "Polygon");
				geometry.put("coordinates", outerCoords);

				// loop through attributes

				for (int k=0; k<g.som.neurons[i][j].getAttributeLength(); k++) {

					double value = g.som.neurons[i][j].getAttribute(k);
					// Rounds to five decimals, so 0.1234567 becomes 0.12346.
					if (g.rounding) value = (double) Math.round(value * 100000) / 100000;

					// Attributes with an empty name get no property, so the index k still lines up
					// with g.Attributes.
					if (!"".equals(g.Attributes[k].name)) {
						properties.put(g.Attributes[k].name, value);
					}

				}

				features.add(neuron);					

			} // end of loop over single neuron

		} // end of loop over all neurons 

		String json = featureColl.toJSONString();

		// write to disk

		try (
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
		) {

			bw.write(json);
			bw.flush();
			bw.close();

		}catch(Exception e) {
			e.printStackTrace();
			g.status = e.getMessage();
		}

	}
	
	@SuppressWarnings("unchecked")
	public void writeBmusToGeoJson(String filePath) {
		
		// create new instance of SOMatic to access the modifyGeometry() methode
		
		s = new SOMatic();
		
		File file = prepareFile(filePath, "bmus", "geojson", true);
		if (file == null) return;
		
		// init geojson objects
		
		JSONObject featureColl = new JSONObject();
		JSONArray features = new JSONArray();
		
		TrainingVector[] tVs = g.TrainingVectors;
		
		s.modifyGeometry();
		
		// Holds the number of vectors per neuron, indexed by neuron ID minus one.
		ArrayList<Integer> vectorCounts = s.countBmuPerNeuron();

		// loop over all neurons 

		for (int i=0; i<g.som.neurons.length; i++) {
			for (int j=0; j<g.som.neurons[i].length; j++) {
				
				JSONObject neuron = new JSONObject();
				JSONObject geometry = new JSONObject();
				JSONArray outerCoords = new JSONArray();
				JSONArray innerCoords = new JSONArray();
				JSONObject properties = new JSONObject();
				
				// create neurons
				
				Neuron currNeuron = g.som.neurons[i][j];
				double[] coords = s.createHexaPolygon(currNeuron);

				//loop through coordinates

				for (int u=0; u<coords.length; u+=2) {

					JSONArray pointCoords = new JSONArray();
					pointCoords.add(coords[u]);
					pointCoords.add(coords[u+1]);
					innerCoords.add(pointCoords);

				}

				outerCoords.add(innerCoords);

				neuron.put("type", "Feature");
				neuron.put("geometry", geometry);
				neuron.put("properties", properties);

				properties.put("neuronID", currNeuron.ID);
				// Neuron IDs start at 1 while the count list starts at 0, so the neuron with ID 1
				// reads index 0.
				properties.put("vectorCount", vectorCounts.get(currNeuron.ID - 1));

				geometry.put("type", "Polygon");
				geometry.put("coordinates", outerCoords);

				features.add(neuron);					

			} // end of loop over single neuron

		} // end of loop over all neurons 
		
		// loop over bmus

		for (int i=0; i<tVs.length; i++) {
			
			ArrayList<Neuron> bmus = tVs[i].BMUs;
			
			
			// Only the last BMU in the vector's list is written, so that list must not be empty.
			Neuron currBmu = bmus.get(bmus.size()-1);
			
			String tVName = tVs[i].name; 
			
			JSONObject neuron = new JSONObject();
			JSONObject geometry = new JSONObject();
			JSONArray coords = new JSONArray();
			
			JSONObject properties = new JSONObject();
			
			// A random offset of up to 0.2 in each direction keeps vectors with the same BMU from
			// being drawn on one spot; a BMU at x 3.0 gives an x between 2.8 and 3.2.
			float xCoor = (float) (currBmu.getxCoor() - 0.2 + Math.random() * (0.4));
			float yCoor = (float) (currBmu.getyCoor() - 0.2 + Math.random() * (0.4));
			
			coords.add(xCoor);
			coords.add(yCoor);

			neuron.put("type", "Feature");
			neuron.put("geometry", geometry);
			neuron.put("properties", properties);

			properties.put("neuronID", currBmu.ID);
			properties.put("tVName", tVName);

			geometry.put("type", "Point");
			geometry.put("coordinates", coords);

			features.add(neuron);

		}
		
		// add type and features
		
		featureColl.put("type", "FeatureCollection");
		featureColl.put("features", features);
		
		// transform to JSON format into String format

		String json = featureColl.toJSONString();

		// write to disk

		try (
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
		) {

			bw.write(json);
			bw.flush();
			bw.close();

		}catch(Exception e) {
			e.printStackTrace();
			g.status = e.getMessage();
		}

	}

	
	
	public void fromCodToGeojson(String inputPath, String outputPath) {
		
		FileReader fr = new FileReader();
		ArrayList<String[]> fileContent = new ArrayList<String[]>();
		
		fileContent = fr.readCodFile(inputPath);
		
		// get som topography from first row
		
		String[] settingLine = fileContent.get(0);
				
		// The first row of a .cod file holds the attribute count at index 0, then the two grid
		// sizes at indices 2 and 3.
		int somX = Integer.parseInt(settingLine[2]);
		int somY = Integer.parseInt(settingLine[3]);
		int nrAtts = Integer.parseInt(settingLine[0]);

		// Both header rows are removed, settings first and then column names, so only neuron rows
		// go to the SOM constructor.
		fileContent.remove(0);
		fileContent.remove(0);

		// initialize som with hexagonal topology (4)
		
		g.som = new SOM (somX, somY, nrAtts,  4, fileContent);
		
		// The rebuilt SOM goes into the shared Global state, and writeSomToGeoJson writes
		// trainedSom.geojson under outputPath.
		writeSomToGeoJson(outputPath);
						
	}
	
}
