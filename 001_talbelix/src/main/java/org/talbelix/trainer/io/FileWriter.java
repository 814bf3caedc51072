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

/*
 * This class provides functionalities for writing.
 * 
 */
public class FileWriter {
	
	Global global = Global.getInstance();
	SOMatic somatic;
	ArrayList<String> fileContent = new ArrayList<String>();
	
	private static final String TAG = "FileWriter";
	
	public FileWriter(){
	
	}

	/**
	 * Writes all training vectors to a file, currently only in the SOMpak format (6). The vectors
	 * count as ready only if the first one has at least one value other than the missing-value
	 * marker -99.0.
	 */
	public void writeTVs2File(String filepath, int fileFormat){
		//datafile does not exist check
		try{
			boolean ready = false;
			for(int i=0; i<global.nrOfAttributes; i++){
				//-99.0 marks a missing value
				if(global.TrainingVectors[0].attribute[i] != -99.0){
					ready = true;
					break;
				}
				System.out.println("FileWriterwriteTVs2File; Att is"+ global.TrainingVectors[0].attribute[i]);
			}
				
			if(!ready){
				global.status = "TV have not yet been normalized. Cannot store them.";
				System.out.println("TVs are not normalized, not ready for storing TVs.");
				return;
			}
		}catch(Exception e){
			System.out.println("Exception: not ready for storing TVs." );
			global.status = "No TVs have been created yet, cannot store them.";
			return;
		}
		
		//SOMpak data format
		if(fileFormat==6){
			//check if file ends with ".dat"
			if(filepath.contains(".")){
				// Keeps only the text before the first dot, e.g. "data.v1.txt" becomes "data.dat",
				// so every later dot and extension is dropped.
				filepath = filepath.split("\\.")[0];
				filepath = filepath+".dat";					
			}else{
				filepath = filepath+".dat";
			}
			
			//of the fileformat in SOMpak
			// build up first row of file
			String nhf = "";
			//bubble neighborhood function
			if(global.neighborhoodFunction == 12){
				nhf = "bubble";
			}
			//linear neighborhood function
			if(global.neighborhoodFunction == 7){
				// The linear neighborhood writes an empty name, leaving the header with a trailing
				// space.
				nhf = "";
			}
			//topology 4 is hexagonal
			fileContent.add(""+global.nrOfAttributes + " "+ (global.topology==4 ? "hexa" : "rect") + " "+ global.nNeuronsY + " "+global.nNeuronsX + " "+ nhf + "\n");
			
			//second row contains the names of the vectors
			String attNames = "#att ";
			for(int i=0; i<global.Attributes.length; i++){
				attNames = attNames + global.Attributes[i].name+" ";
			}
			fileContent.add(attNames+"\n");
			
			//values per Training vector
			String line = "";
			for(int i=0; i<global.TrainingVectors.length; i++){
				line = "";
				line = line+global.TrainingVectors[i].toSomPak()+"\n";
				fileContent.add(line);
				
			}						
		}
		
		//file target 10 is the console
		if(global.fileTarget==10){
			writeFileContToConsole();
		}
		
		// Runs for every format; for a format other than 6, only lines already held in fileContent
		// are written.
		writeFileContent2File(filepath, fileContent);		
	}

	/**
	 * Writes the SOM codebook in the SOMpak format, one line per neuron, with "x" for each missing
	 * value.
	 */
	public void writeSOM2File(String filePath, int fileFormat){			
		if(!somIsReadyToBeStored()){
			global.status = global.status+ " \n SOM is not ready to be stored.";
			return;
		}
		
		// Checked after the readiness test, so a null path still first causes a SOM check and its
		// status message.
		if(filePath == null){
			global.status = "rtlprpft - this is not a valid file name";
			return;
		}
		
		//SOMpak SOM format
		if(fileFormat==6){
			// build up first row of file
			fileContent.add(""+global.nrOfAttributes + " "+ (global.topology==4 ? "hexa" : "rect") + " "+ global.nNeuronsY + " "+global.nNeuronsX + " "+ "bubble" + "\n");

			//values per Neuron
			String line = "";
			for(int i=0; i<global.som.neurons.length; i++){
				for(int j=0; j<global.som.neurons[i].length; j++){
					line = "";
					for(int k=0; k<global.som.neurons[i][j].getAttributeLength(); k++){
						if(global.som.neurons[i][j].getAttribute(k) == -99.0){
							line = line + "x "; //if attribute value is missing
						}else{
							line = line + global.som.neurons[i][j].getAttribute(k)+" "; 
						}			
					}
					line = line + "\n";
					fileContent.add(line);				
				}					
			}				
		}
		
		if(global.fileTarget==10){
			writeFileContToConsole();
		}		
		writeFileContent2File(filePath, fileContent);		
	}
	

