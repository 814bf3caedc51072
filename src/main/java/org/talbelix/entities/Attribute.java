package org.talbelix.entities;

import org.talbelix.trainer.Global;

/**
 * 
 * This class stores all data, normalizations and other parameters to an attribute. An attribute is represented by one column in a training set. the idea is that all linear or non linear (to do!) transformations to an attribute can be sorted here 
 * 
 */
public class Attribute {
	public  String		name; 								//the name or caption of the attribute
	public  boolean		forTraining=true;							//on default, Attribute is included for training. the normalize() method will set this to false, if Attribute cannot be normalized, e.g. missing some critical values
	public	int			thisAttributeIndex;					//the index of this attribute in a trainingVector.attributes[]
	public	double		weight;										//this is a weight that can be used for the som algorithm
	public  double		maxValue;									//the maximum value of this attribute in the whole training set
	public  double		minValue;									//the minimum value of this attribute on the whole training set 
	public	double		mean;										//the mean value for all numeric values of this attribute in the training set. can be used to fill -99 entries with something resonable
	public	double		median; //not implemented
	public	double		standardDeviation;							//standard deviation of this attribute, usually calculated for z-transforms
	public	double		normToMin;									//desired minimum after normalization. not the true minimum, this can be -1 while the true minimum is 0. The desired normalized minimum must be lower that the desired normalized maximum
	public	double		normToMax;									//desired maximum for normalization. Usually 1, if normalized attribute between 0 and 1 is desired. in general, normlized attribute will be a * attribute(orig) + b. normToMax will be the desired result for a max value of the orig attribute 
	public	double		normalizedRange;							//this is normalizedMax - normalizedMin
	public	double		normalizedMax;								//so, this attribute can hold and calculate the range of a normalized attribute=> i want to be able to go backwards from an normalized attribute back to orig value. this attribute holds the normalized range of this attribute
	public	double		normalizedMin;								//this hold the normalized range of this attribute => normalizedRange= normalizedMax - normalizedMin
	public  double		boolThreshold;								//used for boolean normalization. then this attribute is true or 1, if original attribute value is higher than this value
	public  int			nrOfMissingValues;							//number of missing values of this attribute, set by countMissingValues(). can be used to drop attributes with too many missing values or something
	public int			normalizationMethod;						//the normalization method used for this attribute
	public String		caption;									//a nicer name, e.g. name of the column. we will keep the name as well, since a caption could be something like "Amsterdam Morning Temperature"
	
	public Global g = Global.getInstance();
	private static final String TAG = "Attribute";
	
	
	
	/**
	 * @param index The place of this attribute in a training vector.
	 **/
	public Attribute(int index){
		// The normalization codes used by normalize() are -99 (copy the original), 7 (min-max), 8
		// (log, which does nothing), 9 (boolean) and 10 (z-score).
		normalizationMethod=g.LINEAR; //min-max normalization. this could be changed anyway later on, but we need some defined values
		boolThreshold = g.booleanThreshold;
		// The extremes start inverted so the first real value replaces both; they must be filled
		// in before a min-max or z normalization.
		maxValue=-Double.MAX_VALUE;
		minValue=Double.MAX_VALUE;
		thisAttributeIndex=index;
		weight=1.; //default weight =1
		nrOfMissingValues=0;
		normalizedMax=0;
		normalizedMin=0;
		// A range of 1 starting at 0 lets neurons draw random weights in [0,1) before
		// setNormalizedRange runs.
		normalizedRange=1;
		normToMax=1;
		normToMin=0;
	}
	
	
	
