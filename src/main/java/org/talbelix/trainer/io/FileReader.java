package org.talbelix.trainer.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;

/**
 * this class provides methods for reading data files (CSV, SOMpak .dat and .cod)
 * and creating training vectors and attributes from their content
 */
public class FileReader {

	/**
	 * class name for debugging logging
	 */
	private String TAG = "FileReader";

	/**
	 * reader objects which reads the content of files
	 */
	BufferedReader reader;
	
	/**
	 * instance of Global
	 */
	private Global g = Global.getInstance();
	/**
	 * filepath of the currently loaded CSV file
	 */
	public String filepath = "C:\\Users\\exampleuser\\Dropbox\\SOM\\Data\\census_carinthia_2001\\gem_k.csv";

	/**
	 * temporary number of Attributes
	 */
	private int nrOfAttributes;
	/**
	 * reads a .csv, .dat or .cod file from the filesystem
	 * 
	 * @param filepath
	 * @return content of the file, one String array per line
	 * @throws Exception if the file type is not supported
	 */
	public ArrayList<String[]> readFile(String filepath) throws Exception {
		System.out.println(TAG + ".readFile; reading file:" + filepath);
		
		// The extension test is on the raw ending, so "xcsv" also matches and uppercase ".CSV"
		// matches none and throws.
		if (filepath.endsWith("csv")) {
			return readCSVfile(filepath);
		}else if(filepath.endsWith("dat") || filepath.endsWith("cod")){
			return readDatFile(filepath);
		}else{
			throw new Exception("File cannot be read. Somatic only supports .CSV and .DAT files.");
		}
	}
	