	private void writeFileContToConsole() {
		for(int i=0; i<fileContent.size(); i++){
			System.out.println(fileContent.get(i));
		}	
	}

	/**
	 * Creates the file if it is absent, then overwrites it with the given lines in order.
	 */
	public void writeFileContent2File(String fileName, ArrayList<String> fileContent){
		File file = new File(fileName);

		// if file doesn't exists, then create it
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Fully qualified because this class shares the name java.io.FileWriter.
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			for(int i=0; i<fileContent.size(); i++){
				bw.write(fileContent.get(i));
			}
			bw.flush();
			bw.close();
			System.out.println("writing to file is closed.");
			// Clears only the parameter; the caller's list is left as it is.
			fileContent = null;
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}


	/**
	 * Writes the SOM as a .cod file, one neuron per line, flushing after each line so rows already
	 * written stay on disk if a later one fails.
	 */
	public void som2File_LineByLine(String filePath, String name) {
		
		// Passing true makes prepareFile return null when the SOM is not ready, and
		// getAbsoluteFile then throws, which is caught below and reported in the status.
		File file = prepareFile(filePath, name,"cod", true);
		String nhf = "";
		if(global.neighborhoodFunction == 12){
			nhf = "bubble";
		}
		if(global.neighborhoodFunction == 7){
			nhf = "bubble # linear";
		}
				
		// Unlike writeSOM2File, this header also carries the similarity measure after the
		// neighborhood name.
		String tempFileContent = global.nrOfAttributes + " "+ (global.topology==4 ? "hexa" : "rect") + " "+ global.nNeuronsY + " "+global.nNeuronsX + " "+ nhf +" "+ global.similarityMeasure +"\n";
		
			try {
				java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(tempFileContent);
				bw.flush();
				// The second line lists the attribute names, using the caption for an attribute
				// whose name is empty.
				tempFileContent = "# ";
				for(int m=0; m<global.Attributes.length; m++){			
					if(global.Attributes[m].name!="")
						tempFileContent = tempFileContent+global.Attributes[m].name+" ";
					else
						tempFileContent = tempFileContent+global.Attributes[m].caption+" ";					
				}
				bw.write(tempFileContent+"\n");
				bw.flush();
				for(int i=0; i<global.som.neurons.length; i++){
					for(int j=0; j<global.som.neurons[i].length; j++){
						tempFileContent = "";
						for(int k=0; k<global.som.neurons[i][j].getAttributeLength(); k++){
							// NaN is written as missing too, just like -99.0.
							if(global.som.neurons[i][j].getAttribute(k) == -99.0 || Double.isNaN(global.som.neurons[i][j].getAttribute(k))){
								tempFileContent = tempFileContent + "x "; //if attribute value is missing
							}else{
								tempFileContent = tempFileContent + global.som.neurons[i][j].getAttribute(k)+" "; 
							}			
						}
						tempFileContent = tempFileContent + "\n";							
						
						bw.write(tempFileContent);
						bw.flush();
					}					
				}
				
				bw.close();
			}catch (Exception e) {
				e.printStackTrace();
				global.status =  e.getMessage();
			}
		
	}
	
	/**
	 * Is true, when the SOM data is ready to be stored.
	 * @return <code>true</code> if the SOM can be stored.
	 */
	public boolean somIsReadyToBeStored(){
		boolean ready = false;
		try{
			// Only the first neuron of each row is checked; a single value other than -99.0 is
			// enough. A null SOM makes this throw, which counts as not ready.
			for(int i=0; i<global.som.neurons.length; i++){
				for(int j=0; j<global.som.neurons[i][0].getAttributeLength(); j++){
					if(global.som.neurons[i][0].getAttribute(j) != -99.0){
						ready = true;
						break;
					}
				}				
			}
			
			if(!ready){
				global.status = "SOM has not yet been created yet. Cannot store it.";
				System.out.println("SOM is not initialized yet, not ready for storing SOM." );
				return false;
			}
		}catch(Exception e){
			System.out.println("Exception: not ready for storing SOM. " + e.getMessage());
			global.status = "No SOM has been created yet, cannot store it. " + e.getMessage();
			return false;
		}
		return ready;
		
	}
	
