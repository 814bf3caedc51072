package org.talbelix.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.talbelix.trainer.Global;

/**
 * Holds one data row in three stages (raw strings, parsed numbers, normalized values); the three
 * arrays must keep the same length and attribute order as Global's Attributes.
 */
public class TrainingVector {
	private String TAG = "InputVector";
	
	public int BMUR;
	public int BMUC;
	
	/** This array stores values which are processed by SOMatic. */
	public double[] attribute;
	
	/** This array stores the values of the database table. It stores also NaN where
	 * data could not be parsed to numeric and -99 for no data. */
	public double[] origNumbers;
	
	/** This array stores the values exactly how they were read from the file */
	public String[] origValue;
	
	public ArrayList<Neuron> BMUs;
	
	public Global g;
	
	public String name;
	public String geoID;
	
	/**
	 * With random true every attribute gets a value in [0,1); otherwise every attribute starts as
	 * the -99 missing marker. origNumbers stays all zero and origValue all null until filled.
	 */
	public TrainingVector(int nrOfAttributes, boolean random){
		g = Global.getInstance();
		attribute = new double[nrOfAttributes];
		origNumbers = new double[nrOfAttributes];
		origValue = new String[nrOfAttributes];
		BMUs = new ArrayList<Neuron>();
		for(int i=0; i<nrOfAttributes; i++){
			if(random){
				attribute[i] = Math.random();
			}else{
				// -99 marks a missing value
				attribute[i] = -99.0;
			}
    	}	
	}//constructor
	
	/** Parses the string representation of a number into a double value */
	public void parseNumericValues(){
		// Runs over attribute.length but indexes origNumbers, origValue and g.Attributes too, so
		// all must have at least that many entries.
		for(int i=0;i<attribute.length;i++){
			try{
					this.origNumbers[i] = Double.parseDouble(origValue[i]);
					// Widens the attribute's min and max as a side effect, so the ranges cover
					// every vector parsed so far.
					if( origNumbers[i] < g.Attributes[i].minValue){
						g.Attributes[i].minValue = origNumbers[i];
					}
					if( origNumbers[i] > g.Attributes[i].maxValue){
						g.Attributes[i].maxValue = origNumbers[i];
					}
			} catch (NumberFormatException e){
				// One unparsable value, for example "n/a", excludes the whole attribute from
				// training for all vectors, not just this one.
				this.origNumbers[i] = Double.NaN;
				g.Attributes[i].forTraining = false;
				System.out.println(TAG+" parseNumericValue: NAN Exception: "+e.getMessage()+" cannot be parsed to double. Attribute will be excluded from training.");
			}catch (NullPointerException e){
				System.out.println("NULL Exception: "+ e.getMessage()+" has no value.");
				origNumbers[i] = -99.0;
				g.Attributes[i].nrOfMissingValues += 1;
			}
		}//for attributes
	}//parseNumericValues()
	
	/** Prints this input vector to console. There are three possibilities for the print:
	 * 0: uses the originally read strings
	 * 1: uses the parsed numbers, excluding normalization
	 * 2: will use the normalized values 
	 * @param valueStage Must be either 0, 1 or 2. */
	public void toConsole(int valueStage) {
		// Any valueStage other than 0, 1 or 2 prints nothing.
		if(valueStage == 0){
			String values = "";
			for(int i=0; i<origValue.length; i++){
				values += origValue[i]+", ";
			}
			System.out.println(values);
		}
		if(valueStage == 1){
			String values = "";
			for(int i=0; i<origNumbers.length; i++){
				values += origNumbers[i]+", ";
			}
			System.out.println(values);
		}
		if(valueStage == 2){
			String values = "";
			for(int i=0; i<attribute.length; i++){
				values += attribute[i]+", ";
			}
			System.out.println(values);
		}
	}//toConsole
	
	/** 
	 * Prepares this TrainingVector for usage withing SOMPak. Missing values are 
	 * replaced by 'x' and the rest is a line of floats for the attributes values,
	 * followed by the name and the geoID of this vector.
	 * @return the SOM_PAK line of this vector
	 */
	public String toSomPak(){
		String line  = ""; 
		for(int i=0; i<attribute.length; i++){
			// Both the -99 marker and NaN count as missing, so a real value of exactly -99.0 would
			// also be written as x.
			if(attribute[i] == -99.0 || Double.isNaN(attribute[i])){
				line += "x ";
			}else{
				line += attribute[i]+" ";
			}
		}
		// Only the empty string gives "unnamed"; a null name is appended as the text "null".
		if("".equals(this.name)){
			line += "unnamed ";
		}else{
			line += name+" ";
		}
		if(this.geoID == null){
			line += "noID ";
		}else{
			line += geoID+" ";
		}
		return line;
	}
	
	/** In your TV arrays (attributes, odiginalNumbers, orriginalStrings) create a new
	 * empty field at the specified position. 
	 * 
	 * @param position where to enter a new attribute
	 */
	public void addAttribute(int position){
		double[] newAttribute = new double[attribute.length+1];
		double[] newOrigNumbers = new double[origNumbers.length+1];
		String[] newOrigValue = new String[origValue.length+1];
		// The new slot starts empty; the loop below never reaches it when it is appended at the end.
		newAttribute[position] = -99.0;
		newOrigNumbers[position] = -99.0;
		newOrigValue[position] = "";
		for(int i=0; i<attribute.length; i++){
			if(i<position){
				newAttribute[i] = attribute[i];
				newOrigNumbers[i] = origNumbers[i];
				newOrigValue[i] = origValue[i];
			}else if(i==position){
				newAttribute[i] = -99.0;
				newOrigNumbers[i] = -99.0;
				newOrigValue[i] = "";
				newAttribute[i+1] = attribute[i];
				newOrigNumbers[i+1] = origNumbers[i];
				newOrigValue[i+1] = origValue[i];
			}else if(i>position){
				newAttribute[i+1] = attribute[i];
				newOrigNumbers[i+1] = origNumbers[i];
				newOrigValue[i+1] = origValue[i];
			}
		}
		attribute = newAttribute;
		origValue = newOrigValue;
		origNumbers = newOrigNumbers; 
	}//addAttribute()
	
	/** In your TV arrays (attributes, odiginalNumbers, orriginalStrings) remove the
	 * attribute on a given position. 
	 * 
	 * @param position
	 */
	public void removeAttribute(int position){
		double[] newAttribute = new double[attribute.length-1];
		double[] newOrigNumbers = new double[origNumbers.length-1];
		String[] newOrigValue = new String [origValue.length-1];
		for(int i=0; i<attribute.length; i++){
			if(i<position){
				newAttribute[i] = attribute[i];
				newOrigNumbers[i] = origNumbers[i];
				newOrigValue[i] = origValue[i];
			}else if(i==position){
				//do nothing
			}else if(i>position){
				newAttribute[i-1] = attribute[i];
				newOrigNumbers[i-1] = origNumbers[i];
				newOrigValue[i-1] = origValue[i];
			}
		}
		attribute = newAttribute;
		origValue = newOrigValue;
		origNumbers = newOrigNumbers;
	}
	
	/** Randomizes the order of a set ox TrainingVectors. 
	 * 
	 * @param ivs
	 * @return
	 */
	public static TrainingVector[] randomizeIVs(TrainingVector[] ivs) {
		// shuffles the given array in place
	    Collections.shuffle(Arrays.asList(ivs));
	    return ivs;
	}//randomizeIVs()

}//class
