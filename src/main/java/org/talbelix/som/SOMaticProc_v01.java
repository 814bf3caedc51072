/*
 * A Processing sketch that drives a self-organizing-map trainer through a six-row text menu. The
 * draw loop repaints the menu and a status line every frame. mousePressed maps a click in the left
 * column to one step, by the 30-pixel row it falls in, and runs that step through a SOMatic
 * instance. All data lives in the shared Global singleton: the SOM, the input vectors (IVs), the
 * attributes, the settings and the status text. Training is only started once both the SOM and the
 * IVs exist, so the init and read/create rows must be clicked first.
 */
package org.talbelix.som;

import java.util.ArrayList;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;
import org.talbelix.trainer.io.FileReader;

import processing.core.PApplet;

/**
 * A PROCESSING version of a 'SOMatic trainer'.
 */
public class SOMaticProc_v01 extends PApplet{

	private static final long serialVersionUID = 1L;
	private final String TAG = "SOMaticProc_v01";
	/**
	 * Runs every menu step; the results are left in Global rather than returned.
	 */
	private SOMatic somlib = new SOMatic();
	/**
	 * Assigned in setup, so draw and mousePressed may rely on it being non-null.
	 */
	Global g;
	
	public void setup(){
		size(550, 350);
		// Every operation below reads and writes this same instance, so settings changed elsewhere
		// show up in the next frame.
		g = Global.getInstance();
		g.status = "ready to start.";
		
	}//setup()
	
	public void draw(){
		background(0);
		// topology 4 is the hexagonal layout
		text("Will initialize a " + ((g.topology == g.HEXA) ? "hexagonal" : "rectangular") + " SOM with "+(g.nNeuronsY*g.nNeuronsX)+" neurons and "+g.nrOfAttributes+" attributes each.", 10, 20);
		text("read data from file", 10, 50);
		text("initialize "+g.nrOfTVs+" random IVs", 10, 80);
		text("do training: trainingsteps:"+g.nRuns+", threads:"+g.nrOfThreads+" ", 10, 110);
		text("write SOM to file", 10, 140);
		text("write IVs to file", 10, 170);
		text(g.status, 10, 250);
	}//draw();
	
	
	public void mousePressed(){
		// The bounds are strict, so a click exactly on x 5 or 100 or on a band edge such as y 30
		// or 60 triggers nothing.
		if(mouseX > 5 && mouseX < 100){
			if(mouseY > 0 && mouseY < 30){
				//init
				g.status = "Initializing SOM ...";
				int startMilis = millis();
				try{
					// OutOfMemoryError is an Error, not an Exception, so it needs its own inner
					// catch; the outer catch would not see it.
					try{
						somlib.initializeSOM();
					} catch (OutOfMemoryError e){
						int endMilis = millis();
						g.status = "Out of memory. The SOM is to big and does not fit to available memory. \n"
								+"Try to allow the JVM to use more memory. It took "+(endMilis - startMilis)+"ms to do so";
						e.printStackTrace();
						return;
					}
					// Runs only after initialization succeeded; any failure in either call leaves
					// the generic error status.
					g.som.calculateNeighbors();
				}catch(Exception e){
					g.status = " an error occured during som creation";
					return;
				}
				int endMilis = millis();
				g.status = (g.nNeuronsY*g.nNeuronsX) + " neurons have been initialized. It took "+(endMilis-startMilis)+"ms to do so";
			}
			if(mouseY > 30 && mouseY < 60){
				//read file
				g.status = "Reading data from a file and creating IVs from it.";
				int startMilis = millis();
				try{
					somlib.readFile();
					somlib.normalizeTrainingVectors();
				} catch (Exception e){
					e.printStackTrace();
					g.status = "Data could not be read from '"+g.dataFilePath+"' or could not be normalized.";
					return;
				}
				int endMilis = millis();
				g.status = "Data was read from file, IVs are complete, normalized and ready for training. It took "+(endMilis - startMilis)+"ms to do so";
			}
			if(mouseY > 60 && mouseY < 90){
				//init TVs
				g.status = "Will initialize "+g.nrOfTVs+" IVs with "+g.nrOfAttributes+" attributes each.";
				int startMilis = millis();
				// Replaces any IVs and attributes already read from a file.
				initIVs(g.nrOfTVs, g.nrOfAttributes);
				int endMilis = millis();
				g.status = g.nrOfTVs + " InputVectors with "+g.nrOfAttributes+" attributes have been initialized. I took "+(endMilis-startMilis)+"ms to do so";
			}
			if(mouseY > 90 && mouseY < 120){
				//train
				if(preparedForTraining()){
					g.status = "Busy with training the SOM...";
					int startMilis = millis();
					somlib.doTraining();
					int endMilis = millis();
					g.status = g.trainingStepsDone + " training steps done. It took "+(endMilis-startMilis)+"ms. ";
					g.status += "The BMU of IV[0] is Neuron["+g.TrainingVectors[0].BMUR+"]["+g.TrainingVectors[0].BMUC+"]. ";
				} else {
					g.status = "not ready for training";
				}	
			}
			if(mouseY > 120 && mouseY < 150){
				//write som to file
				int startMilis = millis();
				String summary = g.status;
				g.status = "";
				somlib.writeSomToAFile();
				int endMilis = millis();
				// Saving appends to the status so the training summary stays visible. A writer that
				// stores nothing puts its reason into the emptied status, which is appended instead.
				g.status = summary + ("".equals(g.status) ? "\n The SOM was stored at '"+g.somFilePath+"'. It took "+(endMilis-startMilis)+"ms. " : "\n "+g.status);
			}
			if(mouseY > 150 && mouseY < 180){
				//writeIVs to a file
				int startMilis = millis();
				String summary = g.status;
				g.status = "";
				somlib.storeTrainingVectorsToFile();
				int endMilis = millis();
				g.status = summary + ("".equals(g.status) ? "\n The IVs were stored at '"+g.IVfilePath+"'. It took "+(endMilis-startMilis)+"ms. " : "\n "+g.status);
			}
		}
	}//mousePressed();
	
