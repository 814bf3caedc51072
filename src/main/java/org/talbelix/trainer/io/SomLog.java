/*
 * Collects the settings of one SOM project: file paths, per-attribute preprocessing values and an
 * ordered list of training stages. writeLogToFile turns them into key = value text lines and
 * passes them to FileWriter under a .sprj name. Callers must assign prep before writing, because
 * the writer reads its arrays.
 */
package org.talbelix.trainer.io;

import java.io.File;
import java.util.ArrayList;

/**
 * Stores information regarding data pre-processing, som parameters and SOM training parameters.
 */
public class SomLog {
	
	public static final String TAG = "SOMLOG";
	//file paths
	public String originalDataFilePath;
	public String somFilePath;
	public String trainingDataFilePath;
	
	//PreprocessingParameters
	public class PreprocessingParams{
		public String[] normalizationMethod;
		public float[] maxValue;
		public float[] minValue;
		public float[] mean;
		public float[] stdDev;
		public float[] boolThreshold;
		public float[] linNormOffset;
		public float[] weight;
		
		/**
		 * All eight arrays get the same length, and the writer relies on that. Number entries
		 * start at 0 and method names start as null, so unfilled slots print as 0.0 and null.
		 */
		public PreprocessingParams(int numberOfAttributes){
			normalizationMethod = new String[numberOfAttributes];
			maxValue = new float[numberOfAttributes];
			minValue = new float[numberOfAttributes];
			mean = new float[numberOfAttributes];
			stdDev = new float[numberOfAttributes];
			boolThreshold = new float[numberOfAttributes];
			linNormOffset = new float[numberOfAttributes];
			weight = new float[numberOfAttributes];
		}
	}
	/**
	 * This is an inner class, so it needs an outer instance to build, e.g. log.new
	 * PreprocessingParams(n).
	 */
	public PreprocessingParams prep;

	//som parameters
	public class SomParameters{
		public String initialization = "";
	}
	public SomParameters somParams;

	//training parameters
	public class TrainingStageParameters{
		public int trainingRuns = 0;
		public float alpha = 0;
		public String nhf = "";
		public int threads = 0;
		public boolean randomizeTVs = false;
		public String similarityMeasure = "";
		public float AQE = 0;
		public TrainingStageParameters(){
			
		}
	}
	public ArrayList<TrainingStageParameters> trainingStage;
	
	/**
	 * Paths start empty so the writer prints "key = " rather than "key = null". prep and somParams
	 * stay null.
	 */
	public SomLog(){
		trainingStage = new ArrayList<TrainingStageParameters>();
		originalDataFilePath = "";
		somFilePath = "";
		trainingDataFilePath = "";
	}
	
	/**
	 * Writes the stored information to a file.
	 * @param filepath the destination of the file.
	 */
	public void writeLogToFile(String filepath){
		// As with the .dat export, everything from the file name's first dot onward is replaced,
		// e.g. "run.final.txt" becomes "run.sprj"; dots in folder names stay.
		String name = new File(filepath).getName();
		if (name.contains(".")) {
			// lastIndexOf finds where the name starts in the full path, and indexOf adds its first
			// dot. For "out/a.b" that gives 4 + 1 = 5, so the base is "out/a".
			filepath = filepath.substring(0, filepath.lastIndexOf(name) + name.indexOf('.'));
			filepath = filepath + ".sprj";
		} else {
			filepath = filepath + ".sprj";
		}		
		
		ArrayList<String> lines = new ArrayList<String>();
		
		lines.add("### FILE PATHS ### \n");
		lines.add("# the file that holdes normalized values that were used to train the SOM and can be mapped onto the SOM\n");
		lines.add("trainingvectorfile = " + trainingDataFilePath + "\n");
		lines.add("# the file that holds the original data\n");
		lines.add("originaldatafile = " + originalDataFilePath+ "\n");
		lines.add("# the SOM file\n");
		lines.add("codebookfile = " + somFilePath+ "\n");
		
		lines.add("### PREPROCESSING PARAMETERS ###\n");
		lines.add("# defines how many attributes occur, each attribute will be described ina follow up line in the same order as attributes occur in the data\n");
		// The count comes from maxValue alone, and each attribute line indexes every array by the
		// same i.
		lines.add("numberofattributes = " + prep.maxValue.length +"\n");
		lines.add("#schema: normalizationmethod min max mean stdDev booleThreshold linearNormalizationOffset weight+"+"\n");
		for (int i = 0; i<prep.maxValue.length; i++){
			lines.add("attribute"+i + " = " + prep.normalizationMethod[i]+" "+ prep.minValue[i]+" "+ prep.maxValue[i]+" "+ prep.mean[i]+" "+ prep.stdDev[i]+" "+ prep.boolThreshold[i]+" "+prep.linNormOffset[i] + " " + prep.weight[i]+ "\n");
		}
		
		lines.add("### TRAINING PARAMETERS ### \n");
		lines.add("# defines in how many stages the SOM was trained\n");
		lines.add("numberoftrainingstages = " + trainingStage.size()+ "\n");
		lines.add("# schema: nruns alpha neighborhoodfunction threads randomizeTrainingVectorsAfterEachCycle similarityMeasure"+"\n");		
		for (int i = 0; i<trainingStage.size(); i++){
			TrainingStageParameters stage = trainingStage.get(i);
			
			// Stage order follows list order, and the flag is written as yes or no.
			lines.add("trainingstage" + i + " = " + stage.trainingRuns + " "+ stage.alpha + " "+ stage.nhf + " "+ stage.threads + " "+ (stage.randomizeTVs?"yes":"no") + " "+ stage.similarityMeasure + "\n");
			// An AQE line is added only after a stage whose AQE is non-zero. A real zero is
			// therefore left out, the same as an unset value.
			if(stage.AQE != 0)
				lines.add("AQE = "+stage.AQE + "\n");
		}
		
		// Any exception is printed and swallowed, so the caller has no return value or exception
		// to show that writing failed.
		try {
			FileWriter fw = new FileWriter();
			fw.writeFileContent2File(filepath, lines);
		} catch (Exception e) {
			System.out.println("SOMLOG.FileWriter.writeContentToFile; Some error ocurred while writing the LOG-file: " + e.getMessage());
			e.printStackTrace();
		}		
				
	}	
}