	/**
	 * calculates the mean value of this attribute in all training vectors. 
	 * It takes all numeric entries to calculate the mean
	 * @return the mean of all numeric attributes on this column in the training vectors 
	 **/
	public double calculateMean(){
		double mean=0.;
		int imax=0;
		for(int i=0;i<g.TrainingVectors.length;i++){
			// Both the Global.NAN sentinel and a real Double NaN entry are skipped, as in
			// calculateStdDev.
			if(g.TrainingVectors[i].origNumbers[thisAttributeIndex]!=Global.NAN && !Double.isNaN(g.TrainingVectors[i].origNumbers[thisAttributeIndex])){ //take only numeric entries
				mean+= g.TrainingVectors[i].origNumbers[thisAttributeIndex];
				imax++;
			}
		}

		// this.mean is set only on success, so when no numbers are found the field keeps its
		// earlier value while the sentinel is returned.
		if(imax==0){//most probably there is only char
			System.out.println("No numbers found for calculating mean of Attribute" + thisAttributeIndex +"."); 
			return Global.NAN;
		}
		else{
			mean = mean/(double)imax;
			this.mean=mean;
		}
		return mean;
	}
	
	
	
	/**
	 * calculates the standard deviation of a column in all training vectors. 
	 * It takes all numeric entries to calculate this value
	 * @return the standard deviation of all numeric attributes on this column in all of the training vectors 
	 **/
	public double calculateStdDev(){
		double stdDev		=Global.NAN;
		double diff			=0;
		int imax			=0;
		TrainingVector	tv[] = g.TrainingVectors;
		
		try{
			for(int i=0;i<tv.length;i++){
				if(!Double.isNaN(tv[i].origNumbers[thisAttributeIndex])){
					// Missing entries are marked with the sentinel Global.NAN and compared with
					// ==, so a true Double NaN slips past that test; the isNaN check above catches
					// it first.
					if(tv[i].origNumbers[thisAttributeIndex]!=Global.NAN){ //take only numeric entries
						// This uses this.mean, so calculateMean must run before this call or the
						// deviation is measured from a stale or zero mean.
						diff += Math.pow((tv[i].origNumbers[thisAttributeIndex]-this.mean),2);
						imax++;
					}
				}
			}//end for
			if(imax==0){//most probably there is only char
				System.out.println("No numbers found for calculating standard deviation of Attribute" + thisAttributeIndex +"."); 
				return Global.NAN;//no numerics in this attribute
			}
			// This divides by n, not n-1, giving the population deviation. For values 2 and 4 with
			// mean 3 it is sqrt((1+1)/2) = 1.
			stdDev = Math.sqrt((double)diff/(double)imax);
		}catch(Exception e){
				System.out.println("Attribute.calculateStdDev; Exception: "+e.getMessage());
				e.printStackTrace();
		}
		// If an exception is thrown, the field is set to the Global.NAN value assigned at the
		// start.
		this.standardDeviation=stdDev;
		return stdDev;
	}
	
	
	
	
	/**
	 * Method for normalization of an attribute.
	 * calculates the normalized value of this attribute on all trainingVectors. Stores them, so that they can be used for som-algorithm in the training vector.
	 * Normally this method should be used, when the Attribute is already set up
	 * @param normType is the type of normalization, which is stored as this attribute's normalization method
	 **/	
	public void normalize(TrainingVector[] tv, int normType){
		this.normalizationMethod=normType;
		this.normalize(tv);
		return;
	}
	
	/**
	 * Method for normalization of an attribute.
	 * calculates the normalized value of this attribute on all trainingVectors. Stores them, so that they can be used for som-algorithm in the training vector.
	 * Normally this method should be used, when the Attribute is already set up
	 * Uses the normalization method set for this attribute.
	 **/	

