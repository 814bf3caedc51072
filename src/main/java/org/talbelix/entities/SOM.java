package org.talbelix.entities;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingWorker;

import org.talbelix.trainer.Global;
import org.talbelix.trainer.SOMTrainingProgressBar;

public class SOM implements PropertyChangeListener {
	Global g;
	
	/**
	 * SwingWorker that starts the training threads and reports progress 0–100 from the shared step
	 * count.
	 */
	public class SomTrainingTask extends SwingWorker<Void, Void>{
		SOM som;
		public SomTrainingTask(SOM som){
			this.som = som;
		}
		
		
		@Override
		public Void doInBackground() {
			int progress = 0;
			setProgress(0);

			long start = System.currentTimeMillis();
			ExecutorService es = Executors.newCachedThreadPool();
			for(int i=0;i<g.nrOfThreads;i++){
				try{
					es.execute(new TrainingThread(g.som,i));
				}catch(Exception e){
					e.printStackTrace();
					progress = 101;
					System.out.println("SomTrainingTask: error with starting the traininthreads. will set the progress to 101");
				}
			}

			// The loop ends when the shared step count reaches g.nRuns, when starting a thread
			// failed (progress 101), or once cancelTraining has set g.nRuns to 0.
			while(som.trainingstepcount(0)<g.nRuns && progress < 100){

				try {
					Thread.sleep(150);
                } catch (InterruptedException e) {
                	System.out.println("SomTrainingTask; Thread.sleep() cause some exeption.");
                    e.printStackTrace();
                }
				

				int complete = som.trainingstepcount(0);
				int todo = g.nRuns;
				// Example: 250 steps of 1000 gives 25. A cancelled training (todo 0) gives 100.
				progress = (todo == 0) ? 100 : (complete*100)/todo;
				setProgress(Math.min(progress, 100));
				System.out.println("SomTrainingTask progress:"+progress+" "+complete+" steps of "+todo);
			}
			setProgress(100);

			long end = System.currentTimeMillis();
			System.out.println("SomTrainingTask; Training took "+(end-start)+"ms");
			System.out.println("SomTrainingTask; BMU search took:"+g.bmuMilis+"ms, Neuron update took:"+g.nUpdateMilis+"ms.");

			return null;
		}

	     /*
	     * Executed in event dispatching thread
	     */
		@Override
	    public void done() {
	        // Runs on the event dispatch thread after doInBackground returns. The cancel button's
	        // action command becomes "close", and any exception here is ignored.
	        Toolkit.getDefaultToolkit().beep();
	        try{
		        pb.getCancelBtn().setActionCommand("close");
		        pb.getCancelBtn().setText("close");
	        }catch(Exception e){
	        	
	        }
	    }
	}
	
	private String TAG = "SOM";
	public Neuron[][] neurons;
	public Neuron[] neurons1d;
	private int trainingStepCount = 0;
	public final int topology;
	public SOMTrainingProgressBar pb;
	public SomTrainingTask task; // SwingWorker
	private volatile boolean cancel = false;
	

