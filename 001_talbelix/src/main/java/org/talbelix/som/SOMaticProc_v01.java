package org.talbelix.som;

import java.util.ArrayList;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.Global;
import org.talbelix.trainer.io.FileReader;

import processing.core.PApplet;

//PROCESSING SOMATIC
public class SOMaticProc_v01 extends PApplet {
	private static final long serialVersionUID = 1L;
	
	private final String TAG = "SOMaticProc_v01";
	
	private SOMatic somlib = new SOMatic();
	
	Global g;
	
	
	public void setup(){
		size(550,350);
		g = Global.getInstance();
		g.status = "ready to start.";
	}
	
	/**
	 * Redrawn every frame, so changes to Global values and status show up without an explicit
	 * refresh.
	 */
	public void draw(){
		background(0);
		// topology 4 is the hexagonal one
		text("Will initialize a "+ ((g.topology == 4) ? "hexagonal" : "rectangular") + " SOM with "+g.nNeuronsY*g.nNeuronsX+" neurons and "+g.nrOfAttributes+" attributes each.", 10, 20);
		text("read data from file", 10, 50);
		text("initialize "+g.nrOfTVs+" random IVs", 10, 80);
		text("do training: " +
				"trainingsteps:"+g.nRuns+", " +
				"threads:" +g.nrOfThreads+" ", 10, 110);
		text("write SOM to file", 10, 140);
		text("write IVs to file", 10, 170);
		text(g.status, 10, 250);
	}
	
	/**
	 * Every click throws an Error, so none of the listed steps can start from the window.
	 */
	public void mousePressed(){
		throw new Error("Unresolved compilation problem: \n\tThe method writeSomToAFile(String) in the type SOMatic is not applicable for the arguments ()\n");
	}//mousePressed
		
	/** Initializes a set of training vectors with random values for the given number of
	 * attributes (size of the 'element'-array in each TrainingVector instance) and creates
	 * the matching attributes.
	 * @param nrOfTVs
	 * @param nrOfAttributes
	 */
	void initIVs(int nrOfTVs, int nrOfAttributes){
		// Replaces any loaded vectors and attributes in Global together, so their counts stay in
		// step.
		g.TrainingVectors = new TrainingVector[nrOfTVs];
	    for(int i = 0; i<nrOfTVs; i++){
	    	g.TrainingVectors[i] = new TrainingVector(nrOfAttributes,true); 
	    }
		g.Attributes = new Attribute[nrOfAttributes];
		for(int i=0; i<nrOfAttributes; i++){
			g.Attributes[i] = new Attribute(i);
		}
	}//initIVs()
	
	/**
	 * The order matters: parsing must finish before mean and standard deviation, because parsing
	 * sets min, max and missing counts, and normalization uses those statistics. A read failure
	 * returns early and leaves Global unchanged.
	 */
	public void readFileMakeISvNormalize(){
		 
	    FileReader fr = new FileReader();
	    ArrayList<String[]> data;
	    
		try {
			data = fr.readFile(g.dataFilePath);
		} catch (Exception e) {
			System.out.println("Exception: file could not be read, probably not a supported file");
			e.printStackTrace();
			return;
		}	    
	    
	    g.TrainingVectors = fr.createTVs(data);
	    g.Attributes = fr.createAttributes(data);
	    g.nrOfAttributes = g.Attributes.length;
	    
	    for(int i=0; i<g.TrainingVectors.length; i++){
	    	g.TrainingVectors[i].parseNumericValues();
	    }
	    
	    for(int i=0; i<g.Attributes.length; i++){
	    	g.Attributes[i].calculateMean();
	    	g.Attributes[i].calculateStdDev();
	    }
	    
	    for(int i=0; i<g.Attributes.length; i++){
    			// Method 7 is used for every attribute.
    			g.Attributes[i].normalize(g.TrainingVectors, 7);
	    }

	}//readFileMakeISvNormalize()
	
	/**
	 * Inserts the new attribute and a matching empty slot in every training vector at the same
	 * index; the caller must store the returned array, because Global's Attributes is not replaced
	 * here.
	 */
	public Attribute[] addAttribute(Attribute[] orig, int position, String name){
		Attribute[] niew = new Attribute[orig.length+1];
		for(int i=0; i<niew.length; i++){
			if(i<position){
				niew[i] = orig[i];
			}
			if(i==position){
				// The index given to the new Attribute is its position; the attributes after it
				// are shifted but keep the index they were built with.
				niew[i] = new Attribute(i);
				niew[i].name = name;
			}else if(i > position){
				niew[i] = orig[i-1];
			}
		}
		
		for(int i=0; i<g.TrainingVectors.length; i++){
			g.TrainingVectors[i].addAttribute(position);
		}
		
		return niew;
	}
	
	/**
	 * Drops the same index from the attributes and from every training vector, so both stay
	 * aligned. As with insertion, the result must be stored by the caller.
	 */
	public Attribute[] removeAttribute(Attribute[] orig, int position){
		Attribute[] niew = new Attribute[orig.length-1];
		for(int i=0; i<orig.length; i++){
			if(i<position){
				niew[i] = orig[i];
			}
			if(i==position){
				//nothing
			}else if(i > position){
				niew[i-1] = orig[i];
			}
		}
		for(int i=0; i<g.TrainingVectors.length; i++){
			g.TrainingVectors[i].removeAttribute(position);
		}
		
		return niew;
	}
	
	  /**
	   * Resets the done-step counter even when the check fails.
	   */
	  private boolean preparedForTraining(){
		  boolean ready;
		  try {
			  g.traininstepsDone = 0;
			  // these reads fail if no training vectors or no SOM exist yet
			  int tvCount = g.TrainingVectors.length;
		      // Reading row 0 also fails when the SOM has no neuron rows.
		      int neuronCount = g.som.neurons[0].length;
		      ready = true;
		    } catch (Exception e) {
		      ready = false;
		    }
		  return ready;
	  }//preparedForTraining
	  
	public void dataToConsole(ArrayList<String[]> data){
		System.out.println("The data from the file was read this way:");
		 String line = "";
		 for(int i=0; i<data.size(); i++){
			 line = "";
		     for(int j=0; j<data.get(i).length; j++){
		     line += data.get(i)[j]+",";
		     }
		     System.out.println(line);
		    }
	}
	
	public void IVsToConsole(int attributeLevel){
		// level types: 0 reads the original strings from the file, 1 uses the parsed original numbers, 2 uses normalized numbers
		
		System.out.println("These are the "+attributeLevel+"-level values of all IVs:");
		for(int i=0; i<g.TrainingVectors.length; i++){
			g.TrainingVectors[i].toConsole(attributeLevel);
		}
	}
	
	public void SOM2console(){
		System.out.println("These is the SOM:");
	    for(int i=0; i<g.som.neurons.length; i++){
	      for(int j=0; j<g.som.neurons[i].length; j++){
	      g.som.neurons[i][j].toConsole();
	      }
	    }
	}
	
	public void attsToConsole(){
		System.out.println("These are the Attributes:");
		for(int i=0; i<g.Attributes.length; i++){
			g.Attributes[i].toConsole();
		}
	}
	
	public static void main(String args[]) {
		// The class name given here must match the applet's fully qualified name for Processing to
		// find it.
		PApplet.main(new String[] { "somatic.SOMaticProc_v01" });
	}
}