	public void normalize(TrainingVector[] tv){
		double range;
		
		// Once an attribute is excluded, every later normalize call returns right away, so a
		// failed attribute stays out of training until forTraining is set back to true.
		if(!this.forTraining){//if it is decided, that the vals cannot be normalized. see further down below
			return;
		}
		
		//-99: no normalization, the original values are copied
		if(this.normalizationMethod==-99){
			double val;
			for(int i=0;i<g.TrainingVectors.length;i++){
				val=g.TrainingVectors[i].origNumbers[thisAttributeIndex];
				if((val == g.NAN) || Double.isNaN(g.TrainingVectors[i].origNumbers[thisAttributeIndex])){
					//in this implementation, if one entry to an Attribute is missing, normalization is not possible. therefore the whole attribute cannot be used
					System.out.println("Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training");
					g.status="Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training";
					this.forTraining=false;
				}else{
					g.TrainingVectors[i].attribute[this.thisAttributeIndex]=g.TrainingVectors[i].origNumbers[this.thisAttributeIndex];
				}
			}
		}
		
		
		
		//offered normalization methods
		if(this.normalizationMethod==g.LOG) //if log was chosen
			System.out.println("LOG-normalization not yet implemented. nothing was done."); //TODO: Implement this
		else if(this.normalizationMethod==g.LINEAR){//if linear (min-max) normalization is to be done
			// Min-max maps minValue to normToMin and maxValue to normToMax. With min 10, max 30,
			// normTo 0..1, a value of 25 becomes (25-10)/20*1+0 = 0.75.
			range=this.maxValue-this.minValue;
			// A zero range would divide by zero below. maxValue and minValue are only read here,
			// so they must already hold the column extremes; at their constructor values the range
			// is -infinity and every value becomes 0.
			if(range==0){//if this attribute has no range of values, it cannot be normalized
				this.forTraining=false;//set to not for training
				return;
			}
			
			//after the range was calculated, parse all values to normalize them. a*x+b
			//calculate a and b from both points
			//for each value x][i]=origNum_x[i]*a + b
			
			double val;
			
			for(int i=0;i<g.TrainingVectors.length;i++){
				val=g.TrainingVectors[i].origNumbers[this.thisAttributeIndex];
				// A missing entry clears forTraining, but the loop keeps going and still writes
				// normalized values for the other vectors.
				if((val == g.NAN) || Double.isNaN(g.TrainingVectors[i].origNumbers[this.thisAttributeIndex])){
					//in this implementation, if one entry to an Attribute is missing, normalization is not possible. therefore the whole attribute cannot be used
					System.out.println("Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training");
					g.status="Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training";
					this.forTraining=false;
				}else{
					g.TrainingVectors[i].attribute[this.thisAttributeIndex]=((g.TrainingVectors[i].origNumbers[this.thisAttributeIndex]-this.minValue)/range)*(this.normToMax-this.normToMin)+this.normToMin; 
				}
			}//end for						
		}else if(this.normalizationMethod==g.BOOLEAN){//boolean normalization
			// The threshold comes from g.booleanThreshold in the constructor, so this test only
			// fails if that global or this field holds the sentinel.
			if(this.boolThreshold==g.NAN){
				System.out.println("Cannot perform boolean normalization. No threshold for boolean normalization is set.");
				return;
			}
			for(int i=0;i<g.TrainingVectors.length;i++){
				// Unlike min-max, this returns on the first missing entry, so vectors after it
				// keep whatever attribute value they held before.
				if((g.TrainingVectors[i].origNumbers[this.thisAttributeIndex] == g.NAN) || Double.isNaN(g.TrainingVectors[i].origNumbers[this.thisAttributeIndex])){
					System.out.println("Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training");
					this.forTraining=false;
					return;
				}			
				// The comparison is strict, so a value equal to the threshold maps to 0.
				if(g.TrainingVectors[i].origNumbers[this.thisAttributeIndex] >this.boolThreshold)
					g.TrainingVectors[i].attribute[this.thisAttributeIndex] = 1;
				else
					g.TrainingVectors[i].attribute[this.thisAttributeIndex] = 0;			
			}//for			
		}else if(this.normalizationMethod==g.ZSCORE){//z-normalization
			// The range test only rules out a constant column. The z-score divides by
			// standardDeviation, which depends on calculateMean and then calculateStdDev having
			// run first.
			range=this.maxValue-this.minValue;
			if(range==0){//if this attribute has no range of values, it cannot be normalized
				this.forTraining=false;
				return;
			}
			for(int i=0;i<g.TrainingVectors.length;i++){
				if((g.TrainingVectors[i].origNumbers[this.thisAttributeIndex] == g.NAN) || Double.isNaN(g.TrainingVectors[i].origNumbers[this.thisAttributeIndex])){
					System.out.println("Attribute.normalize; Attribute " + this.thisAttributeIndex+ ", '"+ this.caption+ "' on IV "+i+" cannot be normalized. Attribute will be excluded from training");
					this.forTraining=false;
					return;
				}
				// With mean 20 and standard deviation 5, a value of 30 becomes (30-20)/5 = 2.0.
				g.TrainingVectors[i].attribute[this.thisAttributeIndex]=(g.TrainingVectors[i].origNumbers[this.thisAttributeIndex]-this.mean)/this.standardDeviation;
			}
		}//end Z
	}//end normalization methods
	
	
	/**
	 * counts the number of missing values for this Attribute in all training vectors
	 * stores the result in this.nrOfMissingValues
	 */
	public void countMissingValues(){
		this.nrOfMissingValues=0;
		for(int i=0;i<g.TrainingVectors.length;i++){
			// Only the sentinel is counted, not a Double NaN.
			if(g.TrainingVectors[i].origNumbers[thisAttributeIndex]==g.NAN){
				this.nrOfMissingValues++;
			}
		}
	}
	