	/**
	 * Constructor
	 * @param rows
	 * @param colums
	 * @param nrOfAttributes
	 * @param topology
	 * @param random
	 * @throws OutOfMemoryError
	 */
	public SOM(int rows, int colums, int nrOfAttributes, int topology, boolean random) throws OutOfMemoryError {
		// IDs set here row-major from 0 are replaced by SOM2NeuronArray with column-major IDs
		// starting at 1.
		g = Global.getInstance();
		this.topology = topology;
		neurons = new Neuron[rows][colums];
		neurons1d = new Neuron[rows*colums];
		int id = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < colums; c++) {
				neurons[r][c] = new Neuron(nrOfAttributes, r, c , random);
				neurons[r][c].ID  = id;
				
				id++;
			}
		}
		
		// Each SOM owns its own progress bar, ranging 0 to 100.
		pb = new SOMTrainingProgressBar(0,100);
		pb.setValue(0);
		
		neurons1d = SOM2NeuronArray();
	}
	

	public SOM(int rows, int colums, int nrOfAttributes, int topology, ArrayList<String[]> neuronLines) throws OutOfMemoryError {
		g = Global.getInstance();
		this.topology = topology;
		neurons = new Neuron[rows][colums];
		neurons1d = new Neuron[rows*colums];
		int id = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < colums; c++) {
				// neuronLines is read in row-major order, one line per neuron, so it needs at
				// least rows*colums entries.
				neurons[r][c] = new Neuron(nrOfAttributes, r, c , neuronLines.get(id));
				neurons[r][c].ID  = id;
				
				id++;
			}
		}
		pb = new SOMTrainingProgressBar(0,100);
		pb.setValue(0);
		
		neurons1d = SOM2NeuronArray();
	}


	/**
	 * finds the BMU for TrainingVector iv for a two dimensional array of Neurons
	 * @param iv TrainingVector
	 * @return Neuron: the BMU itself
	 */
	public Neuron findBMU(TrainingVector iv){
		// The strict < keeps the first neuron in row-major order on ties. If no distance is below
		// MAX_VALUE, for example when all are NaN, null is returned.
		int tempBmuRIndex = -1;
		int tempBmuCIndex = -1;
		double bmuDistance = Double.MAX_VALUE;
		double recentDistance = Double.MAX_VALUE;

		// searching for the BMU
		for (int r = 0; r < neurons.length; r++) {
			for (int c = 0; c < neurons[r].length; c++) {

				recentDistance = getDistance(iv,neurons[r][c],g.similarityMeasure);

				if (recentDistance < bmuDistance) {
					bmuDistance = recentDistance;
					tempBmuRIndex = r;
					tempBmuCIndex = c;
				}
			}
		}

		if (tempBmuRIndex != -1) {
			iv.BMUR = tempBmuRIndex;
			iv.BMUC = tempBmuCIndex;
			// Each call appends to iv.BMUs, so repeated searches for the same vector add repeated
			// entries.
			iv.BMUs.add(neurons[tempBmuRIndex][tempBmuCIndex]);
			return neurons[tempBmuRIndex][tempBmuCIndex];
		} else {
			System.out.println(TAG+".findBmu; No BMU was found for TV "+iv.geoID);
			return null;
		}
	}

	/**
	 * Finds for all TRainingVectors in Global.TrainingVectors the BMU
	 */
	public void findBmuThreaded(int nThreads){
		ArrayList<TrainingVector[]> tVParts = new ArrayList<TrainingVector[]>();
		TrainingVector[] tVs = g.TrainingVectors;
		int nTVs = tVs.length;

		if(nThreads>Runtime.getRuntime().availableProcessors())
			nThreads = Runtime.getRuntime().availableProcessors();
		if(nThreads>nTVs)
			nThreads = Math.max(nTVs, 1);

		// Splits the vectors into nThreads parts. Example: 10 vectors and 3 threads give sParts 3
		// and remainder 1, so the loop makes parts starting at 0, 3 and 6; the last is then
		// replaced below by one part 6..10 of 4 vectors.
		int sParts = nTVs/nThreads;//number of TrainingVectors per thread)
		int remainder = nTVs-(sParts*nThreads);

		for(int i=0;i<sParts*nThreads;i+=sParts){
			TrainingVector[] partialTVs = Arrays.copyOfRange(tVs,i,i+sParts);
			tVParts.add(partialTVs);
		}
		if(remainder != 0){
			tVParts.remove(tVParts.size()-1);
			TrainingVector[] lastTVPart = Arrays.copyOfRange(tVs,nTVs-(sParts+remainder),nTVs);
			tVParts.add(lastTVPart);
		}

		ExecutorService es = Executors.newCachedThreadPool();
		for(int i=0;i<nThreads;i++){
			try{
				es.execute(new BmuThread(tVParts.get(i),i));
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("Find BMU Threaded: error with starting the threads.");
			}
		}
		es.shutdown();

		try {
			// threadsFinished is false if the threads have not all ended within one minute. The
			// method returns either way.
			g.threadsFinished = es.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the distance between a TrainingVector and a Neuron
	 * @param tv TrainingVector
	 * @param n Neuron
	 * @param similarityMeasure int referring to the type of similarity measure that will be used
	 *        (1 = euclidean, 2 = cosine, 3 = city block)
	 * @return distance as double
	 */
	public double getDistance(TrainingVector tv, Neuron n, int similarityMeasure){ //this is to find the bmu
		double distMeasure = 0;
		double oneAttDist = 0; //distance between the IV and the Neuron on a particular dimension

		// Only attributes flagged forTraining count. Measures 1 and 3 skip NaN differences, and
		// any other measure value returns 0.
		if(similarityMeasure == g.EUCLID){

			for (int i = 0; i < n.getAttributeLength(); i++) { // iterating over the attributes and compare
				if(g.Attributes[i].forTraining){
					oneAttDist = tv.attribute[i] - n.getAttribute(i);

					if (Double.isNaN(oneAttDist)== false) {
						distMeasure = distMeasure + (oneAttDist * oneAttDist);
					}
				}
			}
			distMeasure = Math.sqrt(distMeasure);

		} else if(similarityMeasure == g.COSINE){

			double SkalarSum = 0;
			double IVlength = 0;
			double NeuLength = 0;

			for (int i = 0; i < n.getAttributeLength(); i++) { // iterating over the attributes and compare
				if(g.Attributes[i].forTraining){
					SkalarSum += (n.getAttribute(i) * tv.attribute[i]);
					IVlength += tv.attribute[i] * tv.attribute[i];
					NeuLength += n.getAttribute(i) * n.getAttribute(i);
				}
			}
			IVlength = Math.sqrt(IVlength);
			NeuLength = Math.sqrt(NeuLength);

			// A vector of zero length over the training attributes makes this a division by zero,
			// which gives NaN or infinity.
			double cosine = SkalarSum / (IVlength*NeuLength);
			// This turns the cosine into a distance: cosine 1 gives 0, cosine 0 gives 1, cosine -1
			// gives 2.
			distMeasure = 1-cosine;

		} else if(similarityMeasure == g.MANHATTAN){

			for (int i = 0; i < n.getAttributeLength(); i++) { // iterating over the attributes and compare
				if(g.Attributes[i].forTraining){
					oneAttDist = tv.attribute[i] - n.getAttribute(i);

					if (Double.isNaN(oneAttDist) == false) {
						distMeasure = distMeasure +Math.abs(oneAttDist);
					}
				}
			}

		}
		return distMeasure;
	}
	
	
	public void trainingStep(Neuron bmu, TrainingVector iv, double iLR, double fLR, int tSteps, int iNhSize, int fNhSize) {
		// The neighbourhood radius shrinks linearly with the shared step count. Example: iNhSize
		// 5, fNhSize 1, tSteps 100 and 50 steps done give round(5 − 0.5·4) = 3.
		int nhSize = Math.round(iNhSize-(((float)trainingstepcount(0))/tSteps)*(iNhSize-fNhSize));
    	double alpha = 0;
    	alpha = getAlpha(tSteps, trainingstepcount(0), iLR, fLR);
    	double theta = 0;
    	
    	
    	// topology 5: rectangular
    	if(g.topology==g.RECT){
    		
    		// The window is the square of radius nhSize around the BMU, clamped to the grid edges.
    		int nhRowLow = (bmu.row-nhSize > -1 ? bmu.row-nhSize : 0);
    		int nhRowHigh = (bmu.row+nhSize < neurons.length ? bmu.row+nhSize : neurons.length-1);
    		int nhColLow = (bmu.col-nhSize > -1 ? bmu.col-nhSize : 0);
    		int nhColHigh = (bmu.col+nhSize < neurons[0].length ? bmu.col+nhSize : neurons[0].length-1);
    		
    		for (int r = nhRowLow; r <= nhRowHigh; r++) {
    			for (int c = nhColLow; c <= nhColHigh; c++) {
    				theta = neighborhoodFunction(bmu, neurons[r][c], nhSize);
    				for (int i = 0; i < neurons[r][c].getAttributeLength(); i++) {
    					  if(g.Attributes[i].forTraining){
    	    					  neurons[r][c].updateAttribute(i, (float)alpha, (float)theta, iv);
    					  }
    				  }
    				g.currentLearningRate = alpha;
				}
			}
    		// The step counter advances once per training step, and only for topology 4 or 5.
    		// Other values leave both the map and the counter unchanged.
    		trainingstepcount(1);
    	}
    	
    	// topology 4: hexagonal
    	if(g.topology==g.HEXA){
    		// The hex window reaches one row and column past nhSize, because hex distances include
    		// row scaling and a 0.5 column offset. For LINEAR and BUBBLE, neighborhoodFunction
    		// gives theta 0 to neurons outside the radius.
    		int nhRowLow = (bmu.row-(nhSize+1) > -1 ? bmu.row-(nhSize+1) : 0);
    		int nhRowHigh = (bmu.row+nhSize+1 < neurons.length ? bmu.row+nhSize+1 : neurons.length-1);
    		int nhColLow = (bmu.col-(nhSize+1) > -1 ? bmu.col-(nhSize+1) : 0);
    		int nhColHigh = (bmu.col+nhSize+1 < neurons[0].length ? bmu.col+nhSize+1 : neurons[0].length-1);
    		
    		for (int r = nhRowLow; r <= nhRowHigh; r++) {
    			for (int c = nhColLow; c <= nhColHigh; c++) {
    	    		
    				theta = neighborhoodFunction(bmu, neurons[r][c], nhSize);
    				for (int i = 0; i < neurons[r][c].getAttributeLength(); i++) {
    					  if(g.Attributes[i].forTraining){
    	    					  neurons[r][c].updateAttribute(i, (float)alpha, (float)theta, iv);
    					  }
    				  }
    				g.currentLearningRate = alpha;
    			}
    		}
    		trainingstepcount(1);
    		return;
    	}
	}
	
    /**
     * Performs multithreaded training using TrainingThreads.
     */
    public void doThreadedTraining(){
    	// This is reset before the threads start, because progress and alpha both read this
    	// counter.
    	trainingStepCount = 0; //reset training step count
    	cancel = false; // a cancelled training does not stop the next one
    	g.bmuMilis = 0; // the threads add their times to these totals
    	g.nUpdateMilis = 0;
        // Unused attributes must hold -99 before training begins.
        prepareNeurons();
        
        // The clamped count is written back into g, so doTrainingMTV divides by the same number of
        // threads.
        if(g.nrOfThreads > Runtime.getRuntime().availableProcessors()){
        	g.nrOfThreads = Runtime.getRuntime().availableProcessors();
        }
        
    	task = new SomTrainingTask(this);
        task.addPropertyChangeListener(this);
    	task.execute();
        // Blocks the calling thread, polling every 100 ms, until the worker finishes.
        while(task.isDone() == false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Performs 1-threaded training.
     */
    public void doTraining(){
    	 // j counts steps across passes, so training stops after exactly g.nRuns steps, even
    	 // mid-pass. The order is reshuffled after each full pass when enabled.
    	 trainingStepCount = 0; //reset training step count
    	TrainingVector[] tvs = g.TrainingVectors;
    	prepareNeurons();
        int j=0;
        while(j<g.nRuns){
        	int i=0;
        	while(i<tvs.length && j<g.nRuns){
        		Neuron bmu = g.som.findBMU(tvs[i]);
            	g.som.trainingStep(bmu, tvs[i], g.iniAlpha, g.finalLearningRate, g.nRuns, g.iniNeighRadius, g.finalNeighborhoodSize);   
	            i++;
	            j++;
        	}
        	if(g.randomizeTrainingVectors==true)
        		tvs = TrainingVector.randomizeIVs(tvs);
        }
        addToTrainingStepCount(j);
    }
    
	/**
	 * Trains the SOM with the TrainingVectors in Global.TrainingVectors. Run by each TrainingThread.
	 */
	private void doTrainingMTV() {
		long bmuTime = 0;
		long nUpdateTime = 0;
		long temptime = 0;

		TrainingVector[] tvs = g.TrainingVectors;

		// Each thread runs nRuns/nrOfThreads+1 steps, e.g. 1000 runs on 4 threads gives 251 each.
		// All threads update the same neurons and the shared step counter, so alpha and radius
		// follow the combined progress.
		int nRuns = g.nRuns/g.nrOfThreads+1;
		int j = 0;
		while(j<nRuns){
			int i = 0;
			while(i<tvs.length && j<nRuns){


	            // cancel is checked before every step, so a thread stops within one step after
	            // cancelTraining.
	            if(cancel)
	            	return;
				
				temptime = System.currentTimeMillis();
	            Neuron bmu = findBMU(tvs[i]);
	            bmuTime = System.currentTimeMillis()-temptime;
	            synchronized(this){ g.bmuMilis+= bmuTime; }
				
				temptime = System.currentTimeMillis();
	            trainingStep(bmu, tvs[i], g.iniAlpha, g.finalLearningRate, g.nRuns, g.iniNeighRadius, g.finalNeighborhoodSize);
	            nUpdateTime =  System.currentTimeMillis()-temptime;
	            synchronized(this){ g.nUpdateMilis+= nUpdateTime; }
	            
	            i++;
	            j++;
			}
			if(g.randomizeTrainingVectors==true)
        		tvs = TrainingVector.randomizeIVs(tvs);
		}
		// j here is the number of steps this thread ran.
		addToTrainingStepCount(j);
	}
	
	/**
	 * Synchronized on this SOM, so threads add to g.trainingStepsDone one at a time.
	 */
	private synchronized void addToTrainingStepCount(int j) {
		g.trainingStepsDone += j;
	}

	/**
	 * We assume that a SOM is made up of Neurons which will need to know about their neighbors. By knowing the bmu this method returns all Neurons within a specified radius around the bmu
	 * @param deg the radius (neighbour 1, neighbour 2, neighbour 3 = 3) the latter (also the initial neighborhood is returned...)
	 * @param bmu the bmu
	 * @return an array of Neurons in the vicinity of the bmu
	 */
	public Neuron[] getNeighborhood(int deg, Neuron bmu){
		ArrayList<Neuron> neighs = new ArrayList<Neuron>();
		neighs.add(bmu);

		int l = 0;
		// Expands breadth-wise deg−1 times through each neuron's neighbors array, so deg 1 or less
		// returns only the BMU.
		for (int i = 1; i < deg; i++) {
			l = neighs.size();
			for(int j = 0; j < l; j++){
				Neuron[] n = neighs.get(j).neighbors;
				for(int k = 0; k < n.length; k++){
					// contains keeps each neuron once. It is a linear scan, so cost grows with the
					// square of the neighbourhood size.
					if(neighs.contains(n[k]) == false)
						neighs.add(n[k]);
				}
			}
		}
		return neighs.toArray(new Neuron[neighs.size()]);
	}

	/**
	 * just a quick copy of a SOM.
	 * @param template
	 * @return new SOM with identical values to template
	 * @throws OutOfMemoryError if new SOM cannot be instantiated
	 */
	public static SOM copyOf(SOM template) throws OutOfMemoryError{
		// The copy is built with random=false and then receives the attribute values one by one.
		// It keeps the topology but gets its own progress bar.
		SOM copy = new SOM(template.neurons.length, template.neurons[0].length, template.neurons[0][0].getAttributeLength(), template.topology, false);
		for (int i = 0; i < template.neurons.length; i++) {
			for (int j = 0; j < template.neurons[i].length; j++) {
				float[] t = template.neurons[i][j].getAttributes();
				for (int k = 0; k < t.length; k++) {
					copy.neurons[i][j].getAttributes()[k] = t[k];
				}
			}
		}
		return copy;
	}

	public double getHexaPlanarDistance(Neuron a, Neuron b){
		// Odd rows are shifted half a column and rows are sqrt(3)/2 apart, as in
		// SOMatic.modifyGeometry. Example: a neuron is 1 from each of its six neighbours, and
		// column difference 1 with row difference 2 gives sqrt(1 + 3) = 2.
		double dX = a.col - b.col + (a.row%2 - b.row%2)*0.5;
		double dY = a.row - b.row;
		dY = dY * Math.sqrt(3)/2;
		return Math.sqrt(Math.pow(dX,2)+Math.pow(dY,2));
	}
	
	public void calculateNeighbors(){
		for (int r = 0; r < neurons.length; r++) {
			for (int c = 0; c < neurons[0].length; c++) {
				neurons[r][c].calcNeighbors(g.topology);
			}
		}
	}
	

	public void storeSOM() throws OutOfMemoryError {
		SOM s = SOM.copyOf(this);
		g.soms.add(s);
	}

	public void prepareNeurons(){
		for(int i=0;i<g.Attributes.length;i++){
			 if(g.Attributes[i].forTraining == false){
				 for (int j = 0; j < neurons.length; j++) {
					for (int k = 0; k < neurons[j].length; k++) {
						// Attributes not used for training are set to -99 on every neuron.
						// Distances and updates skip them through forTraining.
						neurons[j][k].setAttribute(g.Attributes[i].thisAttributeIndex, -99.0f);
					}
				 }
			 } 
		 }
	}
	
	
	/**
	 * Assumes, a SOMs neighborhood structure is identical. All neuron-attributes will be overwritten by the means of the attributes of the corresponding neurons (of the input-array).
	 *
	 * @param soms
	 * @return the first SOM of the array, holding the merged attributes
	 */
	public static SOM mergeSoms(SOM[] soms){
		// soms[0] is overwritten in place and returned, so all maps need the same grid size and
		// attribute count. Each term is divided before summing: values 2 and 4 give 1 + 2 = 3.
		SOM som = soms[0];
		for (int r = 0; r < som.neurons.length; r++) {
			for (int c = 0; c < som.neurons[r].length; c++) {
				float[] newAttributes = new float[soms[0].neurons[0][0].getAttributeLength()];
				for (int a = 0; a < som.neurons[r][c].getAttributeLength(); a++) {
					for (int s = 0; s < soms.length; s++) {
						newAttributes[a] += soms[s].neurons[r][c].getAttribute(a)/soms.length;
					}
				}
				som.neurons[r][c].setAttributes(newAttributes);
			}
		}
		return som;
	}
	
	/**
	 * @param id : The "overallID" => Number of the Neuron as SOM2NeuronArray counts it, from 1 down each column
	 * @return the neuron
	 */
	public Neuron getNeuronByID(int id){
		int r = (id-1)%neurons.length;
		int c = (id-1)/neurons.length;
		// An index outside the grid is caught; the method reports it and returns null.
		try{
			return neurons[r][c];
		}catch(Exception e){
			System.out.println(TAG+".getNeuronById; ID:"+id+" does not exist. Respective indexes are: "+r+"/"+c+";");
			return null;
		}
	}
	
	/**
	 * This is the neighborhood function. It is called in trainingstep() with respect to the topology.
	 * @param bmu
	 * @param n : the neuron to be updated.
	 * @param nhs : the currently applying neighborhood size.
	 * @return theta [0<=theta<=1] that is used to update the neighbour
	 */
	public double neighborhoodFunction(Neuron bmu, Neuron n, int nhs){
		
		double distance = getDistance(bmu,n);
		int nhf = g.neighborhoodFunction ;
		
		// LINEAR: theta falls from 1 at the BMU to 0 at distance nhs, e.g. nhs 3 and distance 1.5
		// give 0.5; with nhs 0 only the BMU gets 1. BUBBLE gives full weight within nhs.
		if(nhf == g.LINEAR){
			if(distance>nhs)
				return 0;
			return distance == 0 ? 1 : 1-(distance/nhs);
		}
		
		if(nhf == g.BUBBLE){
			if(distance>nhs)
				return 0;
			return 1;
		}
		return -99; //ups!
	}

	
	
	/**
	 * Returns the distance between two neurons on the map with respect to the topology.
	 * This is not about their attributes!
	 * @param a neuron b neuron
	 * @return distance between a and b
	 */
	public double getDistance(Neuron a, Neuron b){
		
		// topology 5: rectangular
		if(g.topology==g.RECT){
			return rectDistance(a,b);
		}

		// topology 4: hexagonal
		if(g.topology==g.HEXA)
			return getHexaPlanarDistance(a, b);
		
		return -99;//ups!()
	}
	
	/**
	 * Returns the map-planar distance in ROWS and COLS between two neurons. 
	 * It's just a rectangular topology.
	 * GETS USED BY getDistance(a,n);
	 * @param a : reference neuron
	 * @param b : the other neuron
	 * @return
	 */
	public double rectDistance(Neuron a, Neuron b){
		return Math.sqrt(Math.pow(a.row-b.row,2)+Math.pow(a.col-b.col,2));
	}
	
	/**
	 * Calculates the current learning rate, reduced linearly over the training steps.
	 * @param totalTrainingSteps
	 * @param trainingStepsCompletet
	 * @param initialLearningRate
	 * @param finalLearningRate
	 */
	public double getAlpha(int totalTrainingSteps, int trainingStepsCompletet, double initialLearningRate, double finalLearningRate){
		if(g.alphaDecay==g.LINEAR){
			// Example: initial 0.5, final 0.1 and 25 of 100 steps done give about 0.5 − 0.25·0.4 =
			// 0.4. Past the last step the result is clamped at 0.
			double alpha = initialLearningRate-
					((float)trainingStepsCompletet/(float)totalTrainingSteps)
					* (
						((float)initialLearningRate)
						-
						((float)finalLearningRate)
					);
				
			if(alpha<0)
				return 0;
			
			return alpha;
		}
		return -99; //ups!
	}

	/**
	 * Runs a training-thread.
	 */
	private class TrainingThread extends Thread{
		SOM som;
		int id;
		CountDownLatch latch;

		public TrainingThread(SOM som, int id, CountDownLatch latch){
			this.som = som;
			this.id = id;
			this.latch = latch;
		}
		
		/**
		 * Without a latch, run skips the countdown.
		 */
		public TrainingThread(SOM som, int id){
			this.som = som;
			this.id = id;
		}
		
		public void run(){
			long timestart = System.currentTimeMillis();
			System.out.println("Training thread "+id+" started.");
			
			som.doTrainingMTV();
			
			long timeend = System.currentTimeMillis();
			System.out.println("Training thread "+id+" finished after "+(timeend-timestart)+"ms");
			if(latch != null)
				latch.countDown();
		}
	}

	/**
	 * Runs a BMU-search thread.
	 */
	private class BmuThread extends Thread{

		TrainingVector[] tVs;
		int id;
		SOM som;
		
		public BmuThread(TrainingVector[] tVs, int id){
			som = g.som;
			this.tVs = tVs;
			this.id = id;
		}
		
		public void run(){
			long timestart = System.currentTimeMillis();
			System.out.println("BMU thread "+id+" started.");
			for(int i=0;i<tVs.length;i++){
				som.findBMU(tVs[i]);
			}
			long timeend = System.currentTimeMillis();
			System.out.println("BMU thread "+id+" finished after "+(timeend-timestart)+"ms");
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Forwards SwingWorker progress events to the progress bar.
		if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            pb.setValue(progress);
		}
	}
	
	public void cancelTraining(){
		// Setting nRuns to 0 also makes the progress loop in SomTrainingTask end.
		cancel = true;
		g.nRuns = 0;
		System.out.println(TAG+".cancelTraining; Training was canceled.");
	}

	/**
	 * One synchronized counter shared by all training threads. An argument of 1 increments and
	 * returns 0, 0 reads, and any other value returns 0.
	 */
	public synchronized int trainingstepcount(int count){
		if(count == 1){
			this.trainingStepCount++;
			return 0;
		}//increase
		
		if(count == 0)//read
			return this.trainingStepCount;
		return 0;
	}

	/**
	 * returns a 1d array (length=nRows*nCols) some neurons (3*3 SOM):
	 * Index   [0]   [1]   [2]
	 * [0]    1     4     7
	 * [1]    2     5     8  *it is ID-1 for each neuron*
	 * [2]    3     6     9
	 *
	 * @return the 1d array
	 */
	private Neuron[] SOM2NeuronArray(){
		if(neurons.length <= 0 || neurons[0].length <= 0)
			return null;

		Neuron[] neurons1d = new Neuron[neurons.length*neurons[0].length];

		for(int r=0;r < neurons.length;r++){
			for(int c=0;c < neurons[r].length;c++){
				// Column-major layout: index c*rows + r, with the ID one higher. In a 3×3 map the
				// neuron at row 1, column 2 gets index 7 and ID 8. An empty grid returns null.
				neurons1d[c*neurons.length+r] = neurons[r][c];
				neurons1d[c*neurons.length+r].ID = (c*neurons.length+r)+1;
			}
		}
		return neurons1d;
	}

	/**
	 * The AverageQuantizationError (AQE) is the average distance between all TrainingVectors and their BMUs.
	 *
	 * @return the AverageQuantizationError.
	 */
	public double calculateAverageQuantizationError(){
		double qe = 0;
		TrainingVector[] tvs = g.TrainingVectors;
		double oneDistance = 0;
		int distancesCount = 0;

		for(int i=0;i<tvs.length;i++){
			Neuron bmu = g.som.findBMU(tvs[i]);
			oneDistance = g.som.getDistance(tvs[i],bmu,g.similarityMeasure);
			// Zero, NaN and infinite distances are left out of the average. If none remain, the
			// result is 0/0, i.e. NaN.
			if(!(Double.isNaN(oneDistance))){
				if(oneDistance>0 && !Double.isInfinite(oneDistance)){
					qe += oneDistance;
					distancesCount++;
				}
			}
		}

		System.out.println(TAG+".calculateAQE; AQE = "+qe/distancesCount);
		return qe/distancesCount;
	}
}