	/**
	 * Returns a blank file under <code>filePath</code> that will be filled with data in this class.
	 * @param filePath the file path with no filename.
	 * @param fileName the name of the file, without suffix.
	 * @param dataType the suffix of the file.
	 * @param somNeeded if <code>true</code> the SOM has to be ready to be stored.
	 * @return the file, or <code>null</code> if a SOM is needed but not ready.
	 */
	public File prepareFile(String filePath, String fileName, String dataType, boolean somNeeded) {
		// Joins with a backslash separator, e.g. "out", "bmus", "geojson" gives
		// "out\bmus.geojson".
		filePath = filePath+"\\"+fileName+"."+dataType;
		
		if(somNeeded){
			if(!somIsReadyToBeStored()){
				return null;
			}	
		}
		
		File file = new File(filePath);

		// if file doesn't exists, then create it
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		
		return file;
		
	}
	
	/**
	 * Converts the current SOM to a geojson-file that can be used in a GIS-System as a dataset.
	 * @param filePath target path.
	 */
	@SuppressWarnings("unchecked")
	public void writeSomToGeoJson(String filePath){
		// Each call makes a new SOMatic, which supplies the hexagon geometry for the neurons.
		somatic = new SOMatic();
				
		File file = prepareFile(filePath, "trainedSom", "geojson",true);
		
		JSONObject featureColl = new JSONObject();
		JSONArray features = new JSONArray();
		featureColl.put("type", "FeatureCollection");
		featureColl.put("features", features);
		
		//modifies the shape of the neuron geometries so hex geometries can be created
		somatic.modifyGeometry();
		
		for(int i=0; i<global.som.neurons.length; i++){
			for(int j=0; j<global.som.neurons[i].length; j++){
				JSONObject neuron = new JSONObject();
				JSONObject geometry = new JSONObject();
				JSONArray outerCoords = new JSONArray();
				JSONArray innerCoords = new JSONArray(); 
				JSONObject properties = new JSONObject();
				
				Neuron currNeuron = global.som.neurons[j][i];
				
				// hexagon corner coordinates of the current neuron
				double[] coords = somatic.createHexaPolygon(currNeuron);
				
				// coords holds x,y pairs in turn; each pair becomes one polygon vertex.
				for (int u = 0; u < coords.length; u = u + 2) {
					JSONArray pointCoords = new JSONArray();
					pointCoords.add(coords[u]);
					pointCoords.add(coords[u + 1]);
					innerCoords.add(pointCoords);
				}

				// A GeoJSON polygon is a list of rings, so the single ring is wrapped once more.
				outerCoords.add(innerCoords);

				// some neuron specifics to json properties
				neuron.put("type", "Feature");
				neuron.put("geometry", geometry);
				neuron.put("properties", properties);				
				properties.put("id", currNeuron.ID);				
				geometry.put("type", "Polygon");
				geometry.put("coordinates", outerCoords);

				for(int k=0; k<global.som.neurons[i][j].getAttributeLength(); k++){	

					double value = global.som.neurons[i][j].getAttribute(k);
					if(global.rounding){
						// Rounds to five decimals, e.g. 0.1234567 becomes 12345.67, which rounds
						// to 12346 and is then 0.12346.
						value = Math.round(value*100000);
						value = (double)value/100000;
					}
					
					//checks if attribute names are set
					if(global.Attributes[k].name!="")
						properties.put(global.Attributes[k].name, value);						
				}				

				features.add(neuron);
			}			
		}
		
		String json = featureColl.toJSONString();
		
		try {
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
 			bw.write(json);								
			bw.flush();
			bw.close();								
		}catch(Exception e){
			e.printStackTrace();
			global.status = e.getMessage();
		}		
		
	}
	
