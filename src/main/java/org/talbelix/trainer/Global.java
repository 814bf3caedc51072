package org.talbelix.trainer;

import java.util.ArrayList;

import org.talbelix.entities.Attribute;
import org.talbelix.entities.SOM;
import org.talbelix.entities.TrainingVector;
import org.talbelix.trainer.io.SomLog;

/**
 * this Class provides GLOBAL VARIABLES and singleton reference to the Global variables and
 * most important instances
 */
public class Global {

	/**
	 * holds a singleton reference of this Global class
	 */
	private static Global instance; 

	/**
	 * Learning rate in effect at the current training step, starting at 0 until training sets it.
	 */
	public double currentLearningRate = 0;
	
	/**
	 * total number of Attributes
	 */
	public int nrOfAttributes = 160;
	
	/**
	 * total number of training vectors (one training vector corresponds to one data observation)
	 */
	public int nrOfTVs = 50;
	
	/**
	 * number of training steps done
	 */
	public int trainingStepsDone = 0;
	
	/**
	 * Accumulated time in milliseconds, counted in an int that wraps to negative past about 24
	 * days.
	 */
	public int bmuMilis = 0;
	
	public int nUpdateMilis = 0;
	
	/**
	 * HEXAGONAL topology
	 */
	public final int HEXA = 4;
	
	/**
	 * RECTANGULAR topology
	 */
	public final int RECT = 5;
	
	/**
	 * chosen topology for the SOM
	 */
	public int topology = HEXA;
	
	/**
	 * Number of worker threads used for training; 1 means training runs on a single thread.
	 */
	public int nrOfThreads = 1;
	
	/**
	 * SOM dimension in X direction (Number of neurons in X direction)
	 */
	public int nNeuronsX = 20;
	
	/**
	 * SOM dimension in Y direction (Number of neurons in Y direction)
	 */
	public int nNeuronsY = 20;
	
	/**
	 * initial neighborhood radius
	 */
	public int iniNeighRadius = 20;
	
	/**
	 * Neighborhood radius reached at the end of training, the counterpart of iniNeighRadius.
	 */
	public int finalNeighborhoodSize = 1;
	
	/**
	 * Learning rate at the start of training, decaying towards finalLearningRate.
	 */
	public double iniAlpha = 0.05;
	
	public double finalLearningRate = 0;
	
	/**
	 * total of training steps
	 */
	public int nRuns = 2000;
	
	public boolean randomizeTrainingVectors = false;
	
	/**
	 * Steps between snapshots; this large default means 2000 runs never reach one.
	 */
	public int snapshotInterval = 100000000;
	
	public boolean autoAQE = true;
	
	public boolean randomSOMInitialization = true;
	
	public final int EUCLID = 1;
	
	public final int COSINE = 2;
	
	public final int MANHATTAN = 3;
	
	/**
	 * Holds one of EUCLID, COSINE or MANHATTAN.
	 */
	public int similarityMeasure = EUCLID;
	
	public final int SOMPAK = 6;
	
	public final int CONSOLE = 10;
	
	public int fileFormat = SOMPAK;
	
	public int fileTarget = 0;
	
	public final int LINEAR = 7;
	
	public final int LOG = 8;
	
	public final int BOOLEAN = 9;
	
	public double booleanThreshold = 0.5;
	
	/**
	 * ZSCORE and CONSOLE share the value 10, so a field compared against both cannot tell them
	 * apart.
	 */
	public final int ZSCORE = 10; 
	
	public final int BUBBLE = 12;
	
	public boolean rounding = true;
	
	/**
	 * Holds LINEAR or BUBBLE; alphaDecay below is final, so decay is always LINEAR.
	 */
	public int neighborhoodFunction = LINEAR;
	
	public final int alphaDecay = LINEAR;
	
	public String IVfilePath = "C:\\Users\\exampleuser\\Dropbox\\SOM\\Data\\census_carinthia_2001\\gem_k.dat";
	public String somFilePath ="C:\\Users\\exampleuser\\Dropbox\\SOM\\Data\\som.cod";
	public String dataFilePath = "C:\\Users\\exampleuser\\Dropbox\\SOM\\Data\\census_carinthia_2001\\gem_k.csv";
	
	/**
	 * instance of the SomLog class
	 */
	public SomLog log = new SomLog();
	
	/**
	 * reference to the neuralNet-instance
	 */
	public SOM som;
	
	/**
	 * array of SOMs
	 */
	public ArrayList<SOM> soms = new ArrayList<>();
	
	/**
	 * current status
	 */
	public String status;
	
	/**
	 * array of training-vectors
	 */
	public TrainingVector[] TrainingVectors;
	
	/**
	 * array of attributes
	 */
	public Attribute[] Attributes;
	
	public boolean threadsFinished = false;
	
	/**
	 * Marker for a missing value; any real datum equal to -99 reads the same.
	 */
	public static final int NAN = -99;

	public double[] weights;
	
	public int scalingFactor = 1;

	/**
	 *  private constructor, use getInstance()
	 */
	private Global() {

	}

	/**
	 * Singleton implementation of this class
	 * @return instance of Global
	 */
	public static synchronized Global getInstance() {
		// Lazily created on first call; synchronized so two threads calling at once cannot each
		// create their own Global.
		if (instance == null) {
			instance = new Global();
		} 
		return instance;
	} 
}