	void initIVs(int nrOfTVs, int nrOfAttributes) {
		// Builds a fresh array of nrOfTVs vectors, each sized nrOfAttributes, plus one Attribute
		// per column whose index equals its position.
		g.TrainingVectors = new TrainingVector[nrOfTVs];
		for (int i = 0; i < nrOfTVs; i++) {
			g.TrainingVectors[i] = new TrainingVector(nrOfAttributes, true);
		}
		g.Attributes = new Attribute[nrOfAttributes];
		for (int i = 0; i < nrOfAttributes; i++) {
			g.Attributes[i] = new Attribute(i);
		}
	}
	
	public void readFileMakeIVsNormalize(){
		FileReader fr = new FileReader();
		ArrayList<String[]> data;
		try{
			data = fr.readFile(g.dataFilePath); 
		} catch (Exception e){
			System.out.println("Exception: file could not be read, probably not a supported file");
			e.printStackTrace();
			return;
		}
		g.TrainingVectors = fr.createTVs(data);
		g.Attributes = fr.createAttributes(data);
		// Takes the attribute count from the file, so later SOM initialization and the menu text
		// use it.
		g.nrOfAttributes = g.Attributes.length;
		// Numeric values must be parsed before any attribute statistics are computed, and every
		// attribute needs its mean and standard deviation before normalization begins.
		for (int i = 0; i < g.TrainingVectors.length; i++) {
			g.TrainingVectors[i].parseNumericValues();
		}
		for (int i = 0; i < g.Attributes.length; i++) {
			g.Attributes[i].calculateMean();
			g.Attributes[i].calculateStdDev();
		}
		for (int i = 0; i < g.Attributes.length; i++) {
			// 7 selects the normalization method
			g.Attributes[i].normalize(g.TrainingVectors, g.LINEAR);
		}
	}//readFileMakeIVsNormalize();
	
	
	/**
	 * Inserts a named attribute at position and shifts the later ones up by one. For example, with
	 * length 3 and position 1 the result is orig[0], new, orig[1], orig[2]. Every IV gets a slot
	 * at the same position so that vectors and attributes stay aligned.
	 */
	public Attribute[] addAttribute(Attribute[] orig, int position, String name){
		Attribute[] niew = new Attribute[orig.length+1];
		for(int i = 0; i < niew.length; i++){
			if(i<position) niew[i] = orig[i];
			if(i==position) {
				niew[i] = new Attribute(i);
				niew[i].name = name;
			}else if(i>position){
				niew[i] = orig[i-1];
			}
		}
		for(int i = 0; i < g.TrainingVectors.length; i++){
			g.TrainingVectors[i].addAttribute(position);
		}
		return niew;
	}//addAttribute();
	
	/**
	 * Drops the attribute at position, which must lie within orig, and closes the gap. For
	 * example, with length 3 and position 1 the result is orig[0], orig[2]. Each IV loses the same
	 * slot.
	 */
	public Attribute[] removeAttribute(Attribute[] orig, int position){
		Attribute[] niew = new Attribute[orig.length-1];
		for(int i = 0; i < orig.length; i++){
			if(i<position) niew[i] = orig[i];
			if(i>position){
				niew[i-1] = orig[i];
			}
		}
		for(int i = 0; i < g.TrainingVectors.length; i++){
			g.TrainingVectors[i].removeAttribute(position);
		}
		return niew;
	}//removeAttribute();

	
	private boolean preparedForTraining() {
		try{
			g.trainingStepsDone = 0;
			// these accesses fail if the IVs or the SOM are not initialized yet
			int d1 = g.TrainingVectors.length;
			int d2 = g.som.neurons[0].length;
		} catch (Exception e){
			return false;
		}
		return true;
	}//preparedForTraining();

	
	//HELPERS TO CONSOLE
	
	public void dataToConsole(ArrayList<String[]> data){
		System.out.println("The data from the file was read this way:");
		for(int i = 0; i < data.size(); i++){
			String line = "";
			for(int j = 0; j < data.get(i).length; j++){
				line = line +data.get(i)[j]+",";
			}
			System.out.println(line);
		}
	}//dataToConsole()
	
	/**
	 * Hands attributeLevel to each IV's own console output.
	 */
	public void IVsToConsole(int attributeLevel){
		System.out.println("These are the "+attributeLevel+"-level values of all IVs:");
		for(int i = 0; i < g.TrainingVectors.length; i++){
			g.TrainingVectors[i].toConsole(attributeLevel);
		}
	}
	
	/**
	 * Walks the neuron grid row by row.
	 */
	public void SOM2console(){
		System.out.println("These is the SOM:");
		for(int i = 0; i< g.som.neurons.length; i++){
			for(int j = 0; j < g.som.neurons[i].length; j++){
				g.som.neurons[i][j].toConsole();
			}
		}
	}
	
	public void attsToConsole(){
		System.out.println("These are the Attributes:");
		for(int i = 0; i < g.Attributes.length; i++){
			g.Attributes[i].toConsole();
		}
	}
	
	
	public static void main(String args[]) {
	    // PApplet.main looks the sketch up by its fully qualified name, so this string must follow
	    // any rename or package move.
	    PApplet.main(new String[] { "org.talbelix.som.SOMaticProc_v01" });
	  }
	
}