	/**
	 * Takes the previously trained SOM and adds the TrainingVectors that can be associated with a Neuron by corresponding to the Neurons location (BMU).
	 * different SOM neurons can be associated to multiple TrainingVectors and vice versa.<br>
	 * The resulting file is a geojson file containing Point geometry.<br>
	 * @param filePath taregt path of the output file
	 */
	@SuppressWarnings("unchecked")
	public void writeBmusToGeoJson(String filePath){
		somatic = new SOMatic();
		File file = prepareFile(filePath, "bmus", "geojson", true);
		
		JSONObject featureColl = new JSONObject();
		JSONArray features = new JSONArray();
		
		TrainingVector[] tVs = global.TrainingVectors;
		
		//modifies the shape of the neuron geometries so hex geometries can be created
		somatic.modifyGeometry();
				
		// first off all add all SOM neurons to obtain a background
		
		//counts the bmus for every neuron
		ArrayList<Integer> neurons = somatic.countBmuPerNeuron();
		
		for(int i=0; i<global.som.neurons.length; i++){
			for(int j=0; j<global.som.neurons[i].length; j++){
				JSONObject neuron = new JSONObject();
				JSONObject geometry = new JSONObject();
				JSONArray outerCoords = new JSONArray();
				JSONArray innerCoords = new JSONArray(); 
				JSONObject properties = new JSONObject();
				
				Neuron currNeuron = global.som.neurons[j][i];
				
				// hexagon corner coordinates of the current neuron
				double[] coords = somatic.createHexaPolygon(currNeuron);
				
				for (int u = 0; u < coords.length; u = u + 2) {
					JSONArray pointCoords = new JSONArray();
					pointCoords.add(coords[u]);
					pointCoords.add(coords[u + 1]);
					innerCoords.add(pointCoords);
					
				}

				outerCoords.add(innerCoords);

				// some neuron specifics to json properties
				neuron.put("type", "Feature");
				neuron.put("geometry", geometry);
				neuron.put("properties", properties);				
				properties.put("neuronID", currNeuron.ID);
				// The count list is zero-based while the neuron IDs start at 1.
				properties.put("vectorCount", neurons.get(currNeuron.ID-1));
				geometry.put("type", "Polygon");
				geometry.put("coordinates", outerCoords);
				
				features.add(neuron);
			}			
		}
		
		for(int i=0; i<tVs.length; i++){
			
			//currBmu is the last added BMU in the TrainingVector's BMUs-list
			ArrayList<Neuron> bmus = tVs[i].BMUs;
			// Uses the most recent BMU; a vector with an empty BMU list throws here.
			Neuron currBmu = bmus.get(bmus.size()-1);
			
			String tVName = tVs[i].name;
			
			// create Geojson with Point geometry for each TrainingVector
			JSONObject neuron = new JSONObject();
			JSONObject geometry = new JSONObject();
			JSONArray coords = new JSONArray();
			JSONObject properties = new JSONObject();
			
			//make the vectors distributed around the BMUs center and not exactly on it
			float xCoor = (float) (currBmu.getxCoor()-0.2+0.4*Math.random());
			float yCoor = (float) (currBmu.getyCoor()-0.2+0.4*Math.random());
			
			//only two dimensions (x and y)
			coords.add(xCoor);
			coords.add(yCoor);

			// some neuron specifics to json properties
			neuron.put("type", "Feature");
			neuron.put("geometry", geometry);
			neuron.put("properties", properties);				
			properties.put("neuronID", currBmu.ID);
			properties.put("tVName", tVName);
			geometry.put("type", "Point");
			geometry.put("coordinates", coords);
			
			features.add(neuron);
		}
		
				
		// Set after the features are filled; the JSON text is only built once all of them are in
		// place.
		featureColl.put("type", "FeatureCollection");
		featureColl.put("features", features);
			
		String json = featureColl.toJSONString();
		
		try {
			java.io.FileWriter fw = new java.io.FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
 			bw.write(json);								
			bw.flush();
			bw.close();								
		}catch(Exception e){
			e.printStackTrace();
			global.status = e.getMessage();
		}
	}
	
	/**
	 * Converts a .cod file to a GeoJSON-file.
	 * @param inputPath the file that should be converted (source file).
	 * @param outputPath path where the converted file should be stored.
	 */
	public void fromCodToGeojson(String inputPath, String outputPath){
		FileReader fr = new FileReader();
		ArrayList<String[]> fileContent = new ArrayList<String[]>();
		Global global = Global.getInstance();
		
		fileContent = fr.readCodFile(inputPath);
		String[] settingLine = fileContent.get(0);		
		// The header fields are read by position: index 2 as X, 3 as Y, 0 as the attribute count.
		int somX = Integer.parseInt(settingLine[2]);
		int somY = Integer.parseInt(settingLine[3]);
		int nrAtts = Integer.parseInt(settingLine[0]);
				
		// The header line and the names line are both dropped, so SOM receives only neuron rows.
		fileContent.remove(0);
		//names of the attributes are now omitted (caption)
		fileContent.remove(0);		
		
		//topology 4 is hexagonal
		global.som = new SOM(somX, somY, nrAtts, 4, fileContent);
		writeSomToGeoJson(outputPath);
	}

}