	/**
	 * reads a csv file and saves the contens of it in to a arraylist
	 * @param filePath
	 * @return
	 */
	public ArrayList<String[]> readCSVfile(String filePath){ 
		// Overwrites the public filepath field so it names the last CSV read.
		filepath = filePath;
		ArrayList<String[]> filecontent = new ArrayList<>();
		
		try {
			reader = new BufferedReader(new java.io.FileReader(filepath));
		} catch (FileNotFoundException e1) {
			g.status = "";
			System.out.println(TAG +" Filepath could not be found");
			e1.printStackTrace();
			return null;
		}

		String line;
		try {
			// A file that cannot be opened or read, or is empty, returns null, as readDatFile does.
			while ((line = reader.readLine()) != null) {
				// Plain split on commas: quoted fields holding commas split apart, and trailing
				// empty fields are dropped.
				filecontent.add(line.split(","));
			}
			// The header line decides the attribute count used later by createTVs and
			// createAttributes; an empty file throws here.
			nrOfAttributes = filecontent.get(0).length;
			System.out.println("DONE: read csv file; "+filecontent.size()+" lines in arraylist");
			reader.close();
			
		} catch (Exception e) {
			System.out.println(TAG +" File could not be propperly read");
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		System.out.println(TAG + ".readCSVFile; file was read.");
		// Prints every line to the console, which for large files costs as much as the read.
		writeFileContToConsole(filecontent);
		return filecontent;
	}
	
	/**
	 * reads a dat file and saves the contens of it in to a arraylist
	 * @param filepath
	 * @return
	 */
	public ArrayList<String[]> readDatFile(String filepath) {
		ArrayList<String[]> filecontent = new ArrayList<>(); //will return this list which contains the file content as lists of Strings

		try {
			reader = new BufferedReader(new java.io.FileReader(filepath));
		} catch (FileNotFoundException e1) {
			System.out.println(TAG +".readDatFile; File could not be read. " + e1.getMessage());
			e1.printStackTrace();
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		try {
			String line="";
			while ((line = reader.readLine()) != null) {
				// Collapses runs of spaces to one so split(" ") yields no empty columns; e.g. "1
				// 2" becomes "1 2".
				while(line.contains("  ")){
					line = line.replace("  ", " ");
				}
				// Lines starting with "# " are comments; "#att" has no space after the hash and is
				// kept.
				if(!line.startsWith("# ")){
					filecontent.add(line.split(" ")); //each element represents one row, and every single column is an entry in the arraylist
				}
				
			}
			
			// The first kept line of a SOMpak .dat starts with the dimension, e.g. "3" gives 3
			// attributes; a non-number lands in the catch and null is returned.
			nrOfAttributes =  Integer.parseInt(filecontent.get(0)[0]);
			filecontent.remove(0);
					
			// After the dimension line is removed, index 0 is the first data or "#att" line; a
			// file with only the dimension line throws here.
			if(filecontent.get(0)[0].toLowerCase().startsWith("#att")){ //if there is a #attributes line at 1
				System.out.println(TAG + "readDatFile; line0 starts with" + filecontent.get(0)[0]);
				// Drops the "#att" token, so "#att a b c" gives names a, b, c.
				String[] attributeNames = new String[(filecontent.get(0).length)-1];
				for (int i = 0; i < (filecontent.get(0).length)-1; i++) {
					attributeNames[i] = filecontent.get(0)[i+1];
				}
				filecontent.remove(0);
				filecontent.add(0, attributeNames);
							
			}else{ //generate names for all attributes
				String[] attributeNames = new String[nrOfAttributes];
				for (int i = 0; i < nrOfAttributes; i++) {
					attributeNames[i] = "Att." + (i+1);
				}
				// Line 0 always ends up holding attribute names, which createTVs and
				// createAttributes rely on.
				filecontent.add(0, attributeNames);
			}
			System.out.println(TAG + "; DONE: read dat file; "+filecontent.size()+" lines in arraylist");
			
			reader.close();
			return filecontent;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * creates training vectors from the file content; the first line holds the attribute names
	 * @param data
	 * @return
	 */
	public TrainingVector[] createTVs(ArrayList<String[]> data) {
		// Line 0 holds names, so 5 lines give 4 vectors; an empty list gives size -1 and throws.
		TrainingVector[] TVs = new TrainingVector[data.size()-1]; /* one has to be subtracted, because the first list is the list of attributes */
		
		System.out.println(TAG + ".createTVs; number of Attributes = " + nrOfAttributes);
		for (int i = 0; i < TVs.length; i++) {
			// Every row must have at least nrOfAttributes columns, else an index exception is
			// thrown.
			TVs[i] = new TrainingVector(nrOfAttributes, false);
			
			for (int j = 0; j < nrOfAttributes; j++) {
				//only fill values, and skip the first line, where the attributes names are saved
				TVs[i].origValue[j] =  data.get(i+1)[j];
			}
			// Columns past the values are optional: first the name, then the geo id.
			if(data.get(i+1).length > nrOfAttributes){
				TVs[i].name = data.get(i+1)[nrOfAttributes]; /* the name follows the attribute values */
			}
			if(data.get(i+1).length > nrOfAttributes+1){
				TVs[i].geoID = data.get(i+1)[nrOfAttributes+1];
			}
		}
		System.out.println(TAG + ".createTVs; Created " + TVs.length +" TVs");
		return TVs;
	}
	
	/**
	 * creates attributes named after the first line of the file content
	 * @param data
	 * @return
	 */
	public Attribute[] createAttributes(ArrayList<String[]> data) {
		String[] attributeNames = data.get(0);
		
		Attribute[] atts = new Attribute[nrOfAttributes];
		
		for (int i = 0; i < atts.length; i++) {
			atts[i] = new Attribute(i);
			String attName = "unnamed";
			
			// Fewer names than attributes leaves the remaining ones as "unnamed".
			try {
				attName = attributeNames[i];
			} catch (Exception e) {
			}
			
			atts[i].name = attName;
			atts[i].caption = attName; // existing id can be used as caption (short version of name, as well as in SOMpak)
		}
		System.out.println(TAG + "createAttributes; " + atts.length	+ " Attributes have been created");
		return atts;
	}
	
	/**
	 * writes the content of a file to the console
	 * 
	 * @param fileContent
	 */
	private void writeFileContToConsole(ArrayList<String[]> fileContent) {
		for (int i = 0; i < fileContent.size(); i++) {
			String line = i + ": ";
			for (int j = 0; j < fileContent.get(i).length; j++) {
				line = line + fileContent.get(i)[j] + " ";
			}
			System.out.println(line);
		}
	}
	
	
	/**
	 * read and parses the content of .cod files (SOMpak format)
	 * @param filePath
	 * @return
	 */
	public ArrayList<String[]> readCodFile(String filePath) {
		ArrayList<String[]> fileContent = new ArrayList<>(); /* saves file-content */
		String[] attributeLine = null;
		try {
			reader = new BufferedReader(new java.io.FileReader(filePath));
		} catch (FileNotFoundException e1) {
			g.status = "";
			System.out.println(TAG +" Filepath could not be found");
			e1.printStackTrace();
			return null;
		}
		try {
			String line ="";
			// The first line holds the settings, starting with the dimension; the second holds the
			// attribute names.
			line = reader.readLine();
			String[] settingLine = line.split(" ");
			fileContent.add(settingLine);
			line= reader.readLine();
			attributeLine = line.split(" ");
			fileContent.add(attributeLine);

			Attribute[] atts = new Attribute[Integer.parseInt(settingLine[0])];
			for (int i = 1; i <= atts.length; i++) {
				atts[i-1] = new Attribute(i-1);
				String attName = "unnamed";

				// Names start at index 1, so the names line needs a leading token; a short line
				// throws and the read returns null.
				attName = attributeLine[i];
				atts[i-1].name = attName;
				atts[i-1].caption = attName; // att-id; short version of name, as well as in SOMpak
			}
			// Replaces the global attributes before the neuron lines are read, even if reading
			// them then fails.
			g.Attributes = atts;
			while ((line = reader.readLine()) != null) {
				String[] neuronLine = line.split(" ");
				fileContent.add(neuronLine);
			}
			reader.close();
			return fileContent;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// A missing or malformed file returns null, as readDatFile does.
		return null;
	}
	
}