	/**
	 * replaces all values that are NAN to the mean of this attribute on all other training vectors,
	 * normalized with this attribute's method. Therefore, it overwrites the normalized attribute value
	 */
	public void replaceMissingValuesWithAttributeMean(){
		double normalizedMean = this.mean;
		if(this.normalizationMethod==g.LINEAR)
			normalizedMean = ((this.mean-this.minValue)/(this.maxValue-this.minValue))*(this.normToMax-this.normToMin)+this.normToMin;
		else if(this.normalizationMethod==g.BOOLEAN)
			normalizedMean = (this.mean>this.boolThreshold) ? 1 : 0;
		else if(this.normalizationMethod==g.ZSCORE)
			normalizedMean = 0; // the z-score of the mean itself
		for(int i=0;i<g.TrainingVectors.length;i++){
			// This checks the normalized attribute[] array, not origNumbers, so it only fills
			// entries that still hold the sentinel after normalization. It relies on this.mean
			// having been computed first.
			if(g.TrainingVectors[i].attribute[thisAttributeIndex]==g.NAN){
				g.TrainingVectors[i].attribute[thisAttributeIndex]=normalizedMean;
			}
		}		
	}
	
	/**
	 * Write some attribute informations to the console
	 */
	public void toConsole(){
		String me="";
		me="Attribute: Name: " + this.name + ", for training: " + this.forTraining + ", index: "+ this.thisAttributeIndex + ", range: "+this.minValue+"-"+this.maxValue+", Weight: " +this.weight+";";
		System.out.println(me);
	}//end method
	
	
	/**
	 * After this attribute is solved, you can calculate the min and max of its NORMALIZED values
	 */
	public void setNormalizedRange(){
		// This has to run after normalize so the neuron weights are drawn within the normalized
		// span. With no training vectors, the range becomes -Double.MAX_VALUE minus
		// Double.MAX_VALUE, which is -infinity.
		double	min=Double.MAX_VALUE;
		double	max=-Double.MAX_VALUE;
		
		for(int i=0;i<g.TrainingVectors.length;i++){//loop all vectors
			if(g.TrainingVectors[i].attribute[this.thisAttributeIndex]<min)
				min = g.TrainingVectors[i].attribute[thisAttributeIndex];
			if(g.TrainingVectors[i].attribute[this.thisAttributeIndex]>max)
				max = g.TrainingVectors[i].attribute[thisAttributeIndex];
		}
		this.normalizedMax=max;
		this.normalizedMin=min;
		this.normalizedRange=max-min;
	}//end method
}//end class
